/*
 * Tests the panel home opened from the My Home tile of a signed-in account. It covers arming and
 * disarming, how the shown state lasts through pause and resume, an update broadcast and
 * reopening, the device tree's long-press actions, and a disarm made from the linked camera
 * screen's Arm tab. Screens are driven by taps, and next(...) takes the activity each tap started.
 * backAndIn closes a panel home and opens a new one from My Home, so a test can check what a fresh
 * instance shows.
 */
package com.activity.panel.b2c;

import static com.activity.panel.b2c.PanelTestWorld.next;
import static com.activity.panel.b2c.PanelTestWorld.text;
import static com.activity.panel.b2c.PanelTestWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.activity.defense.MaMainActivity;
import com.activity.defense.MaRelateVideoActivity;
import com.activity.defense.SmartHomeWorld;
import com.activity.panel.SettingPanelLogActivity;
import com.database.MaDataBase;
import com.service.PushService;
import com.tech.custom.PopupListView;
import com.tech.custom.TreeNode;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.zendevel.Screens;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The panel home opened from My Home: arm and disarm, the device tree and its account actions. */
@RunWith(RobolectricTestRunner.class)
public class MaB2cIndexNewActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Signs in with one panel under the given alias, taps the arm tile on My Home and returns the
	 * panel home that the tap started.
	 */
	private MaB2cIndexNewActivity openPanelHome(String strAlias) throws Exception {
		PanelTestWorld.signIn(m_folder.getRoot(), "", "PANEL001," + strAlias + ",1610613248,1")
				.findViewById(R.id.tv_burglar_arm).performClick();
		return next(MaB2cIndexNewActivity.class);
	}

	@Test
	public void armsThePanelAndFollowsTheBroadcast() throws Exception {
		PanelTestWorld.signIn(m_folder.getRoot(), "", "PANEL001,Home panel,1610613248,1").findViewById(R.id.tv_burglar_arm).performClick();
		// The panel home is built through a controller rather than next(...), so the test can
		// later pause and resume this same instance.
		ActivityController<MaB2cIndexNewActivity> controller = Robolectric.buildActivity(MaB2cIndexNewActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		final MaB2cIndexNewActivity home = controller.get();
		assertEquals("Home panel", text(home, R.id.tv_dev_Alias));
		// A panel seeded with a last field of 1 opens showing disarm.
		assertEquals(home.getString(R.string.all_system_disarm), text(home, R.id.tv_defense));
		home.findViewById(R.id.ll_leaveDefense).performClick();
		waitFor(() -> text(home, R.id.tv_defense).equals(home.getString(R.string.all_system_arm)));
		// Another screen opened and closed again: the state stays.
		controller.pause().resume();
		assertEquals(home.getString(R.string.all_system_arm), text(home, R.id.tv_defense));
		// An update broadcast for this device id with AlarmStatus 2 turns the label to stay once
		// the main looper has run the receiver.
		Intent update = new Intent(MaApplication.ACTION_UPDATE);
		update.putExtra("IT_DEV_ID", "PANEL001");
		update.putExtra("AlarmStatus", 2);
		home.sendBroadcast(update);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.getString(R.string.all_system_stay), text(home, R.id.tv_defense));
		// A second pause and resume keeps the state that came from the broadcast.
		controller.pause().resume();
		assertEquals(home.getString(R.string.all_system_stay), text(home, R.id.tv_defense));
	}

	@Test
	public void aPickedPanelOpensAgainWithTheStateItHolds() throws Exception {
		// Two panels: Home panel is seeded with a last field of 3 and Shop panel with 1.
		MaMainActivity main = PanelTestWorld.signIn(m_folder.getRoot(), "", "PANEL001,Home panel,1610613248,3", "PANEL002,Shop panel,1610613248,1");
		Screens.tap(main.findViewById(R.id.tv_burglar_arm));
		MaB2cIndexNewActivity home = next(MaB2cIndexNewActivity.class);
		Screens.tap(home.findViewById(R.id.iv_more));
		ListView tree = (ListView) home.findViewById(R.id.lv_tree);
		// getChildAt counts only the rows on screen, so the row's position found by name is offset
		// by the first visible position.
		Screens.tap(tree.getChildAt(SmartHomeWorld.row(tree, "Home panel") - tree.getFirstVisiblePosition()));
		assertEquals("Home panel", text(home, R.id.tv_dev_Alias));
		// Back to My Home, in again, disarmed, back and in again: the panel shows disarmed.
		MaB2cIndexNewActivity again = backAndIn(main, home);
		assertEquals("Home panel", text(again, R.id.tv_dev_Alias));
		// The reopened home shows arm for Home panel, the panel seeded with a last field of 3.
		assertEquals(again.getString(R.string.all_system_arm), text(again, R.id.tv_defense));
		Screens.tap(again.findViewById(R.id.ll_cancelDefense));
		waitFor(() -> again.getString(R.string.all_system_disarm).equals(text(again, R.id.tv_defense)));
		MaB2cIndexNewActivity third = backAndIn(main, again);
		waitFor(() -> third.getString(R.string.all_system_disarm).equals(text(third, R.id.tv_defense)));
		Screens.tap(third.findViewById(R.id.btn_video));
		// After the disarm, the linked video screen is started with IT_ALARM_STATE 1.
		assertEquals(1, next(MaRelateVideoActivity.class).getIntent().getIntExtra("IT_ALARM_STATE", -1));
	}

	/** The panel home closed, My Home shown again and its tile tapped: the panel home it opens. */
	private static MaB2cIndexNewActivity backAndIn(MaMainActivity main, MaB2cIndexNewActivity home) throws Exception {
		// My Home's pause and resume are called by hand and pending looper work is run, so My Home
		// is back in front before its tile is tapped again.
		home.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
		Screens.tap(main.findViewById(R.id.tv_burglar_arm));
		return next(MaB2cIndexNewActivity.class);
	}

	@Test
	public void renamesThenDeletesThePanelOfTheTree() throws Exception {
		final MaB2cIndexNewActivity home = openPanelHome("Home panel");
		// The alarm log button starts the log screen with this panel's id.
		home.findViewById(R.id.btn_alarm_log).performClick();
		assertEquals("PANEL001", next(SettingPanelLogActivity.class).getIntent().getStringExtra("IT_DEV_ID"));
		final ListView tree = (ListView) home.findViewById(R.id.lv_tree);
		assertEquals("Home panel", ((TreeNode) tree.getAdapter().getItem(0)).getName());
		ListView popup = ((PopupListView) home.findViewById(R.id.layout_popup)).getListView();

		// The first visit: the account reply opens the name dialog.
		tree.getOnItemLongClickListener().onItemLongClick(tree, null, 0, 0);
		popup.performItemClick(null, 1, 1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.et_edit_name)).setText("Hall");
		dialog.findViewById(R.id.tv_sure).performClick();
		// Success of the rename is read from the alias in the local database, not from the screen.
		waitFor(() -> "Hall".equals(new MaDataBase(home).fetchDeviceAllData().get(0).get("DevAlias")));

		tree.getOnItemLongClickListener().onItemLongClick(tree, null, 0, 0);
		// Popup item 0 deletes the panel, after which the panel home finishes.
		popup.performItemClick(null, 0, 0);
		waitFor(() -> home.isFinishing());
	}

	@Test
	public void stateSetOnThePanelHomeOrTheArmTabIsThePanelsOne() throws Exception {
		// Saved by the last login: the password and the push server.
		MaApplication.savePassword("p");
		MaApplication.savePushIp("127.0.0.1");
		// The seed links camera CAM00001, channel 0, to the panel, and the account holds both
		// devices.
		MaMainActivity main = PanelTestWorld.signIn(m_folder.getRoot(), "[row PANEL001 Pat RelateIpcList]\nIpcId = CAM00001\nChannel = S32,0,63|0\n",
				"PANEL001,Home panel,1610613248,1", "CAM00001,Porch,1476395008,1");
		// Android starts the push service the app asks for.
		Robolectric.buildService(PushService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		main.findViewById(R.id.tv_burglar_arm).performClick();
		final MaB2cIndexNewActivity home = next(MaB2cIndexNewActivity.class);
		home.findViewById(R.id.ll_leaveDefense).performClick();
		// Arming is checked in the local database, where PANEL001 then holds alarm state 3.
		waitFor(() -> "3".equals(new MaDataBase(home).getDevAlarmState("PANEL001")));
		// Back to My Home and in again: still armed.
		final MaB2cIndexNewActivity again = backAndIn(main, home);
		assertEquals(again.getString(R.string.all_system_arm), text(again, R.id.tv_defense));
		// Disarmed on the linked camera screen's Arm tab: the panel home follows.
		again.findViewById(R.id.btn_video).performClick();
		final MaRelateVideoActivity relate = next(MaRelateVideoActivity.class);
		// The Arm tab's disarm view exists only once the camera screen has loaded, so the test
		// waits for it before clicking.
		waitFor(() -> relate.findViewById(R.id.ll_cancelDefense) != null);
		relate.findViewById(R.id.ll_cancelDefense).performClick();
		// The panel home still running behind the camera screen switches to disarm without being
		// reopened.
		waitFor(() -> again.getString(R.string.all_system_disarm).equals(text(again, R.id.tv_defense)));
	}
}

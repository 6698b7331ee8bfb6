/*
 * Tests MaArmFragment's arm tab on video screens. Three tests reach it from the main screen or
 * from a panel's related-video screen, and the last hosts it alone in a FragmentActivity and
 * recreates it. Commands go to the world file named by netcore.data, and results are waited for
 * with waitFor because they do not show within the click. Swapping that property mid-test changes
 * what the platform knows.
 */
package com.quarevex;

import static com.activity.panel.b2c.PanelTestWorld.next;
import static com.activity.panel.b2c.PanelTestWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaLogAlarmActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaRelateVideoActivity;
import com.activity.defense.MaVideoActivity;
import com.activity.defense.SmartHomeWorld;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.activity.panel.b2c.PanelTestWorld;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.zendevel.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The arm tab of the video screen: arm, stay refused while armed, the broadcast, the alarm log; a
 * camera picked in its device list opens with the state the app holds; a reply after the screen
 * closed, and the fragment recreated by the system.
 */
@RunWith(RobolectricTestRunner.class)
public class MaArmFragmentTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void armTabArmsTheDeviceAndFollowsTheBroadcast() throws Exception {
		// signIn returns the main screen; its video tile requests MaVideoActivity, which next
		// starts.
		PanelTestWorld.signIn(m_folder.getRoot(), "", "IPC00001,Door cam,1476395009,1").findViewById(R.id.tv_video_monitoring).performClick();
		final MaVideoActivity video = next(MaVideoActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		final View arm = video.getSupportFragmentManager().findFragmentById(R.id.layout_fragmentCtrl).getView();
		final TextView state = (TextView) arm.findViewById(R.id.tv_defense);
		assertEquals(video.getString(R.string.all_system_disarm), state.getText().toString());
		// The platform no longer knows the camera: arm fails and the screen stays disarmed, so Stay is sent.
		String strWorld = System.getProperty("netcore.data");
		// An empty new file gives the platform a world without the camera, so the next arm command
		// fails.
		System.setProperty("netcore.data", m_folder.newFile().getPath());
		arm.findViewById(R.id.ll_leaveDefense).performClick();
		waitFor(() -> video.getString(R.string.all_ctrl_fail).equals(ShadowToast.getTextOfLatestToast()));
		// A failed arm leaves the screen disarmed, which is why the Stay below is accepted.
		assertEquals(video.getString(R.string.all_system_disarm), state.getText().toString());
		System.setProperty("netcore.data", strWorld);
		arm.findViewById(R.id.ll_stayDefense).performClick();
		waitFor(() -> video.getString(R.string.all_system_stay).equals(state.getText().toString()));
		arm.findViewById(R.id.ll_leaveDefense).performClick();
		waitFor(() -> video.getString(R.string.all_system_arm).equals(state.getText().toString()));
		arm.findViewById(R.id.ll_stayDefense).performClick();
		// Checked right after the click with no wait, so Stay while armed is refused before any
		// reply.
		assertEquals(video.getString(R.string.all_ctrl_fail), ShadowToast.getTextOfLatestToast());

		// An update broadcast with AlarmStatus 2 must switch the tab to Stay.
		Intent update = new Intent(MaApplication.ACTION_UPDATE).putExtra("IT_DEV_ID", "IPC00001").putExtra("AlarmStatus", 2);
		video.sendBroadcast(update);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(video.getString(R.string.all_system_stay), state.getText().toString());
		arm.findViewById(R.id.btn_alarm_log).performClick();
		// The alarm log button starts MaLogAlarmActivity carrying the current device id.
		Intent log = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MaLogAlarmActivity.class.getName(), log.getComponent().getClassName());
		assertEquals("IPC00001", log.getStringExtra("IT_DEV_ID"));
	}

	@Test
	public void cameraPickedInTheListOpensWithTheStateTheAppHolds() throws Exception {
		// Starting PushService lets the push from another phone reach the app's database.
		MaMainActivity main = MaFishEyeArmFragmentTest.signInHearingPushes(m_folder.getRoot(), "IPC00001,Door cam,1476395009,1", "IPC00002,Yard cam,1476395009,1");
		Screens.tap(main.findViewById(R.id.tv_video_monitoring));
		MaVideoActivity video = next(MaVideoActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Another phone arms the door camera; the screen's device list still holds it as loaded.
		MaFishEyeArmFragmentTest.setByAnotherPhone(video, "IPC00001", 0, "3");
		Screens.tap(video.findViewById(R.id.iv_more));
		ListView tree = (ListView) video.findViewById(R.id.lv_tree);
		// getChildAt counts only visible rows, so the adapter row is shifted by the first visible
		// position.
		Screens.tap(tree.getChildAt(SmartHomeWorld.row(tree, "Door cam") - tree.getFirstVisiblePosition()));
		MaVideoActivity picked = next(MaVideoActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Door cam", PanelTestWorld.text(picked, R.id.tv_title));
		View arm = picked.getSupportFragmentManager().findFragmentById(R.id.layout_fragmentCtrl).getView();
		// The picked camera shows armed, the state in the app's database, not the list's stale
		// one.
		assertEquals(picked.getString(R.string.all_system_arm), ((TextView) arm.findViewById(R.id.tv_defense)).getText().toString());
		Screens.tap(arm.findViewById(R.id.ll_stayDefense));
		assertEquals(picked.getString(R.string.all_ctrl_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void armReplyAfterTheScreenClosedOnlyShowsTheTip() throws Exception {
		// The extra section relates camera CAM00001 to the panel, so the panel's video button has
		// a camera to open.
		PanelTestWorld.signIn(m_folder.getRoot(), "[row PANEL001 Pat RelateIpcList]\nIpcId = CAM00001\nChannel = S32,0,63|0\n",
				"PANEL001,Home panel,1610613248,1", "CAM00001,Porch,1476395008,1").findViewById(R.id.tv_burglar_arm).performClick();
		next(MaB2cIndexNewActivity.class).findViewById(R.id.btn_video).performClick();
		ActivityController<MaRelateVideoActivity> relate = Robolectric.buildActivity(MaRelateVideoActivity.class,
				Screens.copy(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())).setup();
		final MaRelateVideoActivity screen = relate.get();
		// The arm controls exist only once the fragment has inflated its view.
		waitFor(() -> screen.findViewById(R.id.tv_defense) != null);
		screen.findViewById(R.id.ll_leaveDefense).performClick();
		// The user leaves before the reply arrives.
		screen.finish();
		// The screen is fully destroyed before the arm reply arrives.
		relate.pause().stop().destroy();
		// The reply after destruction must still show the success tip without touching the
		// destroyed screen.
		waitFor(() -> screen.getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void armFragmentRecreatedByTheSystemDrawsAndArms() throws Exception {
		PanelTestWorld.signIn(m_folder.getRoot(), "", "PANEL001,Home panel,1610613248,1");
		// Shown as the video screens show it (their own recreate stops first at MaRealSingleFragment).
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// Hosted in a plain FragmentActivity because the video screens' own recreate stops
		// earlier, as noted above.
		MaArmFragment armFragment = new MaArmFragment(R.layout.fregment_ma_arm, 1);
		armFragment.setDevId("PANEL001");
		// commitNow attaches the fragment at once, so recreate has state to save.
		host.get().getSupportFragmentManager().beginTransaction().replace(android.R.id.content, armFragment).commitNow();
		// A rotation recreates the screen, and its FragmentManager the fragment.
		host.recreate();
		// After recreate the controller holds a new activity instance, so views must be looked up
		// again.
		final FragmentActivity screen = host.get();
		final View arm = screen.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		assertEquals(screen.getString(R.string.all_system_disarm), ((TextView) arm.findViewById(R.id.tv_defense)).getText().toString());
		arm.findViewById(R.id.ll_leaveDefense).performClick();
		waitFor(() -> screen.getString(R.string.all_system_arm).equals(((TextView) arm.findViewById(R.id.tv_defense)).getText().toString()));
		arm.findViewById(R.id.btn_alarm_log).performClick();
		// The device id survived recreation, since the rebuilt fragment still sends PANEL001.
		assertEquals("PANEL001", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("IT_DEV_ID"));
	}
}

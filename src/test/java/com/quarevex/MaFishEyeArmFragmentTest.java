package com.quarevex;

import static com.activity.panel.b2c.PanelTestWorld.next;
import static com.activity.panel.b2c.PanelTestWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activity.defense.MaFishEyeActivity;
import com.activity.defense.MaFishEyeExActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.SmartHomeWorld;
import com.activity.panel.b2c.PanelTestWorld;
import com.database.MaDataBase;
import com.seldeto.manage.NetManage;
import com.service.PushService;
import com.util.XmlDevice;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.zendevel.Screens;

import java.io.File;
import java.util.HashMap;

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
 * The arm tab of the fish-eye screen from My Home: arm, disarm, stay, clear follow the answers; a
 * camera picked in its device list, and the fuller screen, show the state the app holds.
 */
@RunWith(RobolectricTestRunner.class)
public class MaFishEyeArmFragmentTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void armTabSendsEachStateAndShowsTheAnswer() throws Exception {
		PanelTestWorld.signIn(m_folder.getRoot(), "", "FSH00001,Hall fish,1073741824,1").findViewById(R.id.tv_video_monitoring).performClick();
		MaFishEyeActivity fish = next(MaFishEyeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		View arm = fish.getSupportFragmentManager().findFragmentById(R.id.layout_fragmentCtrl).getView();
		assertEquals(fish.getString(R.string.all_system_disarm), status(arm));
		click(fish, arm, R.id.ll_arm, R.string.all_system_arm);
		click(fish, arm, R.id.ll_disarm, R.string.all_system_disarm);
		click(fish, arm, R.id.ll_stay, R.string.all_system_stay);
		click(fish, arm, R.id.ll_clear, R.string.all_system_stay);
		pushedStateOutlivesATabChange(fish, "FSH00001");
		fullerScreenOpensArmed(fish);
	}

	@Test
	public void pickedFishEyeShowsTheStateTheAppHolds() throws Exception {
		MaMainActivity main = signInHearingPushes(m_folder.getRoot(), "FSH00001,Hall fish,1073741824,1", "FSH00002,Yard fish,1073741824,2");
		main.findViewById(R.id.tv_video_monitoring).performClick();
		ActivityController<MaFishEyeActivity> screen = Robolectric.buildActivity(MaFishEyeActivity.class,
				Screens.copy(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())).setup();
		final MaFishEyeActivity fish = screen.get();
		shadowOf(Looper.getMainLooper()).idle();
		// Another phone arms the hall camera while the yard one is shown; the app hears the push.
		setByAnotherPhone(fish, "FSH00001", 0, "3");

		Screens.tap(fish.findViewById(R.id.iv_more));
		ListView tree = (ListView) fish.findViewById(R.id.lv_tree);
		Screens.tap(tree.getChildAt(SmartHomeWorld.row(tree, "Hall fish") - tree.getFirstVisiblePosition()));
		assertEquals("Hall fish", PanelTestWorld.text(fish, R.id.tv_title));
		View arm = fish.getSupportFragmentManager().findFragmentById(R.id.layout_fragmentCtrl).getView();
		assertEquals(fish.getString(R.string.all_system_arm), status(arm));
		armedOutlivesATabChange(fish);
		fullerScreenOpensArmed(fish);

		// Back home, another phone disarms it; My Home's video tile opens the hall camera kept from
		// the pick, armed in what it keeps, and the screen shows the state the app now holds.
		Screens.tap(fish.findViewById(R.id.tv_back));
		assertTrue(fish.isFinishing());
		screen.pause().stop().destroy();
		setByAnotherPhone(fish, "FSH00001", 2, "1");
		assertEquals("3", MaApplication.getMyHomeVideoData().get("AlarmState"));
		Screens.tap(main.findViewById(R.id.tv_video_monitoring));
		MaFishEyeActivity again = next(MaFishEyeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hall fish", PanelTestWorld.text(again, R.id.tv_title));
		assertEquals(again.getString(R.string.all_system_disarm), status(again.getSupportFragmentManager().findFragmentById(R.id.layout_fragmentCtrl).getView()));
	}

	/** Signs in with the devices, as the login does, and starts the push service the login starts. */
	static MaMainActivity signInHearingPushes(File dir, String... arrayDev) throws Exception {
		MaApplication.savePassword("p");
		MaApplication.savePushIp("127.0.0.1");
		MaMainActivity main = PanelTestWorld.signIn(dir, "", arrayDev);
		Robolectric.buildService(PushService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		return main;
	}

	/** Another phone sends SetAlarmState (State 0 arm, 2 disarm) and the push brings the state to the app's database. */
	static void setByAnotherPhone(final Context context, final String strDevId, int s32State, final String strAlarmState) throws Exception {
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("DevId", XmlDevice.setStrValue(strDevId));
		editMapLabel.put("State", XmlDevice.setS32Value(s32State));
		NetManage.getSingleton().reqTap(new Handler(), XmlDevice.setSimplePara("Pat", "SetAlarmState", editMapLabel, null), 3850);
		waitFor(() -> strAlarmState.equals(new MaDataBase(context).getDevAlarmState(strDevId)));
	}

	/** The Layout tab opens the fuller fish-eye screen, whose arm tab shows armed. */
	private static void fullerScreenOpensArmed(MaFishEyeActivity fish) {
		Screens.tap(fish.findViewById(R.id.rb_fish_mode));
		MaFishEyeExActivity fuller = next(MaFishEyeExActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		View arm = fuller.getSupportFragmentManager().findFragmentById(R.id.layout_fragmentCtrl).getView();
		assertEquals(fuller.getString(R.string.all_system_arm), status(arm));
	}

	/**
	 * Armed is pushed, the third tab and the arm tab are tapped: the arm tab shows armed and
	 * refuses Stay.
	 */
	static void pushedStateOutlivesATabChange(Activity fish, String strDevId) {
		fish.sendBroadcast(new Intent(MaApplication.ACTION_UPDATE).putExtra("IT_DEV_ID", strDevId).putExtra("AlarmStatus", 3));
		shadowOf(Looper.getMainLooper()).idle();
		armedOutlivesATabChange(fish);
	}

	private static void armedOutlivesATabChange(Activity fish) {
		RadioGroup tabs = (RadioGroup) fish.findViewById(R.id.rg_fragmentCtrl);
		Screens.tap(tabs.getChildAt(2));
		Screens.tap(tabs.getChildAt(0));
		View arm = ((FragmentActivity) fish).getSupportFragmentManager().findFragmentById(R.id.layout_fragmentCtrl).getView();
		assertEquals(fish.getString(R.string.all_system_arm), status(arm));
		Screens.tap(arm.findViewById(R.id.ll_stay));
		assertEquals(fish.getString(R.string.all_ctrl_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(fish.getString(R.string.all_system_arm), status(arm));
	}

	/** Clicks, then waits for the success answer and checks the state shown. */
	static void click(final Activity activity, View arm, int s32Id, int s32State) throws Exception {
		ShadowToast.reset();
		arm.findViewById(s32Id).performClick();
		waitFor(() -> activity.getString(R.string.all_ctrl_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(activity.getString(s32State), status(arm));
	}

	static String status(View arm) {
		return ((TextView) arm.findViewById(R.id.tv_status)).getText().toString();
	}
}

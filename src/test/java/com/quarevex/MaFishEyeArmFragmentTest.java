package com.quarevex;

import static com.activity.panel.b2c.PanelTestWorld.next;
import static com.activity.panel.b2c.PanelTestWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activity.defense.MaFishEyeActivity;
import com.activity.panel.b2c.PanelTestWorld;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.zendevel.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The arm tab of the fish-eye screen from My Home: arm, disarm, stay, clear follow the answers. */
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
	}

	/**
	 * Armed is pushed, the third tab and the arm tab are tapped: the arm tab shows armed and
	 * refuses Stay.
	 */
	static void pushedStateOutlivesATabChange(Activity fish, String strDevId) {
		fish.sendBroadcast(new Intent(MaApplication.ACTION_UPDATE).putExtra("IT_DEV_ID", strDevId).putExtra("AlarmStatus", 3));
		shadowOf(Looper.getMainLooper()).idle();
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

/*
 * Drives the gateway's camera screen under Robolectric, with the gateway device list loaded into a
 * temporary folder. The helper goes from My Home into the smart-gateway screen and waits for its
 * two-tile grid. If asked, it pushes a gateway state and waits until the status label shows it. It
 * then taps the second tile to reach the video activity. Each test clicks the control bar and the
 * channel pictures, then checks the VideoView play and record state, a field of the activity, a
 * view's visibility or the latest toast.
 */
package com.activity.defense;

import static com.activity.defense.SmartHomeWorld.*;
import static com.activity.defense.VideoTestWorld.ch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarevex.MaRealMultiFragment;
import com.view.VideoView;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.zendevel.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The gateway's camera tile: live view, PTZ, recording and talkback. */
@RunWith(RobolectricTestRunner.class)
public class MaSmartGatewayVideoActivityTest {
	/**
	 * TemporaryFolder gives each test a new directory, handed to start(), and deletes it
	 * afterwards, so files from one test don't reach the next.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** My Home's smart-home tile, then the gateway's camera tile, after a push saying the gateway is armed where asked. */
	private MaSmartGatewayVideoActivity openVideo(boolean bPushedArmed) throws Exception {
		// Clicking the household-cleaning view is what starts the smart-gateway screen; open()
		// then returns the activity of that class.
		start(m_tmp, MaSmartGatewayActivityTest.DEV_LST).findViewById(R.id.tv_household_cleaning).performClick();
		MaSmartGatewayActivity gateway = open(MaSmartGatewayActivity.class);
		final GridView gvDev = (GridView) gateway.findViewById(R.id.gv_dev);
		// The grid must hold both tiles before getChildAt(1) is tapped below; an earlier tap would
		// find no second child.
		waitFor(() -> gvDev.getAdapter().getCount() == 2);
		if (bPushedArmed) {
			// The push names GW01 with value 3, and the wait holds until tv_status reads the
			// all-system-arm string, so the camera tile opens only after the push has been
			// applied.
			MaApplication.sendBroadcast("GW01", 3);
			waitFor(() -> gateway.getString(R.string.all_system_arm).equals(((TextView) gateway.findViewById(R.id.tv_status)).getText().toString()));
		}
		Screens.tap(gvDev.getChildAt(1));
		return open(MaSmartGatewayVideoActivity.class);
	}

	@Test
	public void cameraTilePlaysMovesRecordsAndTalks() throws Exception {
		MaSmartGatewayVideoActivity video = openVideo(false);

		// ch(video, 0) is the first channel's VideoView; it starts out not playing.
		VideoView view = ch(video, 0);
		assertFalse(view.isPlay());
		// btn_stop toggles: the first click starts play, which is waited for, the second stops it
		// at once, and the third starts it again so PTZ and recording run on a playing channel.
		video.findViewById(R.id.btn_stop).performClick();
		waitFor(view::isPlay);
		video.findViewById(R.id.btn_stop).performClick();
		assertFalse(view.isPlay());
		video.findViewById(R.id.btn_stop).performClick();
		waitFor(view::isPlay);
		video.findViewById(R.id.btn_ptz).performClick();
		assertTrue(video.m_bIsOpenPtz);
		// Record toggles on the same button: on with the first click, off with the second.
		video.findViewById(R.id.btn_record).performClick();
		assertTrue(view.isRecord());
		video.findViewById(R.id.btn_record).performClick();
		assertFalse(view.isRecord());

		// Checking the third radio button swaps the control fragment, whose btn_talkback only
		// exists once it is attached, hence the wait.
		RadioGroup rgCtrl = (RadioGroup) video.findViewById(R.id.rg_fragmentCtrl);
		((RadioButton) rgCtrl.getChildAt(2)).setChecked(true);
		waitFor(() -> video.findViewById(R.id.btn_talkback) != null);
		video.findViewById(R.id.btn_talkback).performClick();
		assertEquals(View.VISIBLE, video.findViewById(R.id.ll_talkback).getVisibility());
	}

	@Test
	public void tapsOnThePicturePlayPickAChannelAndSwitchToFourUp() throws Exception {
		MaSmartGatewayVideoActivity video = openVideo(false);
		VideoView ch1 = ch(video, 0);
		Screens.tap(ch1.findViewById(R.id.btn_play));
		waitFor(ch1::isPlay);
		// The double tap on CH1 must leave MaRealMultiFragment showing, the four-up layout.
		MaVideoActivityTest.doubleTap(video, ch1, MaRealMultiFragment.class);
		// A tap on CH3 in four-up: the control bar's Play/Stop stops CH3 alone.
		VideoView ch3 = ch(video, 2);
		// A 600 ms pause separates the double tap from the next single tap.
		Thread.sleep(600);
		Screens.tap(ch3.findViewById(R.id.btn_play));
		waitFor(ch3::isPlay);
		// Only CH3, the channel last tapped, stops; CH1 must keep playing.
		Screens.tap(video.findViewById(R.id.btn_stop));
		waitFor(() -> !ch3.isPlay());
		assertTrue(ch1.isPlay());
	}

	@Test
	public void armTabOpensWithTheStatePushedToTheGateway() throws Exception {
		MaSmartGatewayVideoActivity video = openVideo(true);
		// tv_defense exists only after the arm tab has been built, so the test waits for it.
		waitFor(() -> video.findViewById(R.id.tv_defense) != null);
		assertEquals(video.getString(R.string.all_system_arm), ((TextView) video.findViewById(R.id.tv_defense)).getText().toString());
		// Clearing old toasts makes the latest toast the one raised by the stay-defense tap.
		ShadowToast.reset();
		Screens.tap(video.findViewById(R.id.ll_stayDefense));
		assertEquals(video.getString(R.string.all_ctrl_fail), ShadowToast.getTextOfLatestToast());
	}
}

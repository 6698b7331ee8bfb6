/*
 * Tests fish-eye replay, the fish-eye layouts and replay of a calendar day, on screens reached
 * from the fish-eye live screen or built from intents. row builds a recording entry in the
 * platform's data format, and it is passed as extra lines when the test world starts, so a replay
 * has something to find on the chosen day. live opens the live screen and taps one of its tabs,
 * and the tests continue from whatever that tab starts. playFound presses play until the player
 * reports playing.
 */
package com.activity.defense;

import static com.activity.defense.VideoTestWorld.find;
import static com.activity.defense.VideoTestWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.view.FishView;
import com.view.FishViewEx;
import com.view.RealView;
import com.view.ScreenShow;
import com.view.VideoBaseView;
import com.view.calendarview.CalendarDialog;
import com.view.calendarview.doim.CustomDate;
import com.zendevel.R;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Fish-eye replay play/pause (from the live screen's Functions tab), the fish-eye layouts 0-4 (from its
 * Layout tab), and a replay day picked in the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class MaFishEyeReplayActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/** 10:00 to 11:00 on the given day of this month, channel 1. */
	private static String row(int s32Day) {
		Calendar today = Calendar.getInstance();
		// Calendar months are zero-based, hence the +1; year and month come from the clock, so the
		// row always lies in the current month.
		return "[row CAM00001 Pat DevRdDateTimeInfo]\nChannel = 0\nYear = " + today.get(Calendar.YEAR) + "\nMonth = "
				+ (today.get(Calendar.MONTH) + 1) + "\nDay = " + s32Day + "\nStartTime = S32,0,86400|36000\nEndTime = S32,0,86400|39600\n";
	}

	/**
	 * btn_ctrl is clicked only while the view is not playing, so a later poll never toggles a
	 * started playback off again; the result tells whether play was reached within waitFor's
	 * limit.
	 */
	private static boolean playFound(final Activity act, final VideoBaseView view) throws Exception {
		return waitFor(() -> {
			if (!view.isPlay()) {
				act.findViewById(R.id.btn_ctrl).performClick();
			}
			return view.isPlay();
		});
	}

	/** The fish-eye camera's live screen, opened from My Home, with its tab s32Tab tapped. */
	static MaFishEyeActivity live(TemporaryFolder tmp, String strExtra, int s32Tab) throws Exception {
		// The tab is clicked on the returned live activity, and the caller picks up any screen
		// that click starts.
		VideoTestWorld.start(tmp, VideoTestWorld.TYPE_FISH, strExtra);
		VideoTestWorld.main().findViewById(R.id.tv_video_monitoring).performClick();
		MaFishEyeActivity live = HomeDevWorld.open(MaFishEyeActivity.class);
		live.findViewById(s32Tab).performClick();
		return live;
	}

	@Test
	public void fishEyeReplayPlaysAndPauses() throws Exception {
		// The recording is put on today's date, so a replay of the current day has one to play.
		final MaFishEyeActivity live = live(m_tmp, row(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), R.id.rb_fish_function);
		// Waits because the replay button may not be in the view right after the Functions tab is
		// clicked.
		assertTrue(waitFor(() -> live.findViewById(R.id.btn_replay) != null));
		live.findViewById(R.id.btn_replay).performClick();
		MaFishEyeReplayActivity replay = HomeDevWorld.open(MaFishEyeReplayActivity.class);
		FishView view = find(replay.getWindow().getDecorView(), FishView.class).get(0);
		assertTrue(playFound(replay, view));
		// A second click toggles playback off, and this is checked at once without waiting.
		replay.findViewById(R.id.btn_ctrl).performClick();
		assertFalse(view.isPlay());
	}

	@Test
	public void fishEyeLayoutsFollowTheChosenMode() throws Exception {
		MaFishEyeActivity live = live(m_tmp, "", R.id.rb_fish_mode);
		// live tapped the mode tab, so the screen opened here is the one that tab started.
		MaFishEyeExActivity fish = HomeDevWorld.open(MaFishEyeExActivity.class);
		// Back on the live screen the arm tab shows, so the layout tab opens the layouts again.
		assertTrue(((RadioButton) live.findViewById(R.id.rb_fish_arm)).isChecked());
		FishViewEx view = find(fish.getWindow().getDecorView(), FishViewEx.class).get(0);
		assertTrue(waitFor(() -> view.isPlay()));
		((RadioButton) fish.findViewById(R.id.rb_fish_mode)).setChecked(true);
		assertTrue(waitFor(() -> fish.findViewById(R.id.btn_mode1) != null));
		// Layouts 1 to 4 and back to 0: panes shown for each.
		int[] arrayBtn = {R.id.btn_mode2, R.id.btn_mode3, R.id.btn_mode4, R.id.btn_mode5, R.id.btn_mode1};
		// Expected pane counts, paired by index with arrayBtn: btn_mode2 gives 2, btn_mode3 gives
		// 4, and the last three give 1 each.
		int[] arrayPanes = {2, 4, 1, 1, 1};
		for (int i = 0; i < arrayBtn.length; i++) {
			fish.findViewById(arrayBtn[i]).performClick();
			// The message numbers layouts by (i + 1) % 5, so i = 4, which is btn_mode1, is
			// reported as layout 0.
			assertEquals("layout " + (i + 1) % 5, arrayPanes[i], find(view, ScreenShow.class).size());
		}
	}

	@Test
	public void replayDayPickedInTheCalendarIsAskedFor() throws Exception {
		Calendar day = Calendar.getInstance();
		// Picks a day that differs from today and exists in every month: day 28 gives 28 % 28 + 1
		// = 1, day 31 gives 4, day 5 gives 6.
		int s32Day = day.get(Calendar.DAY_OF_MONTH) % 28 + 1;
		VideoTestWorld.start(m_tmp, VideoTestWorld.TYPE_IPC, row(s32Day));
		VideoTestWorld.main();
		// The replay screen is built directly with the device id and channel extras instead of
		// being reached by navigation.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaReplayActivity.class).putExtra("IT_DEV_ID", VideoTestWorld.DEV)
				.putExtra("IT_DEV_CH", 4);
		MaReplayActivity replay = Robolectric.buildActivity(MaReplayActivity.class, intent).setup().get();
		RealView view = find(replay.getWindow().getDecorView(), RealView.class).get(0);
		replay.findViewById(R.id.iv_more).performClick();
		CalendarDialog dialog = (CalendarDialog) ShadowDialog.getLatestDialog();
		// The month is passed as Calendar.MONTH + 1, the same one-based month that row writes.
		dialog.clickDate(new CustomDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, s32Day));
		dialog.findViewById(R.id.btn_positive).performClick();
		// playFound keeps pressing play, so if no playback starts for the picked day the result is
		// false once the time limit runs out.
		assertTrue(playFound(replay, view));
	}
}

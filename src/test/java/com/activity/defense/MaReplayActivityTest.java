/*
 * Drives the replay screen through the app's own navigation: a seeded video world, the main
 * screen's video monitoring tile, the live view's second tab and its replay button, whose started
 * intent builds the replay screen. One test seeds a recording today and one on another day, then
 * checks play, stop, play again and a drag on the time bar. The other test seeds nothing and
 * expects the no-replay toast.
 */
package com.activity.defense;

import static com.activity.defense.VideoTestWorld.find;
import static com.activity.defense.VideoTestWorld.next;
import static com.activity.defense.VideoTestWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.view.RealView;
import com.view.TimeBarScaleView;
import com.zendevel.R;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Replay from the live view's functions tab: the day's recordings on the time bar, play, drag. */
@RunWith(RobolectricTestRunner.class)
public class MaReplayActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * strRows becomes the world's stored rows, so the replay screen's recordings are the ones
	 * written in it; an empty string gives a day with none.
	 */
	private MaReplayActivity open(String strRows) throws Exception {
		VideoTestWorld.start(m_tmp, VideoTestWorld.TYPE_IPC, strRows);
		MaMainActivity main = VideoTestWorld.main();
		main.findViewById(R.id.tv_video_monitoring).performClick();
		final MaVideoActivity video = Robolectric.buildActivity(MaVideoActivity.class, next()).setup().get();
		((RadioButton) ((RadioGroup) video.findViewById(R.id.rg_fragmentCtrl)).getChildAt(1)).setChecked(true);
		assertTrue(waitFor(() -> video.findViewById(R.id.btn_replay) != null));
		video.findViewById(R.id.btn_replay).performClick();
		Intent intent = next();
		// The replay screen is built from this very intent, so the device id checked here is the
		// one it opens with.
		assertEquals(VideoTestWorld.DEV, intent.getStringExtra("IT_DEV_ID"));
		return Robolectric.buildActivity(MaReplayActivity.class, intent).setup().get();
	}

	@Test
	public void daysRecordingsPlayPauseAndDragToATime() throws Exception {
		Calendar today = Calendar.getInstance();
		// 10:00 to 11:00 today on channel 1, and a recording of another day.
		String strRow = "[row CAM00001 Pat DevRdDateTimeInfo]\nChannel = 0\nYear = " + today.get(Calendar.YEAR)
				+ "\nMonth = " + (today.get(Calendar.MONTH) + 1) + "\nDay = %d\nStartTime = S32,0,86400|36000\nEndTime = S32,0,86400|39600\n";
		// Start and end are seconds of the day: 36000 is 10:00 and 39600 is 11:00. The second
		// row's day is day % 28 + 1, which is always a different valid day (the 28th gives the
		// 1st, the 5th gives the 6th). Its start is rewritten to 3600, which is 01:00.
		final MaReplayActivity replay = open(String.format(strRow, today.get(Calendar.DAY_OF_MONTH))
				+ String.format(strRow, today.get(Calendar.DAY_OF_MONTH) % 28 + 1).replace("36000", "3600"));
		final RealView view = find(replay.getWindow().getDecorView(), RealView.class).get(0);
		final TimeBarScaleView bar = (TimeBarScaleView) replay.findViewById(R.id.tbv_time);
		// The reply is in once play finds a recording: it starts at 10:00, the bar follows.
		assertTrue(waitFor(() -> {
			if (!view.isPlay()) {
				replay.findViewById(R.id.btn_ctrl).performClick();
			}
			return view.isPlay();
		}));
		// Stop, then play again.
		replay.findViewById(R.id.btn_ctrl).performClick();
		assertFalse(view.isPlay());
		replay.findViewById(R.id.btn_ctrl).performClick();
		assertTrue(view.isPlay());
		// Dragging the bar pauses, and letting go plays from the time reached.
		long t = SystemClock.uptimeMillis();
		// A press at x 100, a move to 90 and a release there drag the bar 10 pixels in one gesture
		// that shares the down time t.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 90, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 90, 10, 0));
		assertTrue(view.isPlay());
	}

	@Test
	public void dayWithoutRecordingsDoesNotPlay() throws Exception {
		MaReplayActivity replay = open("");
		RealView view = find(replay.getWindow().getDecorView(), RealView.class).get(0);
		replay.findViewById(R.id.btn_ctrl).performClick();
		assertFalse(view.isPlay());
		assertEquals(replay.getString(R.string.all_no_replay), ShadowToast.getTextOfLatestToast());
	}
}

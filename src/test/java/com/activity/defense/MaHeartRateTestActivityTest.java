/*
 * Measures heart rate on the screen opened from the health tab's heart-rate tile, with a simulated
 * watch added after the screen starts. feedHeartRate's boolean result shows that readings are
 * taken only between the start and stop buttons. Each reading taken replaces the shown rate once
 * the main looper runs.
 */
package com.activity.defense;

import static com.activity.defense.LiveHealthRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleDevice;
import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: heart rate measured from the tab's tile, readings shown as they come, then stopped. */
@RunWith(RobolectricTestRunner.class)
public class MaHeartRateTestActivityTest {

	@Test
	public void measureShowsReadingsUntilStopped() throws Exception {
		MaHeartRateTestActivity screen = fromTab(R.id.tv_heart_rate, MaHeartRateTestActivity.class).get();
		CRPBleDevice watch = CRPBleClient.addWatch("Band", MAC, -50);
		TextView tvRate = (TextView) screen.findViewById(R.id.tv_heart_rate);
		assertEquals(screen.getString(R.string.live_health_connected),
				((TextView) screen.findViewById(R.id.tv_connection_status)).getText().toString());
		// Before start is clicked a reading is not taken.
		assertFalse(watch.feedHeartRate(70));

		screen.findViewById(R.id.btn_Start_measure_heart_rate).performClick();
		assertTrue(watch.feedHeartRate(72));
		// The shown rate updates asynchronously, so the looper is run until it reads 72.
		idleUntil(() -> "72".equals(tvRate.getText().toString()));
		assertTrue(watch.feedHeartRate(75));
		idleUntil(() -> "75".equals(tvRate.getText().toString()));
		assertEquals("75", tvRate.getText().toString());

		screen.findViewById(R.id.btn_stop_measure_heart_rate).performClick();
		// After stop, readings are no longer taken and the start button can be clicked again.
		assertFalse(watch.feedHeartRate(90));
		assertTrue(screen.findViewById(R.id.btn_Start_measure_heart_rate).isClickable());
	}
}

/*
 * A measurement is started from the tab's tile, and a reading is fed through the fake watch. The
 * test checks that both values are shown and the start button is clickable again.
 * feedBloodPressure returns false once no measurement is running, both after a result and after
 * start is followed by stop.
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

/** Job 2: blood pressure measured from the tab's tile; the result shown ends the measurement. */
@RunWith(RobolectricTestRunner.class)
public class MaBloodPressureTestActivityTest {

	@Test
	public void resultShownAndMeasurementEnds() throws Exception {
		MaBloodPressureTestActivity screen = fromTab(R.id.tv_blood_pressure, MaBloodPressureTestActivity.class).get();
		CRPBleDevice watch = CRPBleClient.addWatch("Band", MAC, -50);
		TextView tvDbp = (TextView) screen.findViewById(R.id.tv_diastolic_blood_pressure);

		screen.findViewById(R.id.btn_start_measurement).performClick();
		// While measuring, the start button cannot be clicked again.
		assertFalse(screen.findViewById(R.id.btn_start_measurement).isClickable());
		assertTrue(watch.feedBloodPressure(121, 79));
		// The result reaches the screen asynchronously, so the test waits on the diastolic text.
		idleUntil(() -> "79".equals(tvDbp.getText().toString()));
		assertEquals("121", ((TextView) screen.findViewById(R.id.tv_systolic_blood_pressure)).getText().toString());
		assertTrue(screen.findViewById(R.id.btn_start_measurement).isClickable());
		// A second reading is refused because the shown result already ended the measurement.
		assertFalse(watch.feedBloodPressure(130, 85));

		screen.findViewById(R.id.btn_start_measurement).performClick();
		screen.findViewById(R.id.btn_stop_measurement).performClick();
		// After start then stop, the watch again has no measurement to feed.
		assertFalse(watch.feedBloodPressure(130, 85));
	}
}

package com.activity.defense;

import static com.activity.defense.SmartHomeWorld.*;

import android.widget.ListView;
import android.widget.SeekBar;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The colour-temperature LED among the gateway's peripherals: on, off, level. */
@RunWith(RobolectricTestRunner.class)
public class MaDevColorTempLedActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void switchesAndDims() throws Exception {
		String strActions = "[row GW01 Home DevActList]\nDevNo = S32,0,99|2\nFun = DevOn\nDevActionNo = S32,0,99|1\n"
				+ "[row GW01 Home DevActList]\nDevNo = S32,0,99|2\nFun = DevOff\nDevActionNo = S32,0,99|2\n"
				+ "[row GW01 Home DevActList]\nDevNo = S32,0,99|2\nFun = MoveToLevel\nDevActionNo = S32,0,99|3\n";
		MaPeripheralDevActivity peripherals = MaPeripheralDevActivityTest.openPeripherals(m_tmp, MaPeripheralDevActivityTest.ROWS + strActions);
		final ListView lvDevice = (ListView) peripherals.findViewById(R.id.lv_device);
		waitFor(() -> MaPeripheralDevActivityTest.row(lvDevice, "Desk LED") >= 0);
		MaPeripheralDevActivityTest.rowView(lvDevice, MaPeripheralDevActivityTest.row(lvDevice, "Desk LED")).findViewById(R.id.layout_smart_device).performClick();
		MaDevColorTempLedActivity led = open(MaDevColorTempLedActivity.class);
		led.findViewById(R.id.btn_open).performClick();
		waitToast(R.string.all_ctrl_success);
		ShadowToast.reset();
		led.findViewById(R.id.btn_close).performClick();
		waitToast(R.string.all_ctrl_success);
		ShadowToast.reset();
		((SeekBar) led.findViewById(R.id.sb_light)).setProgress(40);
		waitToast(R.string.all_ctrl_success);
	}
}

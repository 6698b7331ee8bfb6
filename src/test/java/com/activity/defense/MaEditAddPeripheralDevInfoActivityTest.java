/*
 * The peripheral form is built directly with the extras it reads. It is tested on a gateway whose
 * rows list the device, and on a gateway id with no rows. A saved edit finishes with RESULT_OK,
 * and the change shows when the peripheral list is loaded again. A refused edit shows the failure
 * toast and leaves the form open.
 */
package com.activity.defense;

import static com.activity.defense.SmartHomeWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.tech.struct.StructDeviceClassify;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The peripheral form started with the extras it reads: EditDev sent, refused for a device not there. */
@RunWith(RobolectricTestRunner.class)
public class MaEditAddPeripheralDevInfoActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private MaEditAddPeripheralDevInfoActivity open(String strDevId) {
		// Alarm type, tone and record channel all start at 1, and the device channel is 2.
		Intent intent = new Intent().putExtra("IT_DEV_ID", strDevId).putExtra("Name", "Hall switch").putExtra("DevNo", 1)
				.putExtra("AlarmType", 1).putExtra("AlarmTone", 1).putExtra("RecordCh", 1).putExtra("IT_DEV_CH", 2);
		return Robolectric.buildActivity(MaEditAddPeripheralDevInfoActivity.class, intent).setup().get();
	}

	@Test
	public void editsThePeripheral() throws Exception {
		start(m_tmp, MaPeripheralDevActivityTest.ROWS);
		MaEditAddPeripheralDevInfoActivity edit = open("GW01");
		// The form preselects from the extras: alarm type 1 checks the delay option, and the
		// spinner sits at position 1.
		assertTrue(((RadioButton) edit.findViewById(R.id.rb_alarm_delay)).isChecked());
		assertEquals(1, ((Spinner) edit.findViewById(R.id.spinner)).getSelectedItemPosition());
		((RadioButton) edit.findViewById(R.id.rb_alarm_instant)).setChecked(true);
		((EditText) edit.findViewById(R.id.et_dev_name)).setText("Porch switch");
		edit.findViewById(R.id.btn_right).performClick();
		// Saving goes through the platform, so the test waits for the form to finish.
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		Intent intent = new Intent().putExtra("IT_DEV_ID", "GW01");
		MaPeripheralDevActivity peripherals = Robolectric.buildActivity(MaPeripheralDevActivity.class, intent).setup().get();
		final ListView lvDevice = (ListView) peripherals.findViewById(R.id.lv_device);
		// The list loads asynchronously, so the test waits until the renamed row appears.
		waitFor(() -> MaPeripheralDevActivityTest.row(lvDevice, "Porch switch") >= 0);
		StructDeviceClassify stDev = (StructDeviceClassify) lvDevice.getAdapter().getItem(MaPeripheralDevActivityTest.row(lvDevice, "Porch switch"));
		// The edited device's AlarmType now holds the instant value.
		assertEquals("TYP,INSTANT|2", stDev.getDevMap().get("AlarmType"));
	}

	@Test
	public void refusedEditKeepsTheFormOpen() throws Exception {
		// With no rows the gateway GW09 has no such device, so the platform refuses the edit.
		start(m_tmp, "");
		MaEditAddPeripheralDevInfoActivity edit = open("GW09");
		edit.findViewById(R.id.btn_right).performClick();
		waitToast(R.string.all_ctrl_fail);
		assertFalse(edit.isFinishing());
	}
}

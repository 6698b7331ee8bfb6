/*
 * Tests the search for new peripherals of a gateway. NEW_DEV is one extra record, appended to the
 * world's rows, which the search finds. searchAndAdd drives the search screen: the config button,
 * the found row's add button, the name dialog, then the added mark. The first test reaches the
 * search screen from the peripheral list and checks that the new name appears there once the
 * result is handed back. The second starts the screen for a gateway absent from the world and
 * checks that a failed search puts the start/stop label back.
 */
package com.activity.defense;

import static com.activity.defense.SmartHomeWorld.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Search for new peripherals of the gateway and add one (DevSearch, NewDev, AddDev). */
@RunWith(RobolectricTestRunner.class)
public class MaAddPeripheralDevActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * The record found by the search; its WlId is the address the found row must show.
	 */
	static final String NEW_DEV = "[row GW01 Home NewDev]\nDevType = S32,0,99|1\nWlType = S32,0,9|0\nWlId = 00B7\n";

	static String text(View view, int s32Id) {
		return ((TextView) view.findViewById(s32Id)).getText().toString();
	}

	/** Starts a search, waits for the device found, and adds it under the name given. */
	static void searchAndAdd(Activity screen) throws Exception {
		final ListView lv = (ListView) screen.findViewById(R.id.lv_setting_system);
		screen.findViewById(R.id.layout_config).performClick();
		// HomeDevWorld.waitFor asserts the condition after up to 250 rounds, so a search that
		// finds nothing fails here.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("00B7", text(lv.getAdapter().getView(0, null, lv), R.id.tv_addr));
		// getView with a null convertView asks the adapter for a new row view, so each check reads
		// the adapter's current data.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_add).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_deviceName)).setText("Back door");
		clickDialog(R.string.all_sure);
		// The row counts as added once its tv_added mark turns visible.
		waitFor(() -> lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);
		assertEquals("Back door", text(lv.getAdapter().getView(0, null, lv), R.id.tv_name));
	}

	@Test
	public void searchesAndAddsAPeripheral() throws Exception {
		MaPeripheralDevActivity peripherals = MaPeripheralDevActivityTest.openPeripherals(m_tmp, MaPeripheralDevActivityTest.ROWS + NEW_DEV);
		final ListView lvDevice = (ListView) peripherals.findViewById(R.id.lv_device);
		// The list is waited on until it holds four rows before the more button is tapped.
		waitFor(() -> lvDevice.getAdapter().getCount() == 4);
		peripherals.findViewById(R.id.iv_more).performClick();
		// The same intent is kept to hand the result back below.
		Intent intent = shadowOf(peripherals).getNextStartedActivityForResult().intent;
		MaAddPeripheralDevActivity add = Robolectric.buildActivity(MaAddPeripheralDevActivity.class, intent).setup().get();
		searchAndAdd(add);
		add.finish();
		// Finishing the screen must leave RESULT_OK, which receiveResult then delivers by hand to
		// the peripheral list.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(peripherals).receiveResult(intent, Activity.RESULT_OK, new Intent());
		// row gives a negative index until a row named "Back door" appears.
		waitFor(() -> MaPeripheralDevActivityTest.row(lvDevice, "Back door") >= 0);
	}

	@Test
	public void failedSearchPutsTheScreenBackToStart() throws Exception {
		start(m_tmp, "");
		// GW09 has no record in the empty world, so the search control fails.
		Intent intent = new Intent().putExtra("IT_DEV_ID", "GW09");
		MaAddPeripheralDevActivity add = Robolectric.buildActivity(MaAddPeripheralDevActivity.class, intent).setup().get();
		add.findViewById(R.id.layout_config).performClick();
		// The label switches to stop at once on the click, before the failure toast puts it back
		// to start.
		assertEquals(add.getString(R.string.all_stop), text(add.getWindow().getDecorView(), R.id.tv_start));
		waitToast(R.string.all_ctrl_fail);
		assertEquals(add.getString(R.string.all_start), text(add.getWindow().getDecorView(), R.id.tv_start));
		// The next click starts a search again.
		add.findViewById(R.id.layout_config).performClick();
		assertEquals(add.getString(R.string.all_stop), text(add.getWindow().getDecorView(), R.id.tv_start));
	}
}

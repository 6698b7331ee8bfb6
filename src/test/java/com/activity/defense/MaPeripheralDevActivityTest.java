/*
 * Tests the gateway's peripheral list: switching a device, editing it, deleting it, and linking a
 * camera through the fish-eye edit form. openPeripherals walks from the main screen through the
 * gateway grid and the camera's function tab to reach the list. rowView, row and onOff read rows
 * straight from the list adapter, so the tests do not rely on what is laid out on screen. The
 * edit, fish-eye and bind screens are started for a result; the tests build each one from the
 * recorded intent and pass the result back by hand.
 */
package com.activity.defense;

import static com.activity.defense.SmartHomeWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activity.panel.b2c.MaBindDevActivity;
import com.tech.struct.StructDeviceClassify;
import com.util.XmlDevice;
import com.view.SlipButton;

import java.util.HashMap;
import java.util.List;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The peripherals of the gateway: list, switch, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class MaPeripheralDevActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Two peripheral rows of gateway GW01: Hall switch, whose single Sn entry has OnOffStatus 0,
	 * and Desk LED, which has no Sn entry.
	 */
	static final String ROWS = "[row GW01 Home DevList]\nDevNo = S32,0,99|1\nName = Hall switch\nDevType = S32,0,99|0\nWlId = 00A1\n"
			+ "AlarmType = S32,0,2|1\nAlarmTone = S32,0,1|1\nUploadRd = S32,0,1|0\nRecordCh = S32,0,255|255\nSn = S32,0,9|1\nS0.OnOffStatus = S32,0,1|0\n"
			+ "[row GW01 Home DevList]\nDevNo = S32,0,99|2\nName = Desk LED\nDevType = S32,0,99|21\n";

	/** From the gateway's camera tile, its function tab: the peripherals of the gateway. */
	static MaPeripheralDevActivity openPeripherals(TemporaryFolder tmp, String strExtra) throws Exception {
		// strExtra is appended to the gateway's device list, so callers can add peripheral rows to
		// the world.
		start(tmp, MaSmartGatewayActivityTest.DEV_LST + strExtra).findViewById(R.id.tv_household_cleaning).performClick();
		MaSmartGatewayActivity gateway = open(MaSmartGatewayActivity.class);
		final GridView gvDev = (GridView) gateway.findViewById(R.id.gv_dev);
		// Item 1 is clicked only after the grid holds both tiles; item 1 is the camera tile.
		waitFor(() -> gvDev.getAdapter().getCount() == 2);
		gvDev.performItemClick(null, 1, 1);
		MaSmartGatewayVideoActivity video = open(MaSmartGatewayVideoActivity.class);
		((RadioButton) ((RadioGroup) video.findViewById(R.id.rg_fragmentCtrl)).getChildAt(1)).setChecked(true);
		// The device-config button appears only after the tab change has taken effect, so the test
		// waits for it before clicking.
		waitFor(() -> video.findViewById(R.id.btn_devConfig) != null);
		video.findViewById(R.id.btn_devConfig).performClick();
		return open(MaPeripheralDevActivity.class);
	}

	static View rowView(ListView lv, int s32Position) {
		// Passing null as the recycled view makes the adapter build a fresh row, so reads reflect
		// its current data.
		return lv.getAdapter().getView(s32Position, null, lv);
	}

	@Test
	public void listsSwitchesEditsAndDeletes() throws Exception {
		MaPeripheralDevActivity peripherals = openPeripherals(m_tmp, ROWS);
		final ListView lvDevice = (ListView) peripherals.findViewById(R.id.lv_device);
		// Two devices give four entries; some have view type 0, which row() skips as non-device
		// rows.
		waitFor(() -> lvDevice.getAdapter().getCount() == 4);
		// Hall switch sits at entry 1 or 3 depending on order; entry 3 is taken without a check.
		int s32Switch = "Hall switch".equals(((TextView) rowView(lvDevice, 1).findViewById(R.id.tv_name)).getText().toString()) ? 1 : 3;
		SlipButton sbtn = (SlipButton) rowView(lvDevice, s32Switch).findViewById(R.id.sbtn_smart_swith);
		sbtn.performClick();
		waitToast(R.string.all_ctrl_success);

		rowView(lvDevice, s32Switch).findViewById(R.id.layout_smart_device).performLongClick();
		((ListView) peripherals.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		// The edit screen is started for a result, so the same intent is later handed back with
		// receiveResult.
		Intent intent = shadowOf(peripherals).getNextStartedActivityForResult().intent;
		assertEquals("Hall switch", intent.getStringExtra("Name"));
		// Robolectric records the start but does not launch the activity, so the edit screen is
		// built from the recorded intent.
		MaEditPeripheralDevInfoActivity edit = Robolectric.buildActivity(MaEditPeripheralDevInfoActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.et_dev_name)).setText("Porch switch");
		edit.findViewById(R.id.btn_right).performClick();
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Passing RESULT_OK back makes the list load again; the wait that follows covers that
		// reload.
		shadowOf(peripherals).receiveResult(intent, Activity.RESULT_OK, new Intent());
		// The list comes again: the new name, and the switch on.
		waitFor(() -> lvDevice.getAdapter().getCount() == 4 && row(lvDevice, "Porch switch") >= 0);
		int s32Row = row(lvDevice, "Porch switch");
		// OnOffStatus was 0 in ROWS; the earlier switch click must have made it 1.
		assertEquals("1", XmlDevice.getStrValue(onOff(lvDevice, s32Row)));

		rowView(lvDevice, s32Row).findViewById(R.id.layout_smart_device).performLongClick();
		((ListView) peripherals.findViewById(R.id.lv_list)).performItemClick(null, 1, 0);
		// Delete asks first; the all_sure button confirms.
		clickDialog(R.string.all_sure);
		waitToast(R.string.all_ctrl_success);
		// Two entries remain once the deleted device's entries are gone.
		waitFor(() -> lvDevice.getAdapter().getCount() == 2);
	}

	@SuppressWarnings("unchecked")
	static String onOff(ListView lv, int s32Row) {
		// The Sn value is a list of maps; the first map's OnOffStatus is the raw field text that
		// XmlDevice.getStrValue reads.
		HashMap<String, Object> hmDev = ((StructDeviceClassify) lv.getAdapter().getItem(s32Row)).getDevMap();
		return ((List<HashMap<String, String>>) hmDev.get("Sn")).get(0).get("OnOffStatus");
	}

	@Test
	public void fishEyeFormLinksItsCameraThroughTheBindScreen() throws Exception {
		openPeripherals(m_tmp, ROWS);
		// openPeripherals only sets the world up here; this list is built directly with GW01 and
		// the type value 0x40000000L, and its edit intent is then opened as the fish-eye form.
		Intent intent = new Intent().putExtra("IT_DEV_ID", "GW01").putExtra("IT_DEV_TYPE", 0x40000000L);
		MaPeripheralDevActivity peripherals = Robolectric.buildActivity(MaPeripheralDevActivity.class, intent).setup().get();
		final ListView lvDevice = (ListView) peripherals.findViewById(R.id.lv_device);
		// The list fills after setup, so the test waits until the Hall switch row exists.
		waitFor(() -> row(lvDevice, "Hall switch") >= 0);
		rowView(lvDevice, row(lvDevice, "Hall switch")).findViewById(R.id.layout_smart_device).performLongClick();
		((ListView) peripherals.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		Intent edit = shadowOf(peripherals).getNextStartedActivityForResult().intent;
		MaEditPeripheralDevInfoFishEyeActivity fishEye = Robolectric.buildActivity(MaEditPeripheralDevInfoFishEyeActivity.class, edit).setup().get();
		fishEye.findViewById(R.id.ll_bind_dev).performClick();
		Intent bindIntent = shadowOf(fishEye).getNextStartedActivityForResult().intent;
		MaBindDevActivity bind = Robolectric.buildActivity(MaBindDevActivity.class, bindIntent).setup().get();
		assertFalse(bind.isFinishing());
		ListView lvBind = (ListView) bind.findViewById(R.id.lv_bind_dev);
		// The last bind row is chosen both by an item click and by setItemChecked before
		// confirming.
		lvBind.performItemClick(null, lvBind.getAdapter().getCount() - 1, 0);
		lvBind.setItemChecked(lvBind.getAdapter().getCount() - 1, true);
		bind.findViewById(R.id.btn_right).performClick();
		waitFor(bind::isFinishing);
		// The bind screen's result code and intent go to the fish-eye form, which must then report
		// success.
		shadowOf(fishEye).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		waitToast(R.string.all_ctrl_success);
	}

	/** The device row showing that name, -1 if none. */
	static int row(ListView lv, String strName) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A row matches only when the name is equal and its view type is not 0; the first such
			// entry is returned.
			if (strName.equals(((TextView) rowView(lv, i).findViewById(R.id.tv_name)).getText().toString()) && lv.getAdapter().getItemViewType(i) != 0) {
				return i;
			}
		}
		return -1;
	}
}

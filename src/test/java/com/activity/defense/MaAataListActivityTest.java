/*
 * Tests binding a watch from the Live Health tab on top of the LiveHealthRun steps: startMain
 * leaves no watch bound and an empty saved MAC, and bind walks the band and scan screens until the
 * watch is connected. The first test checks what the band screen then shows and what unbinding
 * removes. The others check how the screens refuse without a bound watch or with Bluetooth off,
 * and that a failed connect leaves the scan screen open. The MAC kept in the app's shared
 * preferences is the record each test reads after its steps.
 */
package com.activity.defense;

import static com.activity.defense.LiveHealthRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleDevice;
import com.zendevel.MaApplication;
import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: a watch bound from the Live Health tab (scan, pick, connect, MAC saved), shown, unbound. */
@RunWith(RobolectricTestRunner.class)
public class MaAataListActivityTest {

	/**
	 * Null only if "macAddress" was never written; startMain writes "", so an unbound app reads as
	 * the empty string.
	 */
	private String savedMac() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE)
				.getString("macAddress", null);
	}

	@Test
	public void bindShowsWatchThenUnbindDropsIt() throws Exception {
		// bind returns the band screen resumed and connected, so the MAC must already be saved by
		// then.
		ActivityController<MaBleDeviceActivity> band = bind(startMain());
		assertEquals(MAC, savedMac());
		// A watch is registered again under the bound MAC and fed a battery level of 76, which the
		// band screen must come to show.
		CRPBleDevice watch = CRPBleClient.addWatch("Band", MAC, -50);
		watch.feedBattery(76);
		// idleUntil does not assert: it gives up after 250 rounds of 20 ms (about 5 s), so the
		// next line does the check.
		idleUntil(() -> text(band, R.id.tv_battery).contains("76%"));
		// endsWith is used because the label may carry text before the percentage.
		assertTrue(text(band, R.id.tv_battery).endsWith("76%"));
		assertEquals("Band", text(band, R.id.tv_name));
		assertEquals(MAC, text(band, R.id.tv_dev_id));
		assertEquals(band.get().getString(R.string.live_health_connected), text(band, R.id.tv_state));

		// The right button unbinds: the watch must disconnect, the saved MAC go back to "" and the
		// band screen finish.
		band.get().findViewById(R.id.btn_right).performClick();
		idleUntil(() -> !watch.isConnected());
		assertFalse(watch.isConnected());
		assertEquals("", savedMac());
		assertTrue(band.get().isFinishing());
	}

	@Test
	public void bluetoothOffOrUnboundRefusesTheWatchScreens() throws Exception {
		MaMainActivity main = startMain().get();
		// Without a bound watch the running tile still opens the band screen, but with its binding
		// row shown and other settings refused with a toast.
		ActivityController<MaBleDeviceActivity> band = open(main, R.id.tv_running, MaBleDeviceActivity.class);
		assertEquals(View.VISIBLE, band.get().findViewById(R.id.ll_binding_bracelet).getVisibility());
		band.get().findViewById(R.id.tv_other_settings).performClick();
		assertEquals(band.get().getString(R.string.live_health_unconnected_hand_ring), ShadowToast.getTextOfLatestToast());

		// open already took the earlier start off the queue, so a null next start here means the
		// tile started nothing with Bluetooth off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		main.findViewById(R.id.tv_running).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void watchOutOfRangeDismissesTheWaitDialog() throws Exception {
		MaMainActivity main = startMain().get();
		CRPBleClient.addWatch("Band", MAC, -50);
		ActivityController<MaBleDeviceActivity> band = open(main, R.id.tv_heart_rate, MaBleDeviceActivity.class);
		MaAataListActivity list = open(band.get(), R.id.btn_binding_bracelet, MaAataListActivity.class).get();
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		idleUntil(() -> lv.getAdapter().getCount() > 0);
		// The watch is listed by the scan but removed before it is picked, so the connect cannot
		// succeed.
		CRPBleClient.removeWatch(MAC);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		// After the confirm tap the latest dialog is the wait dialog, which must close on its own
		// while the list stays open and no MAC is saved.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		idleUntil(() -> !wait.isShowing());
		assertFalse(wait.isShowing());
		assertFalse(list.isFinishing());
		assertEquals("", savedMac());
	}

	private static String text(ActivityController<?> c, int id) {
		return ((TextView) c.get().findViewById(id)).getText().toString();
	}
}

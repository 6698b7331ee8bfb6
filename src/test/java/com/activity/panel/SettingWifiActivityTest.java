/*
 * Exercises the Wi-Fi screen of a Wi-Fi panel, reached from its net config menu, where the seed
 * holds SSID Home, secure type WAP and password pass1234. One test picks a network from a faked
 * scan, types a new password, saves and accepts the reset dialog. The other test types an
 * all-digit SSID while the scan list is empty. Both tests build a second screen from the same
 * intent to check what was kept.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.zendevel.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

/** Wi-Fi of a Wi-Fi panel: the network picked from a scan (SSID and security), password, save, reset. */
@RunWith(RobolectricTestRunner.class)
public class SettingWifiActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void networkPickedSavedAndPanelReset() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// A single faked scan result, Office, with WEP capabilities, so row 0 of the network list
		// is Office.
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Office", "00:11:22:33:44:55", "[WEP]", -50, 2412)));
		SettingNetConfigActivity config = menu(m_folder.getRoot(), WIFI_PANEL, "[param PANEL1 Host WifiAp]\nSsid = Home\nSecure = TYP,WAP|2\nPwd = PWD,8|pass1234\n",
				3, SettingNetConfigActivity.class);
		((ListView) config.findViewById(R.id.lv_setting_system)).performItemClick(null, 1, 1);
		final SettingWifiActivity screen = next(SettingWifiActivity.class);
		waitFor(() -> shows(screen, R.id.lv_setting_system, 0, "Home"));
		// The seeded Secure value TYP,WAP|2 shows as WPA/WPA2 in row 1.
		assertTrue(shows(screen, R.id.lv_setting_system, 1, "WPA/WPA2"));

		SettingSimpleListActivity networks = open(screen, R.id.lv_setting_system, 0, SettingSimpleListActivity.class);
		((ListView) networks.findViewById(R.id.lv_setting_system)).performItemClick(null, 0, 0);
		// Picking Office also changes the security row, from WPA/WPA2 to the WEP of its scan
		// result.
		answer(screen, networks);
		assertTrue(shows(screen, R.id.lv_setting_system, 1, "WEP"));
		answer(screen, type(open(screen, R.id.lv_setting_system, 2, SettingEditParaActivity.class), "newpass9"));
		screen.findViewById(R.id.btn_right).performClick();
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));
		// In this test the success toast comes before the confirm dialog. The dialog is accepted
		// with the all_sure button, and the test waits until it closes.
		dialogButton(R.string.all_sure);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		final SettingWifiActivity again = Robolectric.buildActivity(SettingWifiActivity.class, screen.getIntent()).setup().get();
		waitFor(() -> shows(again, R.id.lv_setting_system, 0, "Office"));
		assertTrue(shows(again, R.id.lv_setting_system, 1, "WEP"));
		// Row 2 no longer shows the old password once newpass9 has been saved.
		assertFalse(shows(again, R.id.lv_setting_system, 2, "pass1234"));
	}

	@Test
	public void numericNameTypedWithoutAScanIsKeptAndSaved() throws Exception {
		// An empty scan list, so the SSID can only be typed and not picked.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		SettingNetConfigActivity config = menu(m_folder.getRoot(), WIFI_PANEL, "[param PANEL1 Host WifiAp]\nSsid = Home\nSecure = TYP,WAP|2\nPwd = PWD,8|pass1234\n",
				3, SettingNetConfigActivity.class);
		((ListView) config.findViewById(R.id.lv_setting_system)).performItemClick(null, 1, 1);
		final SettingWifiActivity screen = next(SettingWifiActivity.class);
		waitFor(() -> shows(screen, R.id.lv_setting_system, 0, "Home"));
		answer(screen, type(open(screen, R.id.lv_setting_system, 0, SettingEditParaActivity.class), "1234"));
		// A name made only of digits stays as typed in row 0.
		assertTrue(shows(screen, R.id.lv_setting_system, 0, "1234"));
		screen.findViewById(R.id.btn_right).performClick();
		// Here the confirm dialog is answered before the success toast is awaited, the reverse of
		// the order in the first test.
		dialogButton(R.string.all_sure);
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));

		final SettingWifiActivity again = Robolectric.buildActivity(SettingWifiActivity.class, screen.getIntent()).setup().get();
		waitFor(() -> shows(again, R.id.lv_setting_system, 0, "1234"));
	}
}

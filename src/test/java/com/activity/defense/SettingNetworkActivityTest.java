/*
 * Drives a device's network screens through the app under Robolectric. Each test builds a device
 * menu from the DATA text, opens one row's screen and changes values, either through a child
 * screen started for a result or through an edit row. It saves with the right title button and
 * then reopens the same row to check that the new value comes back. The Wi-Fi tests first set the
 * phone's own scan results to an empty list, before the Wi-Fi screen is opened.
 */
package com.activity.defense;

import static com.activity.defense.DevSettingWorld.*;
import static com.activity.defense.HomeDevWorld.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import com.zendevel.R;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Network settings of a camera (device Wi-Fi), a recorder (GPRS) and a host (GSM): read, changed, saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingNetworkActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Each bracketed block holds one group of settings for DEV01. The value after '|' is what a
	 * row shows, as the checks on Old, cmnet and 3 confirm. The text before the '|' gives the type
	 * and its limits, and for ENU it gives the options. The second test rewrites the WiFiPara
	 * AuthMode text so that its current value lies outside its options.
	 */
	static final String DATA = "[param DEV01 Client WiFiPara]\nSsid = Old\nPwd = PWD,8|\nAuthMode = ENU,OPEN,WEP,WPA|WEP\n"
			+ "Dhcp = BOL|T\n[row DEV01 Client WiFiList]\nSsid = Home\nAuthMode = ENU,OPEN,WEP,WPA|WPA\n"
			+ "[param DEV01 Client GprsPara]\nEn = BOL|T\nApn = STR,32|cmnet\nSvrPort = S32,0,65535|7000\n"
			+ "[param DEV01 Client GsmStatus]\nGsmEn = BOL|T\nSignal = S32,0,31|20\nRingCnt = S32,0,9|3\nLineLoss = TYP,0|1\n";

	@Test
	public void wifiNetworkIsChosenFromTheListAndSaved() throws Exception {
		// A camera's menu: its second row is the device Wi-Fi.
		ListView lvMenu = menu(m_tmp, TYPE_CAM, DATA);
		// The phone's scan is emptied, so the count of 1 waited for below is the device's one
		// WiFiList row, Home.
		shadowOf((WifiManager) lvMenu.getContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		SettingDeviceWifiActivity wifi = row(lvMenu, 1, SettingDeviceWifiActivity.class);
		shows(wifi, 0, R.id.tv_content, "Old");
		// The SSID row's arrow lists the networks the device sees.
		view(list(wifi), 0).findViewById(R.id.iv_next).performClick();
		MaWifiListActivity networks = forResult(wifi, MaWifiListActivity.class);
		// The network list fills asynchronously, so the main looper is polled until its single row
		// is there before it is clicked.
		waitFor(() -> list(networks).getAdapter().getCount() == 1);
		list(networks).performItemClick(null, 0, 0);
		back(wifi, networks);
		// Choosing Home also brings its own AuthMode, WPA, into row 2 in place of the old WEP.
		shows(wifi, 2, R.id.tv_content, "WPA");
		// The encryption is an option list of its own.
		list(wifi).performItemClick(null, 2, 2);
		SimpleEnuActivity options = forResult(wifi, SimpleEnuActivity.class);
		list(options).performItemClick(null, 0, 0);
		back(wifi, options);
		// The save must show the success tip before row 1 is reopened, and the fresh screen must
		// then show Home and OPEN.
		clickFor(wifi.findViewById(R.id.btn_right), R.string.all_ctrl_success);
		Activity again = row(lvMenu, 1, SettingDeviceWifiActivity.class);
		shows(again, 0, R.id.tv_content, "Home");
		shows(again, 2, R.id.tv_content, "OPEN");
	}

	@Test
	public void encryptionNotAmongItsOptionsIsChosenAnew() throws Exception {
		// The rewritten text makes the current encryption NONE, which is neither of the two
		// options WPA and WPA2.
		ListView lvMenu = menu(m_tmp, TYPE_CAM, DATA.replace("ENU,OPEN,WEP,WPA|WEP", "ENU,WPA,WPA2|NONE"));
		shadowOf((WifiManager) lvMenu.getContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
		SettingDeviceWifiActivity wifi = row(lvMenu, 1, SettingDeviceWifiActivity.class);
		shows(wifi, 0, R.id.tv_content, "Old");
		list(wifi).performItemClick(null, 2, 2);
		SimpleEnuActivity options = forResult(wifi, SimpleEnuActivity.class);
		// Neither option is marked, and a tap on one returns it.
		assertEquals(View.INVISIBLE, view(list(options), 0).findViewById(R.id.iv_selected).getVisibility());
		assertEquals(View.INVISIBLE, view(list(options), 1).findViewById(R.id.iv_selected).getVisibility());
		list(options).performItemClick(null, 1, 1);
		back(wifi, options);
		// Row 1 of the options list was clicked, so WPA2 is the value handed back.
		shows(wifi, 2, R.id.tv_content, "WPA2");
	}

	@Test
	public void gprsAndGsmAreEditedAndSaved() throws Exception {
		ListView lvNet = list(row(menu(m_tmp, TYPE_DVR, DATA), 0, SettingNetworkActivity.class));
		// A recorder's network screen has two rows, and GPRS is at index 1.
		assertEquals(2, lvNet.getAdapter().getCount());
		Activity gprs = row(lvNet, 1, SettingGprsActivity.class);
		shows(gprs, 1, R.id.tv_content, "cmnet");
		edit(gprs, 1, "internet");
		clickFor(gprs.findViewById(R.id.btn_right), R.string.all_ctrl_success);
		shows(row(lvNet, 1, SettingGprsActivity.class), 1, R.id.tv_content, "internet");
		// Only a fish-eye host's network screen has the GSM row, and no menu opens it for one.
		lvNet = list(screen(SettingNetworkActivity.class, TYPE_HOST));
		// A host's network screen has four rows, and GSM is at index 3.
		assertEquals(4, lvNet.getAdapter().getCount());
		Activity gsm = row(lvNet, 3, SettingGsmActivity.class);
		// Row 2 starts at 3 from the GsmStatus block; it is edited to 5, saved, and checked again
		// after the row is reopened.
		shows(gsm, 2, R.id.tv_content, "3");
		edit(gsm, 2, "5");
		clickFor(gsm.findViewById(R.id.btn_right), R.string.all_ctrl_success);
		shows(row(lvNet, 3, SettingGsmActivity.class), 2, R.id.tv_content, "5");
	}
}

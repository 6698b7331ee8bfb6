/*
 * Tests setting a panel's Wi-Fi through its access point, reached from My Home's remote screen in
 * a world built by HomeDevWorld.start. The phone's Wi-Fi is faked with Robolectric shadows: joined
 * sets the network the phone is on, a saved configuration for Home gives the id the app must
 * re-enable at the end, and a scan result lists the panel's access point. The test types a
 * password, starts the setting, then makes the phone join the panel's network and expects the app
 * to go back to Home while the countdown moves.
 */
package com.activity.defense;

import static com.activity.defense.HomeDevWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.zendevel.R;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/** Setting a panel's Wi-Fi through its own access point, from the remote screen My Home opens. */
@RunWith(RobolectricTestRunner.class)
public class MaApConfigActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Sets the SSID the WifiManager reports for the current connection.
	 */
	private static void joined(WifiManager wifi, String strSsid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(strSsid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void panelGetsTheTypedNetworkAndPhoneGoesBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		joined(wifi, "Home");
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"Home\"";
		// The network id addNetwork returns is what the last enabled network must equal at the
		// end.
		final int s32Home = wifi.addNetwork(home);
		shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("WIFI_PANEL", "00:11:22:33:44:55", "", -50, 2412)));
		// The panel answers on this machine.
		MaApConfigActivity.m_strHostDomain = "127.0.0.1";
		start(m_tmp, true, "[device AP000001]\nLocalIp = 127.0.0.1\nLocalPort = 18034\n", "RM01," + TYPE_REMOTE + ",0")
				.findViewById(R.id.tv_family_control).performClick();
		open(MaSmartRemoteActivity.class).findViewById(R.id.btn_right).performClick();
		MaApConfigActivity ap = open(MaApConfigActivity.class);
		// The SSID field is filled with the name of the network the phone is on.
		assertEquals("Home", ((EditText) ap.findViewById(R.id.et_ssid)).getText().toString());
		// The broadcast makes the screen read the scan results set above.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		((EditText) ap.findViewById(R.id.et_psw)).setText("secret12");
		waitFor(() -> true);
		ap.findViewById(R.id.btn_config).performClick();
		// The phone has joined the panel's access point.
		joined(wifi, "WIFI_PANEL");
		// Connectivity must also report Wi-Fi connected before the state-change broadcast is sent.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		// The first element of getLastEnabledNetwork is the id of the last network enabled, so
		// this waits for the app to switch back to Home.
		waitFor(() -> shadowOf(wifi).getLastEnabledNetwork().first == s32Home);
		// The countdown's ticks (Robolectric's SystemClock.sleep does not wait) are shown.
		assertTrue(((ProgressBar) ap.findViewById(R.id.pb_time)).getProgress() > 0);
	}
}

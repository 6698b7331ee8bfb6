/*
 * Builds a signed-in app for Robolectric tests. signIn writes account u1 and its devices to a
 * fresh data file and points the netcore.data property at it, stores the same devices in the app
 * database, saves the account, auto-login and loopback addresses, then runs the splash and returns
 * the main screen it requests. next checks the class of a requested activity's intent and starts
 * that activity, waitFor polls a condition while draining the main looper, and text reads a
 * TextView by id.
 */
package com.activity.panel.b2c;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.activity.defense.MaMainActivity;
import com.activity.defense.MaSplashActivity;
import com.database.MaDataBase;
import com.util.SharedPreferencesUtil;
import com.zendevel.MaApplication;
import com.zendevel.Screens;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test world shared by the alarm panel tests: account u1 signed in (auto login) with the given
 * devices, each "Id,Alias,DevType,AlarmState", both on the NetCore platform and in the app's
 * saved device list; "extra" is more data file text.
 */
public class PanelTestWorld {

	/** Signs in, then the app starts: the splash opens the main screen. */
	public static MaMainActivity signIn(File dir, String extra, String... arrayDev) throws Exception {
		// The Devs line lists every device id, each followed by a comma, so devices "A,..." and
		// "B,..." give "Devs = A,B,".
		StringBuilder sb = new StringBuilder("[account u1]\nPsw = p\nDevs = ");
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (String strDev : arrayDev) {
			// Each spec needs at least four comma-separated fields or indexing throws, and later
			// fields are ignored; a comma inside an alias would shift every field after it.
			String[] a = strDev.split(",");
			sb.append(a[0]).append(",");
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("DevId", a[0]);
			hm.put("DevAlias", a[1]);
			hm.put("DevType", a[2]);
			hm.put("AlarmState", a[3]);
			hm.put("DevState", "1");
			hm.put("BusinessType", "0");
			hm.put("Channels", "1");
			list.add(hm);
		}
		// Ends the Devs line even when no devices are given, leaving "Devs = ".
		sb.append("\n");
		for (HashMap<String, Object> hm : list) {
			sb.append("[device ").append(hm.get("DevId")).append("]\n");
			// Keys come out in HashMap order, not in the order they were put.
			for (String strKey : hm.keySet()) {
				// DevId is already in the section header, but it stays in the map for the database
				// insert below.
				if (!strKey.equals("DevId")) {
					sb.append(strKey).append(" = ").append(hm.get(strKey)).append("\n");
				}
			}
		}
		// The nanoTime suffix keeps file names apart when one test signs in more than once in the
		// same folder.
		File file = new File(dir, "world" + System.nanoTime() + ".txt");
		try (FileWriter writer = new FileWriter(file)) {
			// extra follows the last device section, so it can add whole sections and must bring
			// its own newlines.
			writer.write(sb.append(extra).toString());
		}
		System.setProperty("netcore.data", file.getPath());
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		MaApplication.m_strJdWeatherUrl = "http://127.0.0.1:9/";
		MaApplication.saveAccount("u1");
		MaApplication.saveAutoLogin(true);
		SharedPreferencesUtil.saveRegAddress("127.0.0.1");
		SharedPreferencesUtil.saveLoginAddress("127.0.0.1");
		// The list that wrote the file also fills the database, so the platform's devices and the
		// app's saved ones agree.
		new MaDataBase(context).insertDeviceInfo(list);
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		return next(MaMainActivity.class);
	}

	/** The activity the app asked for last, started. */
	public static <T extends Activity> T next(Class<T> cls) {
		Intent intent = Screens.copy(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		org.junit.Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls at most 250 times with a 20 ms sleep, about five seconds plus looper work, and
		// never idles if the condition is already true.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The condition is called once more, so a value that turns false again still fails.
		assertTrue(condition.call());
	}

	public static String text(Activity activity, int s32Id) {
		return ((TextView) activity.findViewById(s32Id)).getText().toString();
	}
}

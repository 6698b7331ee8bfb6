/*
 * Builds the smart-home account and starts the app logged in. start writes one data file from the
 * account header, DEVS and the extra text, and points netcore.data at it. It saves the login
 * settings, stores the same device rows in the app database, and runs the splash and then the main
 * screen from the intent the splash asked for. The other helpers start the next requested screen,
 * find a tree row by name, click dialog text and poll the main looper until a condition or a toast
 * holds.
 */
package com.activity.defense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MaDataBase;
import com.tech.custom.TreeNode;
import com.zendevel.MaApplication;
import com.zendevel.Screens;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Not a test: the account of the smart-home tests (two gateways, GW01 the one My Home opens, and a door controller) and the app started with it logged in. */
public final class SmartHomeWorld {
	/**
	 * Gives the column names for DEVS. Value i of every device is written under KEYS[i], both in
	 * the data file and in the database row, so the two arrays must keep the same order and
	 * length.
	 */
	static final String[] KEYS = {"DevId", "DevAlias", "DevType", "DevState", "Channels", "AlarmState", "BusinessType", "NodeId"};
	/**
	 * The three devices, in the order the account header lists them; each has eight values
	 * matching KEYS.
	 */
	static final String[][] DEVS = {
			{"GW02", "Garage", "536870912", "1", "0", "2", "0", "8"},
			{"GW01", "Gateway", "536870912", "1", "4", "1", "0", "7"},
			{"AC01", "Door", "2197815296", "1", "0", "0", "0", "9"}};

	/** Writes the platform's data (the account, DEVS, then extra records), saves the login as the login screen does, and starts the app: the main screen. */
	static MaMainActivity start(TemporaryFolder tmp, String strExtra) throws Exception {
		StringBuilder sb = new StringBuilder("[account u1]\nPsw = p\nDevs = GW02,GW01,AC01\n");
		List<HashMap<String, Object>> listRow = new ArrayList<HashMap<String, Object>>();
		for (String[] dev : DEVS) {
			sb.append("[device ").append(dev[0]).append("]\n");
			HashMap<String, Object> hmRow = new HashMap<String, Object>();
			for (int i = 0; i < KEYS.length; i++) {
				sb.append(KEYS[i]).append(" = ").append(dev[i]).append('\n');
				hmRow.put(KEYS[i], dev[i]);
			}
			listRow.add(hmRow);
		}
		// Each call writes a new file in the test's own temporary folder.
		File file = tmp.newFile();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(sb + strExtra);
		}
		// Set before the splash runs, so the app started below reads this file.
		System.setProperty("netcore.data", file.getPath());
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		MaApplication.m_strJdWeatherUrl = "http://127.0.0.1:9/";
		MaApplication.saveRegAddress("127.0.0.1");
		MaApplication.saveRegPort(8000);
		MaApplication.saveAccount("u1");
		MaApplication.saveAutoLogin(true);
		// Both kinds of smart data are cleared before the app starts.
		MaApplication.setSmartGatewayData(null);
		MaApplication.setSmartAccessData(null);
		// The same rows go into the app's database, in addition to the data file.
		new MaDataBase(context).insertDeviceInfo(listRow);
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		// The splash only requests the main screen, and next() picks up that request for the main
		// screen to be built from.
		return Robolectric.buildActivity(MaMainActivity.class, next()).setup().get();
	}

	static Intent next() {
		// Pops the intent the app started last from the shadow application's queue and passes it
		// through Screens.copy.
		return Screens.copy(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Starts the activity the app asked for last. */
	static <T extends Activity> T open(Class<T> cls) {
		Intent intent = next();
		// Fails unless a pending intent names exactly this class, so a click that opened nothing
		// or the wrong screen stops the test here.
		assertTrue(intent != null && cls.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The row of the device list showing that name, -1 if none. */
	public static int row(ListView lvTree, String strName) {
		// Checks each TreeNode's name in adapter order and returns the first index that matches.
		for (int i = 0; i < lvTree.getAdapter().getCount(); i++) {
			if (strName.equals(((TreeNode) lvTree.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** Clicks the view of the latest dialog that shows the text of s32Res. */
	static void clickDialog(int s32Res) {
		// Searches the latest dialog's view tree for the resource's text; if no TextView matches,
		// nothing is clicked.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(s32Res));
	}

	private static boolean clickText(View view, String strText) {
		// Searches depth first. If a matching TextView's performClick reports false, the search
		// goes on with its later siblings.
		if (view instanceof TextView && strText.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (clickText(((ViewGroup) view).getChildAt(i), strText)) {
				return true;
			}
		}
		return false;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 250 times, idling the main looper and then sleeping 20 ms, which is about
		// five seconds in all; the final assert fails the test if the condition never held.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	static void waitToast(int s32Res) throws InterruptedException {
		final String strText = RuntimeEnvironment.getApplication().getString(s32Res);
		// The latest toast must equal the resource's text exactly.
		waitFor(() -> strText.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Has only static helpers, so no instances are made.
	 */
	private SmartHomeWorld() {
	}
}

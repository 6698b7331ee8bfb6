package com.activity.defense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.database.MaDataBase;
import com.zendevel.MaApplication;
import com.zendevel.Screens;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Not a test: the platform of the home and add-device tests, and the app started on it. */
public final class HomeDevWorld {
	public static final String TYPE_PANEL = "1610612736", TYPE_IPC = "1476395008", TYPE_ACCESS = "2197815296",
			TYPE_REMOTE = "838860800", TYPE_GATEWAY = "536870912";

	/**
	 * A new world: account u5 (password p) owning the devices "ID,DevType,BusinessType[,P2pId]", which are
	 * also its saved device list, then the extra records; the login saved as the login screen
	 * saves it, and the app started: the main screen.
	 */
	public static MaMainActivity start(TemporaryFolder tmp, boolean bLogin, String strExtra, String... arrayDev) throws Exception {
		StringBuilder sb = new StringBuilder("[account u5]\nPsw = p\nDevs = ");
		StringBuilder sbDev = new StringBuilder();
		List<HashMap<String, Object>> listRow = new ArrayList<HashMap<String, Object>>();
		for (String strDev : arrayDev) {
			String[] arrayField = strDev.split(",");
			sb.append(arrayField[0]).append(',');
			sbDev.append("[device ").append(arrayField[0]).append("]\nDevAlias = ").append(arrayField[0])
					.append("\nDevType = ").append(arrayField[1]).append("\nBusinessType = ").append(arrayField[2])
					.append("\nDevState = 1\nChannels = 1\n");
			HashMap<String, Object> hmRow = new HashMap<String, Object>();
			hmRow.put("DevId", arrayField[0]);
			hmRow.put("DevAlias", arrayField[0]);
			hmRow.put("DevType", arrayField[1]);
			hmRow.put("BusinessType", arrayField[2]);
			hmRow.put("DevState", "1");
			hmRow.put("Channels", "1");
			if (arrayField.length > 3) {
				sbDev.append("P2pId = ").append(arrayField[3]).append('\n');
				hmRow.put("P2pId", arrayField[3]);
			}
			listRow.add(hmRow);
		}
		File file = tmp.newFile();
		Files.write(file.toPath(), (sb + "\n" + sbDev + strExtra).getBytes(StandardCharsets.UTF_8));
		System.setProperty("netcore.data", file.getPath());
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		MaApplication.m_strJdWeatherUrl = "http://127.0.0.1:9/";
		MaApplication.saveRegAddress("127.0.0.1");
		MaApplication.saveRegPort(8000);
		MaApplication.saveAccount("u5");
		MaApplication.saveAutoLogin(bLogin);
		new MaDataBase(context).insertDeviceInfo(listRow);
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return open(MaMainActivity.class);
	}

	public static Intent next() {
		return Screens.copy(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Starts the activity the app asked for last, which must be of this class. */
	public static <T extends Activity> T open(Class<T> cls) {
		return build(cls).get();
	}

	/** As open, with the controller that takes the screen through its lifecycle. */
	public static <T extends Activity> ActivityController<T> build(Class<T> cls) {
		Intent intent = next();
		assertTrue(intent != null && cls.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, intent).setup();
	}

	public static void waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 250 && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(cond.call());
	}

	private HomeDevWorld() {
	}
}

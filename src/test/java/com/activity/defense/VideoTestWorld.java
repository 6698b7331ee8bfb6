package com.activity.defense;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.database.MaDataBase;
import com.view.VideoView;
import com.zendevel.MaApplication;
import com.zendevel.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test help for the video screens: a camera account in a NetCore world of its own, logged in. */
final class VideoTestWorld {
	static final String DEV = "CAM00001";
	/** checkIPC type (0x58 in the top byte). */
	static final String TYPE_IPC = "1476395008";
	/** checkIsFishEye type (0x40 in the top byte). */
	static final String TYPE_FISH = "1073741824";

	private VideoTestWorld() {
	}

	/** World with user/123 owning one camera of this type; extra lines are appended. */
	static HashMap<String, Object> start(TemporaryFolder tmp, String strType, String strExtra) throws Exception {
		File data = tmp.newFile();
		String strWorld = "[account user]\nPsw = 123\nDevs = " + DEV + ",CAM00002\n[device " + DEV + "]\nDevId = " + DEV
				+ "\nDevType = " + strType + "\nDevAlias = Garage\nChannels = 4\nDevState = 1\nBusinessType = 0\n" + strExtra;
		FileOutputStream out = new FileOutputStream(data);
		out.write(strWorld.getBytes("UTF-8"));
		out.close();
		System.setProperty("netcore.data", data.getPath());
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		MaApplication.m_strJdWeatherUrl = "http://127.0.0.1:9/";
		MaApplication.saveAccount("user");
		MaApplication.saveRegAddress("127.0.0.1");
		MaApplication.saveRegPort(8000);
		MaApplication.saveAutoLogin(true);
		HashMap<String, Object> hmDev = new HashMap<String, Object>();
		hmDev.put("DevId", DEV);
		hmDev.put("DevType", strType);
		hmDev.put("DevAlias", "Garage");
		hmDev.put("Channels", "4");
		hmDev.put("DevState", "1");
		hmDev.put("BusinessType", "0");
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		list.add(hmDev);
		new MaDataBase(context).insertDeviceInfo(list);
		return hmDev;
	}

	/** The app's start: splash, then the main screen. */
	static MaMainActivity main() {
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		return Robolectric.buildActivity(MaMainActivity.class, next()).setup().get();
	}

	static Intent next() {
		return Screens.copy(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Runs the main looper until cond holds (the core answers on its own threads), up to 5 s. */
	static boolean waitFor(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The video view of that channel (0 is CH1) the screen shows, null if none. */
	static VideoView ch(Activity activity, int s32Ch) {
		return find(activity.getWindow().getDecorView(), VideoView.class).stream().filter(v -> v.getCh() == s32Ch).findFirst().orElse(null);
	}

	/** Views of this class under root, in tree order. */
	static <T extends View> List<T> find(View root, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		if (cls.isInstance(root)) {
			list.add(cls.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				list.addAll(find(((ViewGroup) root).getChildAt(i), cls));
			}
		}
		return list;
	}
}

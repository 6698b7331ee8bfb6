/*
 * Tests the app's start path: the splash screen, the main screen it hands over to, and auto-login.
 * Without saved state, the splash starts nothing until two seconds of main-looper time have
 * passed. It then starts MaMainActivity and finishes itself, and the main screen's tab pager and
 * left menu are checked. With a saved device and auto-login, the splash starts the main screen
 * during its own setup, and MaApplication's main device list holds the saved record.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.database.MaDataBase;
import com.quarevex.MaMenuHelpsFragment;
import com.zendevel.MaApplication;
import com.zendevel.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: MaApplication, the splash, then the main screen with its tabs and menu. */
@RunWith(RobolectricTestRunner.class)
public class MaSplashActivityTest {

	/**
	 * Takes the next start intent recorded by the application's shadow, or null when none is
	 * queued.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void splashWaitsThenOpensMainScreenWithTabsAndMenu() {
		MaSplashActivity splash = Robolectric.buildActivity(MaSplashActivity.class).setup().get();
		// Nothing is started during setup alone, so the splash's switch must be delayed on the
		// main looper.
		assertNull(nextStarted());
		// Moves the main looper's clock forward two seconds, which runs the delayed work that
		// starts the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent intent = nextStarted();
		assertEquals(MaMainActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class, intent).setup().get();
		assertEquals("My Home", ((TextView) main.findViewById(R.id.tv_my_home)).getText().toString());
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_page);
		// Four pages, and clicking the car tab selects page index 2, the third page, and turns its
		// label red.
		assertEquals(4, pager.getAdapter().getCount());
		main.findViewById(R.id.ll_my_car).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Color.RED, ((TextView) main.findViewById(R.id.tv_my_car)).getCurrentTextColor());
		// The left menu frame must hold a MaMenuHelpsFragment once the main screen is set up.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_left_menu_frame) instanceof MaMenuHelpsFragment);
	}

	@Test
	public void autoLoginLoadsSavedListsAndOpensMainAtOnce() {
		Context context = RuntimeEnvironment.getApplication();
		List<HashMap<String, Object>> devices = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> device = new HashMap<String, Object>();
		device.put("DevId", "STR,8|DEV00001");
		device.put("DevAlias", "STR,4|Home");
		devices.add(device);
		// Written to the database before the splash is built, so the record is there when the
		// splash starts.
		new MaDataBase(context).insertDeviceInfo(devices);
		MaApplication.saveAutoLogin(true);
		// A device has an ANDROID_ID, which the app's own push derives its id from.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");

		// No looper time passes here: with auto-login saved, the main screen has to be started
		// during setup itself.
		Robolectric.buildActivity(MaSplashActivity.class).setup();
		Intent intent = nextStarted();
		assertNotNull(intent);
		assertEquals(MaMainActivity.class.getName(), intent.getComponent().getClassName());
		// The first entry of the main device list must carry the DevId string exactly as it was
		// inserted.
		assertEquals("STR,8|DEV00001", MaApplication.getMainDevList().get(0).get("DevId"));
	}
}

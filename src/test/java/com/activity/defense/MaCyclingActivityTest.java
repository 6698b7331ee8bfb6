/*
 * The ride, fitness and body-weight tiles are tested on the main screen's tab once a watch is
 * bound. The screen is paused, stopped, restarted and resumed between binding and clicking. A
 * removed watch sends the ride tile to the band screen, and a turned-off auto-login sends the
 * fitness tile to login.
 */
package com.activity.defense;

import static com.activity.defense.LiveHealthRun.*;
import static org.junit.Assert.assertEquals;

import com.crrepa.ble.CRPBleClient;
import com.zendevel.MaApplication;
import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 4: ride, fitness and body weight open from the tab with a connected watch; the tab's other branches. */
@RunWith(RobolectricTestRunner.class)
public class MaCyclingActivityTest {

	@Test
	public void rideFitnessBodyWeightOpenFromTab() throws Exception {
		ActivityController<MaMainActivity> main = startMain();
		// The screen is cycled through stop and restart so the tab acts as it does after returning
		// to the front with the watch bound.
		bind(main).pause().stop();
		main.restart().resume();
		open(main.get(), R.id.tv_ride, MaCyclingActivity.class);
		open(main.get(), R.id.tv_fitness, MaFitnessActivity.class);
		open(main.get(), R.id.tv_body_weight, MaBodyWeightActivity.class);
	}

	@Test
	public void watchGoneOpensBandScreenAndLoggedOutOpensLogin() throws Exception {
		ActivityController<MaMainActivity> main = startMain();
		bind(main).pause().stop();
		main.restart().resume();
		CRPBleClient.removeWatch(MAC);
		main.get().findViewById(R.id.tv_ride).performClick();
		// With the watch removed, the tile opens the band screen with activity_tag 0; the default
		// -1 would show the extra was absent.
		assertEquals(0, next(MaBleDeviceActivity.class).getIntExtra("activity_tag", -1));

		// With auto-login off, the tab treats the user as logged out.
		MaApplication.saveAutoLogin(false);
		main.get().findViewById(R.id.tv_fitness).performClick();
		next(MaLoginActivity.class);
	}
}

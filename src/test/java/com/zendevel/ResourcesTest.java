/*
 * Checks that the app's packed resources load under Robolectric. The plain Application in @Config
 * keeps MaApplication from starting.
 */
package com.zendevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's resources, packed by aapt, are what Robolectric loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

	@Test
	public void inflatesLayoutAndReadsLabelList() {
		Application app = RuntimeEnvironment.getApplication();
		// Inflating with a null parent is enough to find views by id. The pager must be the
		// support ViewPager class, and tv_my_home must be present.
		View view = LayoutInflater.from(app).inflate(R.layout.activity_ma_main, null);
		assertTrue(view.findViewById(R.id.vp_page) instanceof ViewPager);
		assertNotNull(view.findViewById(R.id.tv_my_home));

		// Reads the Login string array and the app name, which checks that arrays and strings load
		// from the packed resources.
		String[] labels = app.getResources().getStringArray(R.array.Login);
		assertTrue(Arrays.asList(labels).contains("Account"));
		assertEquals("Home Security", app.getString(R.string.app_name));
	}
}

/*
 * One test: MaLoginActivityTest.logIn prepares a logged-in app on the temporary folder, the main
 * screen is built directly, and the About row of its left menu is tapped. The screen that row
 * starts is built from the started intent and checked for the app name and the version text.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About, from the menu of the main screen after a login. */
@RunWith(RobolectricTestRunner.class)
public class MaAboutActivityTest {

	/**
	 * Each test gets a fresh folder, which logIn uses for its data.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void menuAboutShowsNameAndVersionOfPackage() throws Exception {
		MaLoginActivityTest.logIn(m_folder);
		MaMainActivity main = Robolectric.buildActivity(MaMainActivity.class).setup().get();
		// The About row lives in the fragment held by the left menu frame, not in the activity's
		// own layout.
		main.getSupportFragmentManager().findFragmentById(R.id.id_left_menu_frame).getView().findViewById(R.id.rl_about).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MaAboutActivity about = Robolectric.buildActivity(MaAboutActivity.class, intent).setup().get();
		assertEquals("Home Security", ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}
}

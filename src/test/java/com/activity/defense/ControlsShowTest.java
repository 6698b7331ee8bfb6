/*
 * Robolectric test that walks the login screen, the main screen, its side menu and the two screens
 * opened from the menu, checking after each step that Screens.unreachable returns an empty list
 * for the given activity and root view. The main screen is started with a panel and a camera
 * device in its data, giving the menu entries something to open.
 */
package com.activity.defense;

import static com.activity.defense.HomeDevWorld.TYPE_IPC;
import static com.activity.defense.HomeDevWorld.TYPE_PANEL;
import static com.activity.defense.HomeDevWorld.open;
import static com.activity.defense.HomeDevWorld.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.zendevel.R;
import com.zendevel.Screens;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** On a 320x470 screen every control with a click listener has a size inside the window. */
@RunWith(RobolectricTestRunner.class)
public class ControlsShowTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	private static void assertReachable(Activity activity, View part) {
		// Running the main looper's pending tasks first lets posted layout and callbacks finish,
		// so views have their sizes before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// The activity's simple class name is the failure message, naming the screen whose list
		// was not empty.
		assertEquals(activity.getClass().getSimpleName(), Collections.emptyList(), Screens.unreachable(activity, part));
	}

	private static void assertReachable(Activity activity) {
		assertReachable(activity, activity.getWindow().getDecorView());
	}

	@Test
	public void loginSideMenuPanelAndLiveVideoShowTheirControls() throws Exception {
		assertReachable(Robolectric.buildActivity(MaLoginActivity.class).setup().get());
		MaMainActivity main = start(m_tmp, true, "", "HP," + TYPE_PANEL + ",0", "CAM01," + TYPE_IPC + ",0");
		assertReachable(main);
		// The side menu slides in and pushes the main screen aside.
		main.findViewById(R.id.iv_menu).performClick();
		// After the menu opens, only the menu fragment's view is checked, not the whole window.
		assertReachable(main, main.getSupportFragmentManager().findFragmentById(R.id.id_left_menu_frame).getView());
		main.findViewById(R.id.tv_burglar_arm).performClick();
		// Each menu click is followed by checking the screen it opens.
		assertReachable(open(MaB2cIndexNewActivity.class));
		main.findViewById(R.id.tv_video_monitoring).performClick();
		assertReachable(open(MaVideoActivity.class));
	}
}

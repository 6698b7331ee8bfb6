/*
 * Enters the time settings through the first row of the system menu, on a panel seeded with the
 * time server on, zone GMT+08:00 and a stored time. It picks another zone from the zone list, sets
 * the time with the date and time pickers, and saves. A screen rebuilt from the same intent then
 * shows the new zone and no longer shows the seeded time.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.activity.panel.b2c.MaB2cSystemSettingActivity;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Time and time server of a panel: the time zone picked, the time set with the date and time pickers, saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingTimeServerActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Runs pending main-looper work so the picker fragment is in place, then finds it by tag and
	 * taps the button that carries the platform OK text. If no fragment has that tag, getView is
	 * called on null and the test fails.
	 */
	private static void done(SettingTimeServerActivity screen, String strTag) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(strTag);
		find(picker.getView(), screen.getString(android.R.string.ok)).performClick();
	}

	@Test
	public void zoneAndTimeSaved() throws Exception {
		MaB2cSystemSettingActivity system = menu(m_folder.getRoot(), PANEL, "[param PANEL1 Host Time]\nEn = BOL|T\nName = pool.ntp.org\n"
				+ "Type = TYP,GMT+08:00|27\nTime = DTA,19|2001.01.02.03.04.05\n", 9, MaB2cSystemSettingActivity.class);
		((ListView) system.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		final SettingTimeServerActivity screen = next(SettingTimeServerActivity.class);
		waitFor(() -> shows(screen, R.id.lv_setting_system, 2, "GMT+08:00"));
		// Row 29 of the zone list is picked. After saving, row 2 of the rebuilt screen reads
		// GMT+09:00.
		SettingSimpleListActivity zones = open(screen, R.id.lv_setting_system, 2, SettingSimpleListActivity.class);
		((ListView) zones.findViewById(R.id.lv_setting_system)).performItemClick(null, 29, 29);
		answer(screen, zones);

		((ListView) screen.findViewById(R.id.lv_setting_system)).performItemClick(null, 3, 3);
		// The date picker is confirmed before the time picker is looked up, and the test finds
		// them in that order.
		done(screen, SettingTimeServerActivity.DATEPICKER_TAG);
		done(screen, SettingTimeServerActivity.TIMEPICKER_TAG);
		// Confirming both pickers replaces the seeded 2001.01.02.03.04.05 in row 3 even before
		// anything is saved.
		assertFalse(shows(screen, R.id.lv_setting_system, 3, "2001.01.02.03.04.05"));
		// btn_right saves, and the only sign of success the test checks is the toast text.
		screen.findViewById(R.id.btn_right).performClick();
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));

		final SettingTimeServerActivity again = Robolectric.buildActivity(SettingTimeServerActivity.class, screen.getIntent()).setup().get();
		waitFor(() -> shows(again, R.id.lv_setting_system, 2, "GMT+09:00"));
		// The seeded time is also absent after the rebuild, so the saved time differs from the
		// seed.
		assertFalse(shows(again, R.id.lv_setting_system, 3, "2001.01.02.03.04.05"));
	}
}

/*
 * Drives the timed arm and disarm screen, opened from the menu on a row whose arm time is 08:00
 * and disarm time 18:00. It changes both times with the hour and minute wheels, then builds a
 * second screen from the same intent to check what was saved.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Timed arming and disarming: the times read, one pair picked with the wheels and saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingTimeDefenseActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Sets the wheels of the newest dialog and confirms it with OK. Each call acts on whichever
	 * dialog was shown last, so the calls must follow the order in which the screen opens its
	 * dialogs.
	 */
	private static void pick(int s32Hour, int s32Minute) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.np_hour)).setValue(s32Hour);
		((NumberPicker) dialog.findViewById(R.id.np_minute)).setValue(s32Minute);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void armAndDisarmTimesSaved() throws Exception {
		final SettingTimeDefenseActivity screen = menu(m_folder.getRoot(), PANEL,
				"[row PANEL1 Host Defense]\nPos = S32|0\nDef = HMA,5|08:00\nUndef = HMA,5|18:00\n", 6, SettingTimeDefenseActivity.class);
		// Row 0 must show 18:00 before the click, which proves the seeded row has been read.
		waitFor(() -> shows(screen, R.id.lv_setting_system, 0, "18:00"));
		((ListView) screen.findViewById(R.id.lv_setting_system)).performItemClick(null, 0, 0);
		// One item click leads to two dialogs. The rebuilt screen must show both 07:30 and 19:15
		// in row 0, so each pick replaced one of the two seeded times.
		pick(7, 30);
		pick(19, 15);
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));

		// This screen is built anew from the same intent, so what it shows comes from what was
		// saved and not from the first screen's fields.
		final SettingTimeDefenseActivity again = Robolectric.buildActivity(SettingTimeDefenseActivity.class, screen.getIntent()).setup().get();
		waitFor(() -> shows(again, R.id.lv_setting_system, 0, "07:30") && shows(again, R.id.lv_setting_system, 0, "19:15"));
	}
}

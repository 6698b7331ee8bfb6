/*
 * Edits the alarm phone numbers and the repeat count on a panel scripted with two numbers and a
 * repeat count of 3, bounded to 1 through 9. Each edit comes back from the shared editor and is
 * sent straight away. A new screen from the same intent then shows all three rows as saved.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Alarm phone numbers and their repeat count (SetPhone list and format forms). */
@RunWith(RobolectricTestRunner.class)
public class SettingPhoneActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void numberAndRepeatCountSaved() throws Exception {
		final SettingPhoneActivity screen = menu(m_folder.getRoot(), PANEL, "[row PANEL1 Host Phone]\nL = 5551000\n[row PANEL1 Host Phone]\nL = 5552000\n"
				+ "[param PANEL1 Host Phone]\nRepeatCnt = S32,1,9|3\n", 5, SettingPhoneActivity.class);
		// Rows 0 and 1 are the two numbers, and row 2 is the repeat count.
		waitFor(() -> shows(screen, R.id.lv_setting_system, 2, "3"));
		// Replaces the second number, and its success toast is awaited before the next edit.
		answer(screen, type(open(screen, R.id.lv_setting_system, 1, SettingEditParaActivity.class), "5553000"));
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));

		// A repeat count out of its range is refused by the editor, which shows the range.
		SettingEditParaActivity editor = type(open(screen, R.id.lv_setting_system, 2, SettingEditParaActivity.class), "12");
		assertFalse(editor.isFinishing());
		// The range message comes from the S32,1,9 bounds, so 12 gives the range text followed by
		// 1~9.
		assertEquals(text(R.string.setting_edit_range) + " 1~9", toast());
		answer(screen, type(editor, "5"));
		// Also waits for the loading icon to leave VISIBLE (0), so the save has finished before
		// the screen is rebuilt.
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()) && screen.findViewById(R.id.iv_loading).getVisibility() != 0);

		final SettingPhoneActivity again = Robolectric.buildActivity(SettingPhoneActivity.class, screen.getIntent()).setup().get();
		waitFor(() -> shows(again, R.id.lv_setting_system, 2, "5"));
		assertTrue(shows(again, R.id.lv_setting_system, 1, "5553000"));
		// The untouched first number survives both saves.
		assertTrue(shows(again, R.id.lv_setting_system, 0, "5551000"));
	}
}

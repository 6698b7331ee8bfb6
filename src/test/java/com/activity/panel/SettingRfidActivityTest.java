/*
 * Follows the RFID path from the system menu: the card list, one card's detail, a new code from
 * the text editor and a new function from the choice list, then a save. The card screen's result
 * is handed back to the list before the list is checked. A list rebuilt from the same intent must
 * show the new code, and its card must show the Disarm function.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.activity.panel.b2c.MaB2cSystemSettingActivity;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** RFID cards: the types and cards read, one card's code and function changed and saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingRfidActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void cardCodeAndFunctionSaved() throws Exception {
		// Two card types, ARM and DISARM, and one card whose Type TYP,ARM|0 selects the first of
		// them. Item 2 of the system list opens the cards.
		MaB2cSystemSettingActivity system = menu(m_folder.getRoot(), PANEL, "[row PANEL1 Host RfidType]\nL = ARM\n[row PANEL1 Host RfidType]\nL = DISARM\n"
				+ "[row PANEL1 Host Rfid]\nPos = S32|0\nCode = NUM,1,10|1234567890\nName = Card\nType = TYP,ARM|0\n", 9, MaB2cSystemSettingActivity.class);
		((ListView) system.findViewById(R.id.lv_list)).performItemClick(null, 2, 2);
		final SettingRfidActivity cards = next(SettingRfidActivity.class);
		waitFor(() -> shows(cards, R.id.lv_list, 0, "1234567890"));
		final SettingSingleRfidActivity card = open(cards, R.id.lv_list, 0, SettingSingleRfidActivity.class);
		// Row 2 of the card is its function, with type 0 shown as Arm.
		assertTrue(shows(card, R.id.lv_setting_system, 2, "Arm"));
		answer(card, type(open(card, R.id.lv_setting_system, 0, SettingEditParaActivity.class), "1111122222"));
		// Row 1 of the function list is DISARM.
		SimpleListActivity functions = open(card, R.id.lv_setting_system, 2, SimpleListActivity.class);
		((ListView) functions.findViewById(R.id.lv_setting_system)).performItemClick(null, 1, 1);
		answer(card, functions);
		card.findViewById(R.id.btn_right).performClick();
		waitFor(() -> card.isFinishing());
		// Passing the finished card screen back updates row 0 of the list before any reload.
		answer(cards, card);
		assertTrue(shows(cards, R.id.lv_list, 0, "1111122222"));

		final SettingRfidActivity again = Robolectric.buildActivity(SettingRfidActivity.class, cards.getIntent()).setup().get();
		waitFor(() -> shows(again, R.id.lv_list, 0, "1111122222"));
		// Reopening the card from the rebuilt list shows the function picked earlier.
		assertTrue(shows(open(again, R.id.lv_list, 0, SettingSingleRfidActivity.class), R.id.lv_setting_system, 2, "Disarm"));
	}
}

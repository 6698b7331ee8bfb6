/*
 * Tests the smart switch list, which is opened straight from a signed-in intent rather than
 * through a menu. One test turns a switch on, renames it and sets its on-time through the hour and
 * minute pickers, then reads the saved row back. Two more check that the reply to a tap lands on
 * the right row: one where a neighbouring row lacks Status, and one on a Wi-Fi panel whose rows
 * are matched by Num. The data helper reads a row's values from the map the list passes to the
 * single-switch screen.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.zendevel.R;
import com.zendevel.Screens;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Smart switches of a panel: the list, a switch turned on, one switch's name and timer saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingSmartSwtichActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Taps the row and peeks, without consuming it, at the started activity's IT_HMDATA map. Its
	 * values keep their type prefix, such as S32|1.
	 */
	@SuppressWarnings("unchecked")
	private static HashMap<String, String> data(SettingSmartSwtichActivity screen, int s32Row) {
		ListView list = (ListView) screen.findViewById(R.id.lv_list);
		list.performItemClick(null, s32Row, s32Row);
		Intent intent = shadowOf(screen).peekNextStartedActivityForResult().intent;
		return (HashMap<String, String>) intent.getSerializableExtra("IT_HMDATA");
	}

	@Test
	public void switchOnAndTimerSaved() throws Exception {
		// One switch, Lamp, with on and off times and Status 0.
		Intent intent = signIn(m_folder.getRoot(), PANEL, "[row PANEL1 Host SwitchInfo]\nPos = S32|0\nName = Lamp\n"
				+ "OnTime = HMA,5|07:00\nOffTime = HMA,5|22:00\nStatus = S32|0\n");
		final SettingSmartSwtichActivity screen = Robolectric.buildActivity(SettingSmartSwtichActivity.class,
				intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), SettingSmartSwtichActivity.class)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// The first page comes without a scroll.
		waitFor(() -> list.getAdapter().getCount() == 2);
		flip(screen, R.id.lv_list, 0);
		// Everything up to the last | is stripped, so S32|1 becomes 1.
		waitFor(() -> "1".equals(data(screen, 0).get("Status").replaceAll(".*\\|", "")));

		SettingSingleSwitchActivity single = open(screen, R.id.lv_list, 0, SettingSingleSwitchActivity.class);
		// Row 0 of the single switch is its name.
		answer(single, type(open(single, R.id.lv_setting_system, 0, SettingEditParaActivity.class), "Hall"));
		((ListView) single.findViewById(R.id.lv_setting_system)).performItemClick(null, 1, 1);
		// Row 1 opens a time dialog, where 6 and 45 on the pickers give 06:45.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.np_hour)).setValue(6);
		((NumberPicker) dialog.findViewById(R.id.np_minute)).setValue(45);
		dialog.findViewById(R.id.btn_ok).performClick();
		// btn_right saves the switch, and the test waits until that screen finishes.
		single.findViewById(R.id.btn_right).performClick();
		waitFor(() -> single.isFinishing());

		final SettingSmartSwtichActivity again = Robolectric.buildActivity(SettingSmartSwtichActivity.class, screen.getIntent()).setup().get();
		waitFor(() -> ((ListView) again.findViewById(R.id.lv_list)).getAdapter().getCount() == 2);
		HashMap<String, String> hm = data(again, 0);
		// The saved name comes back with a STR,4 prefix.
		assertEquals("STR,4|Hall", hm.get("Name"));
		// The on-time keeps its HMA,5 prefix with the picked 06:45.
		assertEquals("HMA,5|06:45", hm.get("OnTime"));
	}

	/**
	 * The switch list of a panel of type s64Type holding two rows: once both are shown, the switch
	 * of row s32Row is tapped and turns on.
	 */
	private SettingSmartSwtichActivity flipped(long s64Type, String strRows, final int s32Row) throws Exception {
		Intent intent = signIn(m_folder.getRoot(), s64Type, strRows);
		final SettingSmartSwtichActivity screen = Robolectric.buildActivity(SettingSmartSwtichActivity.class,
				intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), SettingSmartSwtichActivity.class)).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// Three entries for two rows, as one row gave two in the first test.
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Taps the on-screen child at the same index as the data row.
		Screens.tap(list.getChildAt(s32Row).findViewById(R.id.sbtn_switch));
		waitFor(() -> "1".equals(data(screen, s32Row).get("Status").replaceAll(".*\\|", "")));
		return screen;
	}

	@Test
	public void rowWithoutStatusKeepsTheNextRowsSwitch() throws Exception {
		// Row 0 has no Status at all, yet tapping row 1 must turn Lamp on, not the row above.
		SettingSmartSwtichActivity screen = flipped(PANEL, "[row PANEL1 Host SwitchInfo]\nPos = S32|0\nName = STR,4|Fan\n"
				+ "[row PANEL1 Host SwitchInfo]\nPos = S32|1\nName = STR,4|Lamp\nStatus = S32|0\n", 1);
		assertEquals("STR,4|Lamp", data(screen, 1).get("Name"));
	}

	@Test
	public void wifiPanelReplyLandsOnTheRowOfItsNum() throws Exception {
		// Num 4 is listed before Num 3, so the reply has to be placed by Num, not by arrival
		// order.
		SettingSmartSwtichActivity screen = flipped(WIFI_PANEL, "[row PANEL1 Host SwitchInfo]\nNum = S32|4\nPos = S32|4\nName = STR,4|Lamp\nStatus = S32|0\n"
				+ "[row PANEL1 Host SwitchInfo]\nNum = S32|3\nPos = S32|3\nName = STR,3|Fan\nStatus = S32|0\n", 0);
		// Row 0 (Num 4) was tapped, so row 1 (Num 3) keeps S32|0.
		assertEquals("S32|0", data(screen, 1).get("Status"));
	}
}

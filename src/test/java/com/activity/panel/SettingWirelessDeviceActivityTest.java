/*
 * Checks the screen that lists remote, switch and other device codes as nine-digit strings, opened
 * from the menu at an index chosen per test. Each test edits one row through the parameter editor,
 * then builds a second screen from the same intent to see whether the code was saved or refused.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Remotes, sensors and switches by code: the list read, one code changed and saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingWirelessDeviceActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Builds a new screen from the first screen's intent, so the values it shows are read back
	 * after the save.
	 */
	private static SettingWirelessDeviceActivity again(SettingWirelessDeviceActivity screen) {
		return Robolectric.buildActivity(SettingWirelessDeviceActivity.class, screen.getIntent()).setup().get();
	}

	@Test
	public void remoteCodeChangedOnMaxPanel() throws Exception {
		// The partition row comes first on a Max panel: the remotes are still row 1 of the resource rows.
		final SettingWirelessDeviceActivity screen = menu(m_folder.getRoot(), MAX_PANEL,
				"[row PANEL1 Host Remote]\nL = 111222233\n[row PANEL1 Host Remote]\nL = 000000000\n", 1, SettingWirelessDeviceActivity.class);
		// Row 1 is the second Remote row, and its label carries the ordinal 2 after two tabs.
		waitFor(() -> shows(screen, R.id.lv_list, 1, "000000000"));
		assertTrue(shows(screen, R.id.lv_list, 1, text(R.string.wireless_remote) + "\t\t2"));
		// The editor's result is handed back to the screen, which saves at once; no Save button is
		// pressed in these tests.
		SettingEditParaActivity editor = open(screen, R.id.lv_list, 1, SettingEditParaActivity.class);
		answer(screen, type(editor, "010020030"));
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));
		final SettingWirelessDeviceActivity reopened = again(screen);
		waitFor(() -> shows(reopened, R.id.lv_list, 1, "010020030"));
		// The first remote was not edited and still reads its seeded code after the second remote
		// was saved.
		assertTrue(shows(reopened, R.id.lv_list, 0, "111222233"));
	}

	@Test
	public void remoteCodeChangedBesideCardsAndZonesOfTheSamePos() throws Exception {
		// Rfid and Zone rows with Pos 0 sit beside the remote. Row 0 must still be the remote, and
		// its edit must be saved.
		final SettingWirelessDeviceActivity screen = menu(m_folder.getRoot(), PANEL, "[row PANEL1 Host Remote]\nL = 111222233\n"
				+ "[row PANEL1 Host Rfid]\nPos = S32|0\nCode = 1234567890\n[row PANEL1 Host Zone]\nPos = S32|0\nName = Front\n", 0, SettingWirelessDeviceActivity.class);
		waitFor(() -> shows(screen, R.id.lv_list, 0, "111222233"));
		answer(screen, type(open(screen, R.id.lv_list, 0, SettingEditParaActivity.class), "010020030"));
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));
		final SettingWirelessDeviceActivity reopened = again(screen);
		waitFor(() -> shows(reopened, R.id.lv_list, 0, "010020030"));
	}

	@Test
	public void switchCodeShiftedBothWays() throws Exception {
		final SettingWirelessDeviceActivity screen = menu(m_folder.getRoot(), PANEL,
				"[row PANEL1 Host Switch]\nL = 100088200\n", 2, SettingWirelessDeviceActivity.class);
		// The panel's middle digits 088 read as 088 + 112 = 200.
		waitFor(() -> shows(screen, R.id.lv_list, 0, "100200200"));
		// The only switch row is labelled with ordinal 1.
		assertTrue(shows(screen, R.id.lv_list, 0, text(R.string.wireless_switch) + "\t\t1"));
		// The typed middle digits 201 must be stored as 201 - 112 = 089, so that the reopened
		// screen adds 112 and reads 201 again.
		answer(screen, type(open(screen, R.id.lv_list, 0, SettingEditParaActivity.class), "100201200"));
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));
		final SettingWirelessDeviceActivity reopened = again(screen);
		waitFor(() -> shows(reopened, R.id.lv_list, 0, "100201200"));
	}

	@Test
	public void codeOutOfRangeRefused() throws Exception {
		final SettingWirelessDeviceActivity screen = menu(m_folder.getRoot(), PANEL,
				"[row PANEL1 Host Remote]\nL = 111222233\n", 0, SettingWirelessDeviceActivity.class);
		waitFor(() -> shows(screen, R.id.lv_list, 0, "111222233"));
		// 456 is past 255, so the code is refused and nothing is sent.
		answer(screen, type(open(screen, R.id.lv_list, 0, SettingEditParaActivity.class), "123456789"));
		// The format error toast is read at once, without a wait, and the reopened screen still
		// reads the seeded code.
		assertEquals(text(R.string.all_set_format_err), toast());
		final SettingWirelessDeviceActivity reopened = again(screen);
		waitFor(() -> shows(reopened, R.id.lv_list, 0, "111222233"));
	}
}

package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zendevel.MaApplication;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Wired network of a panel (GetNet/SetNet): the address changed and saved, a bad one refused. */
@RunWith(RobolectricTestRunner.class)
public class SettingNetWorkActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void addressSavedAndBadOneRefused() throws Exception {
		final SettingNetWorkActivity screen = menu(m_folder.getRoot(), PANEL, "[param PANEL1 Host Net]\nDhcp = BOL|F\nIp = IPA,15|192.168.1.5\n"
				+ "Mask = IPA,15|255.255.255.0\n", 7, SettingNetWorkActivity.class);
		// A tip row goes first for device type 1.
		final int s32Ip = 1 + (MaApplication.getDevType() == 1 ? 1 : 0);
		// The IP row is index 2 when the device type is 1, and index 1 otherwise.
		waitFor(() -> shows(screen, R.id.lv_setting_system, s32Ip, "192.168.1.5"));
		// 300 is above 255, so the editor stays open with the format-error toast.
		SettingEditParaActivity editor = type(open(screen, R.id.lv_setting_system, s32Ip, SettingEditParaActivity.class), "300.1.1.1");
		assertFalse(editor.isFinishing());
		assertEquals(text(R.string.all_set_format_err), toast());
		// The accepted address goes back to the screen as the editor's result, and btn_right then
		// sends it.
		answer(screen, type(editor, "192.168.1.9"));
		screen.findViewById(R.id.btn_right).performClick();
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));

		final SettingNetWorkActivity again = Robolectric.buildActivity(SettingNetWorkActivity.class, screen.getIntent()).setup().get();
		waitFor(() -> shows(again, R.id.lv_setting_system, s32Ip, "192.168.1.9"));
	}
}

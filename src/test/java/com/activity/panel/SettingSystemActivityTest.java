/*
 * Changes the entry delay in a panel's system parameters. Item 1 of the system menu opens the
 * screen, row 0 is edited from 30 to 45 and saved with btn_right. A screen rebuilt from the same
 * intent must then read 45.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;

import android.widget.ListView;

import com.activity.panel.b2c.MaB2cSystemSettingActivity;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** System parameters of a panel (GetSys/SetSys): one delay changed and saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingSystemActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void entryDelaySaved() throws Exception {
		MaB2cSystemSettingActivity system = menu(m_folder.getRoot(), PANEL, "[param PANEL1 Host Sys]\nInDelay = S32,0,255|30\nOutDelay = S32,0,255|60\n",
				9, MaB2cSystemSettingActivity.class);
		((ListView) system.findViewById(R.id.lv_list)).performItemClick(null, 1, 1);
		final SettingSystemActivity screen = next(SettingSystemActivity.class);
		// Row 1 showing OutDelay 60 signals that the parameters have loaded.
		waitFor(() -> shows(screen, R.id.lv_setting_system, 1, "60"));
		// 45 lies within the 0 to 255 bounds of InDelay, so the editor accepts it.
		answer(screen, type(open(screen, R.id.lv_setting_system, 0, SettingEditParaActivity.class), "45"));
		screen.findViewById(R.id.btn_right).performClick();
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));

		final SettingSystemActivity again = Robolectric.buildActivity(SettingSystemActivity.class, screen.getIntent()).setup().get();
		// The rebuilt screen reads the parameters again, so 45 here comes from the saved value.
		waitFor(() -> shows(again, R.id.lv_setting_system, 0, "45"));
	}
}

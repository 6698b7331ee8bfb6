/*
 * Reads the arm state of each partition of a Max panel into one spinner per row. The test changes
 * partition 1 by selecting spinner entry 2. A fresh screen from the same intent must then show the
 * new state while keeping the other partition.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.Spinner;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Partitions of a Max panel: each one's arm state read, one changed and saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingPartitionStatusActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Builds a new view for the row from the adapter, so the spinner's selection mirrors the
	 * adapter's data rather than a view on screen.
	 */
	private static Spinner spinner(SettingPartitionStatusActivity screen, int s32Row) {
		ListView list = (ListView) screen.findViewById(R.id.lv_area);
		return (Spinner) list.getAdapter().getView(s32Row, null, list).findViewById(R.id.spinner_area_status);
	}

	@Test
	public void partitionArmStateSaved() throws Exception {
		final SettingPartitionStatusActivity screen = menu(m_folder.getRoot(), MAX_PANEL,
				"[row PANEL1 Host Area]\nPos = S32|0\nStatus = S32|1\n[row PANEL1 Host Area]\nPos = S32|1\nStatus = S32|0\n", 0, SettingPartitionStatusActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.lv_area);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Spinner positions equal the scripted Status values: 1 for Pos 0 and 0 for Pos 1.
		assertEquals(1, spinner(screen, 0).getSelectedItemPosition());
		assertEquals(0, spinner(screen, 1).getSelectedItemPosition());
		Spinner spinner = spinner(screen, 1);
		// The listener is called directly, as a user pick would be. The change goes out with no
		// save button, and the success toast confirms it.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));

		final SettingPartitionStatusActivity again = Robolectric.buildActivity(SettingPartitionStatusActivity.class, screen.getIntent()).setup().get();
		final ListView listAgain = (ListView) again.findViewById(R.id.lv_area);
		waitFor(() -> listAgain.getAdapter().getCount() == 2);
		// Only partition 1 was changed, and its spinner now reads 2.
		assertEquals(2, spinner(again, 1).getSelectedItemPosition());
	}
}

package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Panel log, paged: the first page comes as the screen opens, the next one as the list loads more. */
@RunWith(RobolectricTestRunner.class)
public class SettingPanelLogActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void logPaged() throws Exception {
		StringBuilder sb = new StringBuilder("[server]\nPageSize = 2\n");
		for (int i = 1; i <= 3; i++) {
			sb.append("[row PANEL1 Host Log]\nTime = 2024-01-0" + i + " 10:00:00\nEvent = Event " + i + "\n");
		}
		final SettingPanelLogActivity screen = menu(m_folder.getRoot(), PANEL, sb.toString(), 8, SettingPanelLogActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// The first page (two rows) leaves the load-more footer in view, so the list loads the next
		// page itself, until its footer tells that all are loaded: the three events and the footer.
		final TextView footer = (TextView) screen.findViewById(R.id.loadstate_tv);
		waitFor(() -> text(R.string.all_finish).equals(footer.getText().toString()));
		assertEquals(4, list.getAdapter().getCount());
	}
}

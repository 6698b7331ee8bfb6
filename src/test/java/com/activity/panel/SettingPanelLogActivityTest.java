package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;

import android.widget.ListView;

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
		// page itself: the three events and the footer. The footer's text is not waited for: a
		// check posted before the last page came can still clear it.
		waitFor(() -> list.getAdapter().getCount() == 4);
	}
}

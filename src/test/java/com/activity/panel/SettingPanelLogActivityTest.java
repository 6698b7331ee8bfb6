package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;

import android.widget.ListView;

import com.tech.custom.PullableLoadMoreListView;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Panel log, paged: the first page comes as the screen opens, the next one on loading more. */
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
		// Two rows and the load-more footer.
		waitFor(() -> list.getAdapter().getCount() == 3);
		screen.onLoad((PullableLoadMoreListView) list);
		waitFor(() -> list.getAdapter().getCount() == 4);
	}
}

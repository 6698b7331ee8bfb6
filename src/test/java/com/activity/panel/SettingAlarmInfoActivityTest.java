/*
 * Drives the alarm-info path from the system menu down to one event's send-by settings, against a
 * scripted panel holding two event rows and four send-by flags. The test opens the event list and
 * waits for it to fill, then opens the first event. It turns the first send-by switch on and
 * saves. A fresh screen built from the same intent must then show the switch on when the panel is
 * read again.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.activity.panel.b2c.MaB2cSystemSettingActivity;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Alarm info: the events listed; how one is sent (GetSendby/SetSendby) changed and saved. */
@RunWith(RobolectricTestRunner.class)
public class SettingAlarmInfoActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Reads a row's switch state by asking the adapter to build that row's view anew and pulling
	 * the m_bIsChecked field by reflection. The answer therefore follows the adapter's data, not
	 * whatever view is on screen.
	 */
	private static boolean on(SettingSingleAlarmInfoActivity screen, int s32Row) {
		ListView list = (ListView) screen.findViewById(R.id.lv_setting_system);
		return ReflectionHelpers.getField(list.getAdapter().getView(s32Row, null, list).findViewById(R.id.sbtn_zone_bypass), "m_bIsChecked");
	}

	@Test
	public void sendByChangedAndSaved() throws Exception {
		// The script holds events 1130 and 1301, and send-by flags in which Cms is false. Item 3
		// of the system list then opens the alarm info.
		MaB2cSystemSettingActivity system = menu(m_folder.getRoot(), PANEL, "[row PANEL1 Host Events]\nL = 1130\n[row PANEL1 Host Events]\nL = 1301\n"
				+ "[param PANEL1 Host Sendby]\nCms = BOL|F\nTel = BOL|T\nSms = BOL|F\nPush = BOL|T\n", 9, MaB2cSystemSettingActivity.class);
		((ListView) system.findViewById(R.id.lv_list)).performItemClick(null, 3, 3);
		final SettingAlarmInfoActivity events = next(SettingAlarmInfoActivity.class);
		final ListView list = (ListView) events.findViewById(R.id.lv_list);
		// Three entries are awaited for two scripted events, so the list carries one entry beyond
		// the events.
		waitFor(() -> list.getAdapter().getCount() == 3);
		final SettingSingleAlarmInfoActivity sendBy = open(events, R.id.lv_list, 0, SettingSingleAlarmInfoActivity.class);
		// The first entry is event 1130, handed to the send-by screen as the CID extra.
		assertEquals("1130", sendBy.getIntent().getStringExtra("CID"));
		waitFor(() -> ((ListView) sendBy.findViewById(R.id.lv_setting_system)).getAdapter().getCount() == 4);
		// Row 0 starts unchecked, so after the flip and save it must read checked.
		assertEquals(false, on(sendBy, 0));
		flip(sendBy, R.id.lv_setting_system, 0);
		sendBy.findViewById(R.id.btn_right).performClick();
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));

		// A new activity from the same intent loads its rows again, so row 0 being on shows the
		// save came back rather than only the old screen's state.
		final SettingSingleAlarmInfoActivity again = Robolectric.buildActivity(SettingSingleAlarmInfoActivity.class, sendBy.getIntent()).setup().get();
		waitFor(() -> ((ListView) again.findViewById(R.id.lv_setting_system)).getAdapter().getCount() == 4);
		assertEquals(true, on(again, 0));
	}
}

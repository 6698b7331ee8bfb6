/*
 * Walks from the zone list into one zone's screen, where it renames zone 0 from Front to Back,
 * switches its type through the type list and saves. It then checks the list and a rebuilt list.
 * The seed holds two zone types, two voice types, zone 0 and a camera linked to that zone.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Zones: the list read, one zone's name and type changed and saved, its linked camera shown. */
@RunWith(RobolectricTestRunner.class)
public class SettingZoneAreaActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void zoneNameAndTypeSaved() throws Exception {
		final SettingZoneAreaActivity zones = menu(m_folder.getRoot(), PANEL, "[row PANEL1 Host ZoneType]\nL = DLY\n[row PANEL1 Host ZoneType]\nL = INST\n"
				+ "[row PANEL1 Host VoiceType]\nL = CONT\n[row PANEL1 Host VoiceType]\nL = MUTE\n"
				+ "[row PANEL1 Host Zone]\nPos = S32|0\nName = Front\nType = TYP,DLY|0\nVoice = TYP,MUTE|1\nBell = BOL|T\n"
				+ "[param PANEL1 Pat RelateIpc Zone=0]\nIpcId = CAM2\nChannel = S32|1\n", 3, SettingZoneAreaActivity.class);
		waitFor(() -> shows(zones, R.id.lv_list, 0, "Front"));
		final SettingSingleZoneAreaActivity zone = open(zones, R.id.lv_list, 0, SettingSingleZoneAreaActivity.class);
		// The linked camera row reads CAM2-CH2 for a stored Channel of 1, one higher than the
		// stored number.
		waitFor(() -> shows(zone, R.id.lv_setting_system, 4, "CAM2-CH2"));
		// Type DLY shows as Delay, and voice MUTE shows as Silent.
		assertTrue(shows(zone, R.id.lv_setting_system, 1, "Delay"));
		assertTrue(shows(zone, R.id.lv_setting_system, 2, "Silent"));

		answer(zone, type(open(zone, R.id.lv_setting_system, 0, SettingEditParaActivity.class), "Back"));
		SimpleListActivity types = open(zone, R.id.lv_setting_system, 1, SimpleListActivity.class);
		ListView list = (ListView) types.findViewById(R.id.lv_setting_system);
		// The type list has one entry for each seeded ZoneType row, so two here.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		// Entry 1 is the second seeded type, INST, which the saved zone later shows as Instant.
		answer(zone, types);
		zone.findViewById(R.id.btn_right).performClick();
		// The zone screen finishes after Save, and its result is passed back to the list, which
		// then shows the new name.
		waitFor(() -> zone.isFinishing());
		answer(zones, zone);
		assertTrue(shows(zones, R.id.lv_list, 0, "Back"));

		final SettingZoneAreaActivity again = Robolectric.buildActivity(SettingZoneAreaActivity.class, zones.getIntent()).setup().get();
		waitFor(() -> shows(again, R.id.lv_list, 0, "Back"));
		final SettingSingleZoneAreaActivity saved = open(again, R.id.lv_list, 0, SettingSingleZoneAreaActivity.class);
		assertTrue(shows(saved, R.id.lv_setting_system, 1, "Instant"));
	}
}

/*
 * Checks the panel settings menu: how many rows it shows for each device type, and which screen
 * and extras each tapped row starts. The menu is reached either through the panel home's settings
 * icon or built directly by menu with a device id and type in its intent. click taps a row and
 * returns the intent the app started next.
 */
package com.activity.panel.b2c;

import static com.activity.panel.b2c.PanelTestWorld.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.activity.panel.SettingFskWirelessConfigActivity;
import com.activity.panel.SettingPartitionStatusActivity;
import com.activity.panel.SettingRfidActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The panel settings menu and its system menu: rows by panel kind, each opening its screen. */
@RunWith(RobolectricTestRunner.class)
public class MaB2cIndexSettingActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Returns the next activity intent the application recorded. A row that starts nothing gives
	 * null, and a later getComponent call on it fails.
	 */
	private static Intent click(ListView list, int s32Position) {
		list.performItemClick(null, s32Position, s32Position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Builds the menu directly, with only IT_DEV_ID and IT_DEV_TYPE in its intent and no sign-in.
	 */
	private static ListView menu(long s64DevType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaB2cIndexSettingActivity.class);
		intent.putExtra("IT_DEV_ID", "PANEL001");
		intent.putExtra("IT_DEV_TYPE", s64DevType);
		return (ListView) Robolectric.buildActivity(MaB2cIndexSettingActivity.class, intent).setup().get().findViewById(R.id.lv_module);
	}

	@Test
	public void panelHomeSettingsRowsOpenTheirScreens() throws Exception {
		PanelTestWorld.signIn(m_folder.getRoot(), "", "PANEL001,Home panel,1610613248,1").findViewById(R.id.tv_burglar_arm).performClick();
		next(MaB2cIndexNewActivity.class).findViewById(R.id.iv_setting).performClick();
		ListView list = (ListView) next(MaB2cIndexSettingActivity.class).findViewById(R.id.lv_module);
		// The device type seeded at sign-in gives eleven rows. Row 5 opens the doorbell screen,
		// and row 2 opens the wireless device screen with TYPE 2.
		assertEquals(11, list.getAdapter().getCount());
		Intent intent = click(list, 5);
		assertEquals(MaDoorbellSettingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("PANEL001", intent.getStringExtra("IT_DEV_ID"));
		intent = click(list, 2);
		assertEquals(SettingWirelessDeviceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("TYPE", -1));

		// Row 10 leads to the system submenu, built here from the intent it started. Its row 2
		// opens the card screen for the same panel.
		intent = click(list, 10);
		ListView system = (ListView) Robolectric.buildActivity(MaB2cSystemSettingActivity.class, intent).setup().get().findViewById(R.id.lv_list);
		assertEquals(4, system.getAdapter().getCount());
		intent = click(system, 2);
		assertEquals(SettingRfidActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("PANEL001", intent.getStringExtra("IT_DEV_ID"));
	}

	@Test
	public void wifiAndMaxPanelsGetTheirOwnRows() {
		// The type the test calls Wi-Fi gives six rows, with the FSK wireless config at the top.
		// The type it calls Max gives eleven rows, with partition status first and sensors at row
		// 2.
		ListView wifi = menu(0x62000000L);
		assertEquals(6, wifi.getAdapter().getCount());
		assertEquals(SettingFskWirelessConfigActivity.class.getName(), click(wifi, 0).getComponent().getClassName());
		ListView max = menu(0x63000000L);
		assertEquals(11, max.getAdapter().getCount());
		assertEquals(SettingPartitionStatusActivity.class.getName(), click(max, 0).getComponent().getClassName());
		assertEquals(MaB2cSensorExActivity.class.getName(), click(max, 2).getComponent().getClassName());
	}
}

/*
 * Covers the wireless devices of a Wi-Fi panel against a scripted panel that, in every test, holds
 * device 1 from DEVICE. Learning starts from the loading icon and is answered by the FskStudy
 * parameters. The tests check several things: the list grows by the learnt code and type; a long
 * click plus confirm deletes a device; a reopened screen still lists learnt devices; deleting a
 * device leaves switches of the same Num; a pending study status times out; and a device's detail
 * screen shows battery, tamper, status and the linked camera.
 */
package com.activity.panel;

import static com.activity.panel.PanelSettingWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.activity.panel.b2c.MaBindDevActivity;
import com.zendevel.R;
import com.zendevel.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Wireless devices of a Wi-Fi panel: learn, list, delete; one device's status and camera. */
@RunWith(RobolectricTestRunner.class)
public class SettingFskWirelessConfigActivityTest {

	/**
	 * One device row: Num 1, code 00112233, type 2. Bat 36 shows as 3.6 on the status screen, and
	 * Status 2 picks entry 2 of FskDevStatusType.
	 */
	private static final String DEVICE = "[row PANEL1 Host WlsList]\nNum = S32|1\nCode = 00112233\nType = S32|2\nBat = 36\nTamp = BOL|T\nStatus = S32|2\n";

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void learnListAndDelete() throws Exception {
		SettingFskWirelessConfigActivity screen = menu(m_folder.getRoot(), WIFI_PANEL, DEVICE
				+ "[param PANEL1 Host FskStudy]\nStatus = S32|0\nType = S32|3\nNum = S32|2\nCode = 44556677\n", 0, SettingFskWirelessConfigActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// Two entries for one device: the header row plus device 1.
		waitFor(() -> list.getAdapter().getCount() == 2);
		screen.findViewById(R.id.iv_loading).performClick();
		// Study status 0 lets the learn succeed. The list then holds the header, device 1 and the
		// learnt device at index 2.
		waitFor(() -> list.getAdapter().getCount() == 3 && text(R.string.all_ctrl_success).equals(toast()));
		assertTrue(shows(screen, R.id.lv_list, 2, "44556677"));
		// The study's Type 3 is shown through entry 3 of the FskWirelessDevType array.
		assertTrue(shows(screen, R.id.lv_list, 2, screen.getResources().getStringArray(R.array.FskWirelessDevType)[3]));

		// Position 1 is device 1. After the confirm, only the header and the learnt device remain,
		// and the learnt one moves up to index 1.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		dialogButton(R.string.all_sure);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(shows(screen, R.id.lv_list, 1, "44556677"));
	}

	@Test
	public void aLearntDeviceIsListedWhenTheScreenOpensAgain() throws Exception {
		// Here the panel already holds devices 1 and 2, and the study answers with Num 4 and code
		// 3A3B3C3D.
		ListView menu = settings(m_folder.getRoot(), WIFI_PANEL, DEVICE + "[row PANEL1 Host WlsList]\nNum = S32|2\nCode = 44556677\nType = S32|3\n"
				+ "[param PANEL1 Host FskStudy]\nStatus = S32|0\nType = S32|1\nNum = S32|4\nCode = 3A3B3C3D\n");
		Screens.tap(menu.getChildAt(0));
		SettingFskWirelessConfigActivity screen = next(SettingFskWirelessConfigActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		// Header plus the two scripted devices.
		waitFor(() -> list.getAdapter().getCount() == 3);
		Screens.tap(screen.findViewById(R.id.iv_loading));
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));
		// btn_sure closes the screen once the learn has succeeded.
		Screens.tap(screen.findViewById(R.id.btn_sure));
		assertTrue(screen.isFinishing());

		Screens.tap(menu.getChildAt(0));
		SettingFskWirelessConfigActivity again = next(SettingFskWirelessConfigActivity.class);
		final ListView listAgain = (ListView) again.findViewById(R.id.lv_list);
		// Reopening from the same menu row lists four entries, with the learnt device last at
		// index 3.
		waitFor(() -> listAgain.getAdapter().getCount() == 4);
		assertTrue(shows(again, R.id.lv_list, 3, "3A3B3C3D"));
		// The list the first screen reloaded after the learn (answered before this one) held the
		// new device once.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void deleteLeavesTheSmartSwitchOfTheSameNum() throws Exception {
		// Devices 1 and 2 share their Num values with switch rows 1 and 2.
		SettingFskWirelessConfigActivity screen = menu(m_folder.getRoot(), WIFI_PANEL, DEVICE
				+ "[row PANEL1 Host WlsList]\nNum = S32|2\nCode = 44556677\nType = S32|3\n"
				+ "[row PANEL1 Host SwitchInfo]\nNum = S32|1\nStatus = S32|0\n[row PANEL1 Host SwitchInfo]\nNum = S32|2\nStatus = S32|0\n", 0, SettingFskWirelessConfigActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Wireless device 2 (below the header and device 1) deleted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		dialogButton(R.string.all_sure);
		waitFor(() -> text(R.string.all_ctrl_success).equals(toast()));
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The switches, as the panel home's switch button opens them: both are still there.
		final ListView switches = (ListView) Robolectric.buildActivity(SettingSmartSwtichActivity.class,
				new Intent(screen.getIntent()).setClass(screen, SettingSmartSwtichActivity.class)).setup().get().findViewById(R.id.lv_list);
		waitFor(() -> switches.getAdapter().getCount() == 3);
	}

	@Test
	public void learningTimesOut() throws Exception {
		// Study status 1 keeps the learn from completing, so the screen ends with the
		// network-timeout toast.
		SettingFskWirelessConfigActivity screen = menu(m_folder.getRoot(), WIFI_PANEL, DEVICE
				+ "[param PANEL1 Host FskStudy]\nStatus = S32|1\n", 0, SettingFskWirelessConfigActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		screen.findViewById(R.id.iv_loading).performClick();
		waitFor(() -> text(R.string.all_network_timeout).equals(toast()));
		// The failed learn leaves the list at its two entries.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void deviceStatusAndCamera() throws Exception {
		// Camera CAM1, channel 0, is linked to zone 0 through RelateIpc.
		SettingFskWirelessConfigActivity screen = menu(m_folder.getRoot(), WIFI_PANEL, DEVICE
				+ "[param PANEL1 Pat RelateIpc Zone=0]\nIpcId = CAM1\nChannel = S32|0\n", 0, SettingFskWirelessConfigActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.lv_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		final SettingFskSingleStatusActivity status = next(SettingFskSingleStatusActivity.class);
		// Channel 0 is shown one-based as CAM1-CH1 in row 4. Waiting on it covers the camera reply
		// arriving after the device rows.
		waitFor(() -> shows(status, R.id.lv_setting_system, 4, "CAM1-CH1"));
		assertTrue(shows(status, R.id.lv_setting_system, 1, "3.6"));
		assertTrue(shows(status, R.id.lv_setting_system, 2, text(R.string.setting_tamper_on)));
		assertTrue(shows(status, R.id.lv_setting_system, 3, status.getResources().getStringArray(R.array.FskDevStatusType)[2]));

		((ListView) status.findViewById(R.id.lv_setting_system)).performItemClick(null, 4, 4);
		// Tapping the camera row starts the bind screen for a result, carrying the camera id and
		// channel.
		Intent intent = shadowOf(status).getNextStartedActivityForResult().intent;
		assertEquals(MaBindDevActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("CAM1", intent.getStringExtra("BIND_DEV_ID"));
		// The channel is passed one-based as well: 0 from the panel arrives as 1.
		assertEquals(1, intent.getIntExtra("BIND_DEV_CH", -1));
	}
}

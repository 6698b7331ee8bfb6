/*
 * Checks that each My Home and My Shop tile on the main screen opens the screen for the account's
 * matching device, passed in IT_HMDATA. Without such a device a tile opens add-device, and without
 * a login it opens the login screen. start, next, open and the TYPE_ constants come from
 * HomeDevWorld. Device ids start with H for home tiles, whose last field is 0, and with S for shop
 * tiles, whose last field is 1.
 */
package com.quarevex;

import static com.activity.defense.HomeDevWorld.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.activity.defense.MaAddDevActivity;
import com.activity.defense.MaLoginActivity;
import com.activity.defense.MaMainActivity;
import com.activity.defense.MaPassengerFlowStatisticsActivity;
import com.activity.defense.MaSmartAccessActivity;
import com.activity.defense.MaSmartGatewayActivity;
import com.activity.defense.MaSmartRemoteActivity;
import com.activity.defense.MaSmsMessageActivity;
import com.activity.defense.MaVideoActivity;
import com.activity.panel.b2c.MaB2cIndexNewActivity;
import com.zendevel.R;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The My Home and My Shop tiles: each opens the screen of the account's matching device. */
@RunWith(RobolectricTestRunner.class)
public class MyHomeFragmentTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Clicks the tile, takes the next requested intent and checks its target class, and, when a
	 * device id is given, the DevId in its IT_HMDATA map.
	 */
	private static void tile(MaMainActivity main, int s32Id, Class<?> cls, String strDevId) {
		main.findViewById(s32Id).performClick();
		Intent intent = next();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		if (strDevId != null) {
			// The extra must be a HashMap or the cast throws.
			assertEquals(strDevId, ((HashMap<?, ?>) intent.getSerializableExtra("IT_HMDATA")).get("DevId"));
		}
	}

	@Test
	public void tilesOpenTheMatchingDevices() throws Exception {
		MaMainActivity main = start(m_tmp, true, "", "HP," + TYPE_PANEL + ",0", "HV," + TYPE_IPC + ",0",
				"HA," + TYPE_ACCESS + ",0", "HR," + TYPE_REMOTE + ",0", "HG," + TYPE_GATEWAY + ",0",
				"SP," + TYPE_PANEL + ",1", "SV," + TYPE_IPC + ",1", "SA," + TYPE_ACCESS + ",1");
		tile(main, R.id.tv_burglar_arm, MaB2cIndexNewActivity.class, "HP");
		tile(main, R.id.tv_video_monitoring, MaVideoActivity.class, "HV");
		tile(main, R.id.tv_door_lock, MaSmartAccessActivity.class, "HA");
		tile(main, R.id.tv_family_control, MaSmartRemoteActivity.class, "HR");
		tile(main, R.id.tv_household_cleaning, MaSmartGatewayActivity.class, "HG");
		// The SMS tile opens a screen with no device, so no id is checked.
		tile(main, R.id.tv_sms, MaSmsMessageActivity.class, null);
		tile(main, R.id.tv_arm, MaB2cIndexNewActivity.class, "SP");
		tile(main, R.id.tv_camera, MaVideoActivity.class, "SV");
		tile(main, R.id.tv_control, MaSmartAccessActivity.class, "SA");
		// Statistics is opened and started so its shown notice can be checked.
		main.findViewById(R.id.tv_statistics).performClick();
		MaPassengerFlowStatisticsActivity stat = open(MaPassengerFlowStatisticsActivity.class);
		// The world holds no flow statistics, so the no-data notice shows.
		assertEquals(stat.getString(R.string.passenger_flow_no_data), ((TextView) stat.findViewById(R.id.tv_notice)).getText().toString());
	}

	@Test
	public void noSuchDeviceOpensAddDeviceAndNoLoginOpensLogin() throws Exception {
		// A shop panel is no home panel.
		MaMainActivity main = start(m_tmp, true, "", "SP," + TYPE_PANEL + ",1");
		// With only a shop panel, the home panel tile opens add-device.
		tile(main, R.id.tv_burglar_arm, MaAddDevActivity.class, null);
		tile(main, R.id.tv_household_cleaning, MaAddDevActivity.class, null);
		// Started with false as the second argument, where the tiles below open the login screen
		// instead.
		main = start(m_tmp, false, "", "HP," + TYPE_PANEL + ",0");
		tile(main, R.id.tv_burglar_arm, MaLoginActivity.class, null);
		tile(main, R.id.tv_statistics, MaLoginActivity.class, null);
	}
}

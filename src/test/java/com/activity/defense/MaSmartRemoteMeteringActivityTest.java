/*
 * Checks that the metering button on the hub's remote screen starts the metering activity with the
 * hub's ID "HUB" and the metering endpoint's ID "ME" as intent extras.
 */
package com.activity.defense;

import static org.junit.Assert.assertEquals;

import com.zendevel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaSmartRemoteMeteringActivityTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void opensFromRemoteScreenForMeteringEndpoint() throws Exception {
		SmartRemoteHub.world(m_folder);
		MaSmartRemoteMeteringActivity metering = SmartRemoteHub.open(SmartRemoteHub.remoteScreen(), R.id.ibtn_calculate,
				MaSmartRemoteMeteringActivity.class);
		// The two extras are read from the intent the activity was started with, not from any
		// screen content.
		assertEquals("HUB", metering.getIntent().getStringExtra("IT_DEV_ID"));
		assertEquals("ME", metering.getIntent().getStringExtra("SUB_DEV_ID"));
	}
}

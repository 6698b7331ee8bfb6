/*
 * Walks from the main screen's running entry to the band screen, then from the band screen's
 * remote camera entry to the camera screen, and checks that the camera screen has its take-photo
 * view.
 */
package com.activity.defense;

import static com.activity.defense.LiveHealthRun.*;
import static org.junit.Assert.assertTrue;

import com.zendevel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 10: the remote camera opens from the band screen, with or without a watch. */
@RunWith(RobolectricTestRunner.class)
public class MaRemoteCameraActivityTest {

	@Test
	public void opensFromBandScreen() throws Exception {
		MaBleDeviceActivity band = open(startMain().get(), R.id.tv_running, MaBleDeviceActivity.class).get();
		ActivityController<MaRemoteCameraActivity> camera = open(band, R.id.tv_remote_camera, MaRemoteCameraActivity.class);
		assertTrue(camera.get().findViewById(R.id.iv_take_photo) != null);
		// Pausing and stopping takes the camera screen out of the foreground before the test ends.
		camera.pause().stop();
	}
}

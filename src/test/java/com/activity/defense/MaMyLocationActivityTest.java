/*
 * Feeds simulated network positions to My Car's real-time position screen through Robolectric's
 * location-manager shadow, then reads the Baidu map's state. The test reaches the screen from the
 * main screen and waits two seconds with no position set, expecting an empty map. The first fix
 * must move the location layer, add a single marker and centre the camera there at zoom 19. A
 * second fix must move only the location layer, keeping the one marker and the old camera target.
 */
package com.activity.defense;

import static com.activity.defense.HomeDevWorld.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zendevel.R;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My Car, real-time position: the phone's position on the map; the camera and marker follow the first fix only. */
@RunWith(RobolectricTestRunner.class)
public class MaMyLocationActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Enables the network provider and sets its last known location to the given point; the screen
	 * sees it only after the caller advances the main looper.
	 */
	private static void fix(double dLat, double dLng) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(dLat);
		location.setLongitude(dLng);
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	@Test
	public void phonesPositionShownAndFirstFixPlacesTheMarker() throws Exception {
		MaMainActivity main = start(m_tmp, true, "");
		main.findViewById(R.id.ll_my_car).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.tv_real_time_dynamic).performClick();
		MaMyLocationActivity act = open(MaMyLocationActivity.class);
		BaiduMap map = ((MapView) act.findViewById(R.id.mapView)).getMap();
		// No position known yet: nothing on the map.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, map.getOverlays().size());
		fix(22.5, 113.9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The location layer takes the first fix; 1e-9 is the tolerance for the double comparison.
		assertEquals(22.5, map.getMyLocationData().latitude, 1e-9);
		assertEquals(1, map.getOverlays().size());
		assertEquals(new LatLng(22.5, 113.9), ((MarkerOptions) map.getOverlays().get(0)).getPosition());
		assertEquals(new LatLng(22.5, 113.9), map.getMapStatus().target);
		// Zoom 19 is the level set for the first fix.
		assertEquals(19f, map.getMapStatus().zoom, 0);
		// A later fix moves the location layer only.
		fix(22.6, 114.0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(22.6, map.getMyLocationData().latitude, 1e-9);
		// Still one overlay: the later fix adds no second marker.
		assertEquals(1, map.getOverlays().size());
		// The camera target stays at the first fix, although the location layer has moved to 22.6.
		assertEquals(new LatLng(22.5, 113.9), map.getMapStatus().target);
	}
}

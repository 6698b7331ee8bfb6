/*
 * Checks the Baidu map history screen, built directly from an intent whose IT_HMDATA map names
 * device C1. The world holds three positions timed against the current clock. Two fall within the
 * last day and one two days back, so only the first two should be drawn. The test reads the marker
 * and polyline overlays and the map centre, then checks that the screen closes without a device.
 */
package com.activity.defense;

import static com.activity.defense.HomeDevWorld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.zendevel.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Baidu history screen: started with a device's IT_HMDATA, it draws the last day's track. */
@RunWith(RobolectricTestRunner.class)
public class MaHistoryPosActivityTest {
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void lastDaysTrackDrawnAndNoDeviceCloses() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long s64Now = System.currentTimeMillis();
		// Positions are two hours, one hour and two days before now; 2 * 86400000L is two days in
		// milliseconds, made a long to match s64Now.
		start(m_tmp, true, "[pos C1]\nlng = 113.90\nlat = 22.50\ndt = " + sdf.format(new Date(s64Now - 7200000))
				+ "\n[pos C1]\nlng = 113.95\nlat = 22.55\ndt = " + sdf.format(new Date(s64Now - 3600000))
				+ "\n[pos C1]\nlng = 114.00\nlat = 22.60\ndt = " + sdf.format(new Date(s64Now - 2 * 86400000L)) + "\n",
				"C1,268435456,0");
		HashMap<String, Object> hmData = new HashMap<String, Object>();
		hmData.put("DevId", "C1");
		hmData.put("DevAlias", "Car");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaHistoryPosActivity.class).putExtra("IT_HMDATA", hmData);
		MaHistoryPosActivity act = Robolectric.buildActivity(MaHistoryPosActivity.class, intent).setup().get();
		final BaiduMap map = ((MapView) act.findViewById(R.id.mapView)).getMap();
		// Overlays arrive after an asynchronous query, and two of them means the marker and the
		// track.
		waitFor(() -> map.getOverlays().size() == 2);
		// The platform answers newest first: the map centres on the car's last position.
		LatLng latLngFirst = new LatLng(22.55, 113.95);
		// Overlay 0 is the marker, on the newest position, and overlay 1 is the track from newest
		// to oldest.
		assertEquals(latLngFirst, ((MarkerOptions) map.getOverlays().get(0)).getPosition());
		assertEquals(Arrays.asList(latLngFirst, new LatLng(22.50, 113.90)), ((PolylineOptions) map.getOverlays().get(1)).getPoints());
		assertEquals(latLngFirst, map.getMapStatus().target);
		// Without a device the screen closes at once.
		assertTrue(Robolectric.buildActivity(MaHistoryPosActivity.class).create().get().isFinishing());
	}
}

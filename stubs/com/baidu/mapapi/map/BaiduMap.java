/*
 * Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map), which no registry serves.
 * It draws nothing; it keeps what the code puts on the map (overlays, camera, "my location" data)
 * so that a run can read it back: getOverlays(), getMapStatus(), getMyLocationData().
 * Coordinates are kept as given, with no datum conversion.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	private static final float MAX_ZOOM_LEVEL = 21f;
	private static final float MIN_ZOOM_LEVEL = 4f;
	/** Side of one map tile in pixels: at zoom z the world is 256 * 2^z pixels wide. */
	private static final int TILE_SIZE = 256;

	private final MapView m_mapView;
	private final List<OverlayOptions> m_listOverlays = new ArrayList<OverlayOptions>();
	private MapStatus m_mapStatus = new MapStatus(new LatLng(0, 0), MIN_ZOOM_LEVEL);
	private MyLocationData m_myLocationData;
	private boolean m_bMyLocationEnabled = false;

	BaiduMap(MapView mapView) {
		m_mapView = mapView;
	}

	/** Puts a marker or a line on the map; it stays until clear() or until the map is destroyed. */
	public void addOverlay(OverlayOptions options) {
		if (options == null) {
			throw new IllegalArgumentException("overlay options can not be null");
		}
		m_listOverlays.add(options);
	}

	/** Takes every marker and line off the map. */
	public void clear() {
		m_listOverlays.clear();
	}

	/** Moves the camera; the stand-in has no animation, so the change is immediate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		LatLng target = m_mapStatus.target;
		float fZoom = m_mapStatus.zoom;
		if (update.m_bounds != null) {
			target = update.m_bounds.getCenter();
			fZoom = fitZoom(update.m_bounds, fZoom);
		}
		if (update.m_target != null) {
			target = update.m_target;
		}
		if (!Float.isNaN(update.m_fZoom)) {
			fZoom = update.m_fZoom;
		}
		fZoom = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, fZoom));
		m_mapStatus = new MapStatus(target, fZoom);
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM_LEVEL;
	}

	public void setMyLocationData(MyLocationData data) {
		m_myLocationData = data;
	}

	public void setMyLocationEnabled(boolean bEnabled) {
		m_bMyLocationEnabled = bEnabled;
	}

	/* Read-back for runs and tests. */

	public List<OverlayOptions> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<OverlayOptions>(m_listOverlays));
	}

	public MapStatus getMapStatus() {
		return m_mapStatus;
	}

	public MyLocationData getMyLocationData() {
		return m_myLocationData;
	}

	public boolean isMyLocationEnabled() {
		return m_bMyLocationEnabled;
	}

	/**
	 * The largest zoom at which the box fits the map view (Web Mercator). A box of one point has
	 * no size, so the zoom stays as it was.
	 */
	private float fitZoom(LatLngBounds bounds, float fCurrentZoom) {
		double dLngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
		double dLatSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
		if (dLngSpan <= 0 && dLatSpan <= 0) {
			return fCurrentZoom;
		}
		int s32Width = m_mapView.getWidth() > 0 ? m_mapView.getWidth() : TILE_SIZE;
		int s32Height = m_mapView.getHeight() > 0 ? m_mapView.getHeight() : TILE_SIZE;
		double dZoom = MAX_ZOOM_LEVEL;
		if (dLngSpan > 0) {
			dZoom = Math.min(dZoom, log2(s32Width / (TILE_SIZE * dLngSpan)));
		}
		if (dLatSpan > 0) {
			dZoom = Math.min(dZoom, log2(s32Height / (TILE_SIZE * dLatSpan)));
		}
		return (float) dZoom;
	}

	/** Latitude as a fraction of the Mercator world height. */
	private static double mercatorY(double dLatitude) {
		double dLat = Math.max(-85.0511, Math.min(85.0511, dLatitude));
		double dRad = Math.toRadians(dLat);
		return Math.log(Math.tan(Math.PI / 4 + dRad / 2)) / (2 * Math.PI);
	}

	private static double log2(double d) {
		return Math.log(d) / Math.log(2);
	}
}

/*
 * Stand-in for Play services' GoogleMap (com.google.android.gms.maps), served only as an AAR that
 * needs the Play services app. It draws nothing; it keeps what the code puts on the map (markers,
 * lines, camera, my-location layer, controls) so that a run can read it back: getMarkers(),
 * getPolylines(), getCameraPosition(), isMyLocationEnabled(), getUiSettings().
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
	private static final float MIN_ZOOM_LEVEL = 2f;
	private static final float MAX_ZOOM_LEVEL = 21f;

	public interface OnMarkerClickListener {
		/** True when the listener handled the click, false for the map's default behaviour. */
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> m_listMarkers = new ArrayList<Marker>();
	private final List<Polyline> m_listPolylines = new ArrayList<Polyline>();
	private final UiSettings m_uiSettings = new UiSettings();
	private CameraPosition m_cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM_LEVEL);
	private boolean m_bMyLocationEnabled = false;
	private OnMarkerClickListener m_onMarkerClickListener;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		m_listMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		m_listPolylines.add(polyline);
		return polyline;
	}

	/** Takes every marker and line off the map. */
	public void clear() {
		m_listMarkers.clear();
		m_listPolylines.clear();
	}

	public void moveCamera(CameraUpdate update) {
		if (update == null) {
			throw new NullPointerException("CameraUpdate must not be null");
		}
		LatLng target = update.m_target != null ? update.m_target : m_cameraPosition.target;
		float fZoom = Float.isNaN(update.m_fZoom) ? m_cameraPosition.zoom : update.m_fZoom;
		fZoom = Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, fZoom));
		m_cameraPosition = new CameraPosition(target, fZoom);
	}

	public UiSettings getUiSettings() {
		return m_uiSettings;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		m_onMarkerClickListener = listener;
	}

	public void setMyLocationEnabled(boolean bEnabled) {
		m_bMyLocationEnabled = bEnabled;
	}

	/* Read-back for runs and tests. */

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(m_listMarkers));
	}

	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<Polyline>(m_listPolylines));
	}

	public CameraPosition getCameraPosition() {
		return m_cameraPosition;
	}

	public boolean isMyLocationEnabled() {
		return m_bMyLocationEnabled;
	}

	/**
	 * A tap on a marker: the listener decides first; by default the camera centres on the marker.
	 */
	public boolean clickMarker(Marker marker) {
		if (m_onMarkerClickListener != null && m_onMarkerClickListener.onMarkerClick(marker)) {
			return true;
		}
		m_cameraPosition = new CameraPosition(marker.getPosition(), m_cameraPosition.zoom);
		return false;
	}
}

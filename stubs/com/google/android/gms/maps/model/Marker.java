/*
 * Stand-in for Play services' Marker (com.google.android.gms.maps.model), served only as an AAR
 * that needs the Play services app: a marker that GoogleMap.addMarker put on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	private final LatLng m_position;
	private final String m_strTitle;

	public Marker(MarkerOptions options) {
		m_position = options.getPosition();
		m_strTitle = options.getTitle();
	}

	public LatLng getPosition() {
		return m_position;
	}

	public String getTitle() {
		return m_strTitle;
	}
}

/*
 * Stand-in for Play services' MarkerOptions (com.google.android.gms.maps.model), served only as
 * an AAR that needs the Play services app: a marker's position and title.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	private LatLng m_position;
	private String m_strTitle;

	public MarkerOptions position(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		m_position = position;
		return this;
	}

	public MarkerOptions title(String strTitle) {
		m_strTitle = strTitle;
		return this;
	}

	public LatLng getPosition() {
		return m_position;
	}

	public String getTitle() {
		return m_strTitle;
	}
}

/*
 * Stand-in for Play services' Polyline (com.google.android.gms.maps.model), served only as an AAR
 * that needs the Play services app: a line that GoogleMap.addPolyline put on the map.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {
	private final List<LatLng> m_listPoints;
	private final float m_fWidth;
	private final int m_s32Color;

	public Polyline(PolylineOptions options) {
		m_listPoints = new ArrayList<LatLng>(options.getPoints());
		m_fWidth = options.getWidth();
		m_s32Color = options.getColor();
	}

	public List<LatLng> getPoints() {
		return Collections.unmodifiableList(m_listPoints);
	}

	public float getWidth() {
		return m_fWidth;
	}

	public int getColor() {
		return m_s32Color;
	}
}

/*
 * Stand-in for Play services' PolylineOptions (com.google.android.gms.maps.model), served only as
 * an AAR that needs the Play services app: a line through points, its width (pixels) and ARGB
 * colour.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
	private final List<LatLng> m_listPoints = new ArrayList<LatLng>();
	private float m_fWidth = 10f;
	private int m_s32Color = 0xFF000000;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			m_listPoints.add(point);
		}
		return this;
	}

	public PolylineOptions width(float fWidth) {
		m_fWidth = fWidth;
		return this;
	}

	public PolylineOptions color(int s32Color) {
		m_s32Color = s32Color;
		return this;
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

/*
 * Stand-in for the Baidu map SDK's PolylineOptions (com.baidu.mapapi.map), which no registry
 * serves: a line through points, with its width (pixels) and ARGB colour.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> m_listPoints = new ArrayList<LatLng>();
	private int m_s32Width = 5;
	private int m_s32Color = 0xFF000000;

	public PolylineOptions width(int s32Width) {
		if (s32Width > 0) {
			m_s32Width = s32Width;
		}
		return this;
	}

	public PolylineOptions color(int s32Color) {
		m_s32Color = s32Color;
		return this;
	}

	/**
	 * The points are copied: later changes to the caller's list do not move the line. Fewer than
	 * two points draw nothing.
	 */
	public PolylineOptions points(List<LatLng> listPoints) {
		if (listPoints == null) {
			throw new IllegalArgumentException("points list can not be null");
		}
		m_listPoints = new ArrayList<LatLng>(listPoints);
		return this;
	}

	public List<LatLng> getPoints() {
		return Collections.unmodifiableList(m_listPoints);
	}

	public int getWidth() {
		return m_s32Width;
	}

	public int getColor() {
		return m_s32Color;
	}
}

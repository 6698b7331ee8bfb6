/*
 * Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map), which no registry
 * serves: a marker's position and icon, kept by BaiduMap after addOverlay.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng m_position;
	private BitmapDescriptor m_icon;

	public MarkerOptions position(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("marker's position can not be null");
		}
		m_position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		m_icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return m_position;
	}

	public BitmapDescriptor getIcon() {
		return m_icon;
	}
}

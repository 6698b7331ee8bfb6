/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi.map), which no registry
 * serves: a change of the camera, made by MapStatusUpdateFactory and applied by BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	/** New centre, or null to keep the current one. */
	final LatLng m_target;
	/** New zoom level, or NaN to keep the current one. */
	final float m_fZoom;
	/** Box to show whole, or null. */
	final LatLngBounds m_bounds;

	MapStatusUpdate(LatLng target, float fZoom, LatLngBounds bounds) {
		m_target = target;
		m_fZoom = fZoom;
		m_bounds = bounds;
	}
}

/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory (com.baidu.mapapi.map), which no
 * registry serves.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
	private MapStatusUpdateFactory() {
	}

	/** Centre on a point at a zoom level. */
	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float fZoom) {
		return new MapStatusUpdate(latLng, fZoom, null);
	}

	/** Centre on the box and zoom so that it fits the map view. */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(null, Float.NaN, bounds);
	}

	/** Change only the zoom level. */
	public static MapStatusUpdate zoomTo(float fZoom) {
		return new MapStatusUpdate(null, fZoom, null);
	}
}

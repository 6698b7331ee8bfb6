/*
 * Stand-in for Play services' CameraUpdateFactory (com.google.android.gms.maps), served only as an
 * AAR that needs the Play services app.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	/** Centre on a point, keeping the zoom. */
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, Float.NaN);
	}

	/** Centre on a point at a zoom level. */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float fZoom) {
		return new CameraUpdate(latLng, fZoom);
	}
}

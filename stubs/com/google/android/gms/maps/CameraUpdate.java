/*
 * Stand-in for Play services' CameraUpdate (com.google.android.gms.maps), served only as an AAR
 * that needs the Play services app: a camera move made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	/** New centre. */
	final LatLng m_target;
	/** New zoom level, or NaN to keep the current one. */
	final float m_fZoom;

	CameraUpdate(LatLng target, float fZoom) {
		m_target = target;
		m_fZoom = fZoom;
	}
}

/*
 * Stand-in for Play services' CameraPosition (com.google.android.gms.maps.model), served only as
 * an AAR that needs the Play services app: where the map's camera looks (centre, zoom).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	@Override
	public String toString() {
		return "target=" + target + ", zoom=" + zoom;
	}
}

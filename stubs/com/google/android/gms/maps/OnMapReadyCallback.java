/*
 * Stand-in for Play services' OnMapReadyCallback (com.google.android.gms.maps), served only as an
 * AAR that needs the Play services app: SupportMapFragment.getMapAsync hands the map to it.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}

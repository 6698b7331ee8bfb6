/*
 * Stand-in for Play services' LocationServices (com.google.android.gms.location), served only as
 * an AAR that needs the Play services app: the location API to add to a GoogleApiClient and its
 * fused provider.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
	public static final Api API = new Api("LocationServices.API");
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}
}

/*
 * Stand-in for Play services' FusedLocationProviderApi (com.google.android.gms.location), served
 * only as an AAR that needs the Play services app. The fused position is what Android's
 * LocationManager knows: the most recent getLastKnownLocation of the GPS and network providers
 * (under Robolectric a run sets it with ShadowLocationManager).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class FusedLocationProviderApi {
	private static final String TAG = "FusedLocation";

	FusedLocationProviderApi() {
	}

	/** The last position known; null when no provider knows one or the client is null. */
	public Location getLastLocation(GoogleApiClient client) {
		if (client == null) {
			return null;
		}
		LocationManager locationManager = (LocationManager) client.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return null;
		}
		Location locGps = lastKnown(locationManager, LocationManager.GPS_PROVIDER);
		Location locNetwork = lastKnown(locationManager, LocationManager.NETWORK_PROVIDER);
		if (locGps == null) {
			return locNetwork;
		}
		if (locNetwork == null) {
			return locGps;
		}
		return locGps.getTime() >= locNetwork.getTime() ? locGps : locNetwork;
	}

	/** Available when a last position is known; null when the client is null. */
	public LocationAvailability getLocationAvailability(GoogleApiClient client) {
		if (client == null) {
			return null;
		}
		return new LocationAvailability(getLastLocation(client) != null);
	}

	private static Location lastKnown(LocationManager locationManager, String strProvider) {
		try {
			return locationManager.getLastKnownLocation(strProvider);
		} catch (SecurityException e) {
			Log.w(TAG, "no permission for " + strProvider);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "no provider " + strProvider);
		}
		return null;
	}
}

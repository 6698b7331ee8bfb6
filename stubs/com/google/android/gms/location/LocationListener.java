/*
 * Stand-in for Play services' LocationListener (com.google.android.gms.location), served only as
 * an AAR that needs the Play services app: receives new positions.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}

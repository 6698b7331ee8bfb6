/*
 * Stand-in for Play services' LocationAvailability (com.google.android.gms.location), served
 * only as an AAR that needs the Play services app: whether a position can be had now.
 */
package com.google.android.gms.location;

public final class LocationAvailability {
	private final boolean m_bAvailable;

	LocationAvailability(boolean bAvailable) {
		m_bAvailable = bAvailable;
	}

	public boolean isLocationAvailable() {
		return m_bAvailable;
	}
}

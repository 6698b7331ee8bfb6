/*
 * Stand-in for Play services' UiSettings (com.google.android.gms.maps), served only as an AAR that
 * needs the Play services app: the map's on-screen controls, kept as set.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean m_bZoomControlsEnabled = false;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean bEnabled) {
		m_bZoomControlsEnabled = bEnabled;
	}

	public boolean isZoomControlsEnabled() {
		return m_bZoomControlsEnabled;
	}
}

/*
 * Stand-in for Play services' Api (com.google.android.gms.common.api), served only as an AAR that
 * needs the Play services app: names a service that GoogleApiClient.Builder.addApi adds.
 */
package com.google.android.gms.common.api;

public final class Api {
	private final String m_strName;

	public Api(String strName) {
		m_strName = strName;
	}

	public String getName() {
		return m_strName;
	}
}

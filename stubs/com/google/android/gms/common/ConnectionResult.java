/*
 * Stand-in for Play services' ConnectionResult (com.google.android.gms.common), served only as
 * an AAR that needs the Play services app: why a GoogleApiClient could not connect. The stand-in
 * client always connects, so none is made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
	private final int m_s32ErrorCode;

	public ConnectionResult(int s32ErrorCode) {
		m_s32ErrorCode = s32ErrorCode;
	}

	public int getErrorCode() {
		return m_s32ErrorCode;
	}
}

/*
 * Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), which no registry serves.
 * It only records that the map library was initialised; there is no key check and no network.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static volatile boolean m_bInitialized = false;

	private SDKInitializer() {
	}

	/** Called once before a MapView is inflated. */
	public static void initialize(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}
		m_bInitialized = true;
	}

	/** Whether initialize has been called; MapView logs a warning when it has not. */
	public static boolean isInitialized() {
		return m_bInitialized;
	}
}

/*
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map), which no
 * registry serves.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/** A marker image taken from a drawable resource. */
	public static BitmapDescriptor fromResource(int s32ResId) {
		return new BitmapDescriptor(s32ResId);
	}
}

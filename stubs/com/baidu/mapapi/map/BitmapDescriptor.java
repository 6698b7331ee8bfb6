/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (com.baidu.mapapi.map), which no registry
 * serves: names the image a marker is drawn with (here only the resource id is kept).
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	private final int m_s32ResId;

	BitmapDescriptor(int s32ResId) {
		m_s32ResId = s32ResId;
	}

	public int getResourceId() {
		return m_s32ResId;
	}
}

/*
 * Stand-in for the Baidu map SDK's MyLocationConfiguration (com.baidu.mapapi.map), which no
 * registry serves: only the display mode of the "my location" layer that the code names.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		/** The location is drawn; the camera does not follow it. */
		NORMAL
	}
}

/*
 * Stand-in for the Baidu map SDK's MyLocationData (com.baidu.mapapi.map), which no registry
 * serves: the phone's position that BaiduMap.setMyLocationData keeps for the location layer.
 */
package com.baidu.mapapi.map;

public class MyLocationData {
	public final double latitude;
	public final double longitude;
	/** Radius of the fix in metres. */
	public final float accuracy;
	/** Heading in degrees, clockwise from north, 0-360. */
	public final float direction;

	MyLocationData(double latitude, double longitude, float accuracy, float direction) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.direction = direction;
	}

	public static class Builder {
		private double m_dLatitude;
		private double m_dLongitude;
		private float m_fAccuracy;
		private float m_fDirection;

		public Builder latitude(double dLatitude) {
			m_dLatitude = dLatitude;
			return this;
		}

		public Builder longitude(double dLongitude) {
			m_dLongitude = dLongitude;
			return this;
		}

		public Builder accuracy(float fAccuracy) {
			m_fAccuracy = fAccuracy;
			return this;
		}

		public Builder direction(float fDirection) {
			m_fDirection = fDirection;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(m_dLatitude, m_dLongitude, m_fAccuracy, m_fDirection);
		}
	}
}

/*
 * Stand-in for the Baidu map SDK's LatLngBounds (com.baidu.mapapi.model), which no registry
 * serves: the smallest box holding every point given to its Builder.
 */
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast;
	public final LatLng southwest;

	private LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public LatLng getCenter() {
		return new LatLng((northeast.latitude + southwest.latitude) / 2,
				(northeast.longitude + southwest.longitude) / 2);
	}

	public static final class Builder {
		private double m_dNorth = -Double.MAX_VALUE;
		private double m_dSouth = Double.MAX_VALUE;
		private double m_dEast = -Double.MAX_VALUE;
		private double m_dWest = Double.MAX_VALUE;
		private boolean m_bHasPoint = false;

		public Builder include(LatLng point) {
			if (point != null) {
				m_dNorth = Math.max(m_dNorth, point.latitude);
				m_dSouth = Math.min(m_dSouth, point.latitude);
				m_dEast = Math.max(m_dEast, point.longitude);
				m_dWest = Math.min(m_dWest, point.longitude);
				m_bHasPoint = true;
			}
			return this;
		}

		/** Needs at least one point. */
		public LatLngBounds build() {
			if (!m_bHasPoint) {
				throw new IllegalStateException("no point included");
			}
			return new LatLngBounds(new LatLng(m_dNorth, m_dEast), new LatLng(m_dSouth, m_dWest));
		}
	}
}

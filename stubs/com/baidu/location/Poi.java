/*
 * Stand-in for the Baidu location SDK's Poi (com.baidu.location), which no registry serves:
 * a point of interest near a fix.
 */
package com.baidu.location;

public class Poi {
	private final String m_strId;
	private final String m_strName;
	private final double m_dRank;

	public Poi(String strId, String strName, double dRank) {
		m_strId = strId;
		m_strName = strName;
		m_dRank = dRank;
	}

	public String getId() {
		return m_strId;
	}

	public String getName() {
		return m_strName;
	}

	public double getRank() {
		return m_dRank;
	}
}

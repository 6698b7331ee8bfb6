/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location), which no
 * registry serves: the settings LocationClient follows (scan interval, GPS use, address).
 * Settings that only tune the vendor's service (cache, kill process, simulated GPS) are kept and
 * have no further effect here.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		/** GPS and network, the most accurate fix wins. */
		Hight_Accuracy
	}

	LocationMode m_locationMode = LocationMode.Hight_Accuracy;
	String m_strCoorType = "gcj02";
	boolean m_bIsNeedAddress = false;
	boolean m_bOpenGps = false;
	/** Milliseconds between fixes; below 1000 the client locates once per start/request. */
	int m_s32ScanSpan = 0;
	boolean m_bLocationNotify = false;
	boolean m_bIsNeedLocationDescribe = false;
	boolean m_bIsNeedLocationPoiList = false;
	boolean m_bIgnoreKillProcess = true;
	boolean m_bIgnoreCacheException = false;
	boolean m_bEnableSimulateGps = false;
	boolean m_bNeedDeviceDirect = false;

	public void setLocationMode(LocationMode mode) {
		m_locationMode = mode;
	}

	/** Coordinate type of the results ("bd09ll", "gcj02", ...); the stand-in does not convert. */
	public void setCoorType(String strCoorType) {
		m_strCoorType = strCoorType;
	}

	public void setIsNeedAddress(boolean bNeed) {
		m_bIsNeedAddress = bNeed;
	}

	/** Without it the GPS provider's fixes are not used. */
	public void setOpenGps(boolean bOpen) {
		m_bOpenGps = bOpen;
	}

	public void setScanSpan(int s32ScanSpan) {
		m_s32ScanSpan = s32ScanSpan;
	}

	public void setLocationNotify(boolean bNotify) {
		m_bLocationNotify = bNotify;
	}

	public void setIsNeedLocationDescribe(boolean bNeed) {
		m_bIsNeedLocationDescribe = bNeed;
	}

	public void setIsNeedLocationPoiList(boolean bNeed) {
		m_bIsNeedLocationPoiList = bNeed;
	}

	public void setIgnoreKillProcess(boolean bIgnore) {
		m_bIgnoreKillProcess = bIgnore;
	}

	public void SetIgnoreCacheException(boolean bIgnore) {
		m_bIgnoreCacheException = bIgnore;
	}

	public void setEnableSimulateGps(boolean bEnable) {
		m_bEnableSimulateGps = bEnable;
	}

	public void setNeedDeviceDirect(boolean bNeed) {
		m_bNeedDeviceDirect = bNeed;
	}
}

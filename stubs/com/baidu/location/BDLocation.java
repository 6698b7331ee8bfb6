/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry
 * serves: one fix as LocationClient reports it, built from what Android's LocationManager knows.
 */
package com.baidu.location;

import java.util.List;

public class BDLocation {
	/** Fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No provider could give a fix. */
	public static final int TypeCriteriaException = 62;
	/** The network could not be reached. */
	public static final int TypeNetWorkException = 63;
	/** Fix taken from the cache of earlier fixes. */
	public static final int TypeCacheLocation = 65;
	/** Fix taken from the offline cache. */
	public static final int TypeOffLineLocation = 66;
	/** Fix from the network provider. */
	public static final int TypeNetWorkLocation = 161;
	/** The location server failed. */
	public static final int TypeServerError = 167;

	private int m_s32LocType = TypeCriteriaException;
	private double m_dLatitude;
	private double m_dLongitude;
	private float m_fRadius;
	private float m_fSpeed;
	private int m_s32SatelliteNumber;
	private double m_dAltitude;
	private float m_fDirection;
	private String m_strTime;
	private String m_strAddrStr;
	private int m_s32Operators;
	private String m_strLocationDescribe;
	private List<Poi> m_listPoi;

	public int getLocType() {
		return m_s32LocType;
	}

	public void setLocType(int s32LocType) {
		m_s32LocType = s32LocType;
	}

	public double getLatitude() {
		return m_dLatitude;
	}

	public void setLatitude(double dLatitude) {
		m_dLatitude = dLatitude;
	}

	public double getLongitude() {
		return m_dLongitude;
	}

	public void setLongitude(double dLongitude) {
		m_dLongitude = dLongitude;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return m_fRadius;
	}

	public void setRadius(float fRadius) {
		m_fRadius = fRadius;
	}

	/** Speed in km/h. */
	public float getSpeed() {
		return m_fSpeed;
	}

	public void setSpeed(float fSpeed) {
		m_fSpeed = fSpeed;
	}

	public int getSatelliteNumber() {
		return m_s32SatelliteNumber;
	}

	public void setSatelliteNumber(int s32SatelliteNumber) {
		m_s32SatelliteNumber = s32SatelliteNumber;
	}

	/** Height in metres. */
	public double getAltitude() {
		return m_dAltitude;
	}

	public void setAltitude(double dAltitude) {
		m_dAltitude = dAltitude;
	}

	/** Heading in degrees clockwise from north. */
	public float getDirection() {
		return m_fDirection;
	}

	public void setDirection(float fDirection) {
		m_fDirection = fDirection;
	}

	/** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		return m_strTime;
	}

	public void setTime(String strTime) {
		m_strTime = strTime;
	}

	/** Address text, when the option asked for it and the geocoder knew one; else null. */
	public String getAddrStr() {
		return m_strAddrStr;
	}

	public void setAddrStr(String strAddrStr) {
		m_strAddrStr = strAddrStr;
	}

	/** Mobile operator; 0 when unknown. */
	public int getOperators() {
		return m_s32Operators;
	}

	public void setOperators(int s32Operators) {
		m_s32Operators = s32Operators;
	}

	public String getLocationDescribe() {
		return m_strLocationDescribe;
	}

	public void setLocationDescribe(String strLocationDescribe) {
		m_strLocationDescribe = strLocationDescribe;
	}

	/** Points of interest near the fix; null when the option did not ask for them. */
	public List<Poi> getPoiList() {
		return m_listPoi;
	}

	public void setPoiList(List<Poi> listPoi) {
		m_listPoi = listPoi;
	}
}

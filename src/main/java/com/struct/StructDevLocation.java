package com.struct;

/**
 * The last position a device reported, as stored with its push messages: longitude and latitude
 * as decimal text.
 */
public class StructDevLocation {
    private String m_strDevId;
    private String m_strDevLongitude;
    private String m_strDevLatitude;

    public StructDevLocation(String strDevId, String strDevLongitude, String strDevLatitude) {
        m_strDevId = strDevId;
        m_strDevLongitude = strDevLongitude;
        m_strDevLatitude = strDevLatitude;
    }

    public String getM_strDevLongitude() {
        return m_strDevLongitude;
    }

    public String getM_strDevLatitude() {
        return m_strDevLatitude;
    }
}

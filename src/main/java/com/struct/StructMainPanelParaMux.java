package com.struct;

/**
 * One wireless device of a panel as listed on the device configuration screen. The device type
 * says which pair of fields names it: 1 a zone (detector), 2 a remote, 3 a switch.
 */
public class StructMainPanelParaMux {
    private int m_s32DevType;       // 1 zone, 2 remote, 3 switch
    private int m_s32ZoneNum;       // number (position) of the device on the panel
    private String m_strZoneID;     // wireless code of a zone
    private String m_strZoneName;
    private String m_strRemoteID;
    private String m_strRemoteName;
    private String m_strSwitchID;
    private String m_strSwitchName;

    public StructMainPanelParaMux() {
        m_s32DevType = 0;
        m_s32ZoneNum = 0;
    }

    public int getDevType() {
        return m_s32DevType;
    }

    public void setDevType(int s32DevType) {
        m_s32DevType = s32DevType;
    }

    public int getZoneNum() {
        return m_s32ZoneNum;
    }

    public void setZoneNum(int s32ZoneNum) {
        m_s32ZoneNum = s32ZoneNum;
    }

    public String getZoneID() {
        return m_strZoneID;
    }

    public void setZoneID(String strZoneID) {
        m_strZoneID = strZoneID;
    }

    public String getZoneName() {
        return m_strZoneName;
    }

    public void setZoneName(String strZoneName) {
        m_strZoneName = strZoneName;
    }

    public String getRemoteID() {
        return m_strRemoteID;
    }

    public String getRemoteName() {
        return m_strRemoteName;
    }

    public String getSwitchID() {
        return m_strSwitchID;
    }

    public String getSwitchName() {
        return m_strSwitchName;
    }
}

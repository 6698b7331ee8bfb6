package com.struct;

/**
 * One alarm shown on the alarm video screen: the device that raised it, what and when, and the
 * camera channel bound to it.
 */
public class StructAlarmInfo {
    private String m_strAlarmDevId;
    private String m_strAlarmDevAlias;
    private String m_strAlarmCodeName;      // text of the alarm event
    private String m_strAlarmTime;
    private String m_strRelateIpcId;        // camera bound to the alarm
    private int m_s32RelateCh;              // channel of that camera

    public String getAlarmDevId() {
        return m_strAlarmDevId;
    }

    public void setAlarmDevId(String strAlarmDevId) {
        m_strAlarmDevId = strAlarmDevId;
    }

    public String getAlarmDevAlias() {
        return m_strAlarmDevAlias;
    }

    public void setAlarmDevAlias(String strAlarmDevAlias) {
        m_strAlarmDevAlias = strAlarmDevAlias;
    }

    public String getAlarmCodeName() {
        return m_strAlarmCodeName;
    }

    public void setAlarmCodeName(String strAlarmCodeName) {
        m_strAlarmCodeName = strAlarmCodeName;
    }

    public String getAlarmTime() {
        return m_strAlarmTime;
    }

    public void setAlarmTime(String strAlarmTime) {
        m_strAlarmTime = strAlarmTime;
    }

    public String getRelateIpcId() {
        return m_strRelateIpcId;
    }

    public void setRelateIpcId(String strRelateIpcId) {
        m_strRelateIpcId = strRelateIpcId;
    }

    public int getRelateCh() {
        return m_s32RelateCh;
    }

    public void setRelateCh(int s32RelateCh) {
        m_s32RelateCh = s32RelateCh;
    }
}

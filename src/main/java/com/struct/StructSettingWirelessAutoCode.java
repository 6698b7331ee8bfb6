package com.struct;

/**
 * One wireless code of a panel: a code learned or saved at a position (WlsStudy, WlsSave,
 * FskStudy) or one entry of the wireless device list (GetWlsList).
 */
public class StructSettingWirelessAutoCode {
    private int m_s32Type;          // kind of wireless device
    private int m_s32Position;      // number (position) of the device on the panel
    private String m_strCode;       // the wireless code
    private int m_s32CodeMaxLen;    // declared length of the code, from "STR,n|..."
    private int m_s32Status;        // study state: 0 learned, 1 timed out
    private int m_s32ErrNo;         // 0 for success

    public StructSettingWirelessAutoCode() {
        m_s32Type = 0;
        m_s32Position = -1;
        m_strCode = null;
        m_s32CodeMaxLen = 0;
        m_s32Status = 0;
        m_s32ErrNo = 0;
    }

    public StructSettingWirelessAutoCode(int s32Type, String strCode, int s32Position) {
        this();
        m_s32Type = s32Type;
        m_strCode = strCode;
        m_s32Position = s32Position;
    }

    public int getType() {
        return m_s32Type;
    }

    public void setType(int s32Type) {
        m_s32Type = s32Type;
    }

    public int getPosition() {
        return m_s32Position;
    }

    public void setPosition(int s32Position) {
        m_s32Position = s32Position;
    }

    public String getCode() {
        return m_strCode;
    }

    public void setCode(String strCode) {
        m_strCode = strCode;
    }

    public void setCodeMaxLen(int s32CodeMaxLen) {
        m_s32CodeMaxLen = s32CodeMaxLen;
    }

    public int getStatus() {
        return m_s32Status;
    }

    public void setStatus(int s32Status) {
        m_s32Status = s32Status;
    }

    public int getErrNo() {
        return m_s32ErrNo;
    }

    public void setErrNo(int s32ErrNo) {
        m_s32ErrNo = s32ErrNo;
    }
}

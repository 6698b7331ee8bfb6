package com.struct;

/**
 * Wi-Fi parameters of a camera on 2.4 GHz: network name, encryption and key. The change mask
 * tells the device which parts a set request changes.
 */
public class StructWifiNetworkPara {
    private int m_s32ChangeInfo;
    private String m_strSsid2G;
    private int m_s32Wfecmd;        // encryption, an index into the encryption names
    private String m_strKey2G;

    public int getChangeInfo() {
        return m_s32ChangeInfo;
    }

    public void setChangeInfo(int s32ChangeInfo) {
        m_s32ChangeInfo = s32ChangeInfo;
    }

    public String getSsid2G() {
        return m_strSsid2G;
    }

    public void setSsid2G(String strSsid2G) {
        m_strSsid2G = strSsid2G;
    }

    public int getWfecmd() {
        return m_s32Wfecmd;
    }

    public void setWfecmd(int s32Wfecmd) {
        m_s32Wfecmd = s32Wfecmd;
    }

    public String getKey2G() {
        return m_strKey2G;
    }

    public void setKey2G(String strKey2G) {
        m_strKey2G = strKey2G;
    }
}

package com.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * The FSK wireless devices of a panel (GetWlsList), one StructSettingWirelessAutoCode per device,
 * with the paging state of the list request.
 */
public class StructFskWirelessDev {
    private int m_s32Total;                                 // devices the panel holds
    private int m_s32ReqOffset;                             // offset of the next page to request
    private boolean m_bReqContinue;                         // another page follows
    private List<StructSettingWirelessAutoCode> m_listDev;
    private String m_strErrNo;                              // bare Err value, "00" for success

    public StructFskWirelessDev() {
        m_s32Total = 0;
        m_s32ReqOffset = 0;
        m_bReqContinue = false;
        m_listDev = new ArrayList<StructSettingWirelessAutoCode>();
    }

    /**
     * Appends one device of the given type and code at the given position.
     */
    public void addFskWirelessDev(int s32Type, String strCode, int s32Position) {
        m_listDev.add(new StructSettingWirelessAutoCode(s32Type, strCode, s32Position));
    }

    public List<StructSettingWirelessAutoCode> getList() {
        return m_listDev;
    }

    public int getS32total() {
        return m_s32Total;
    }

    public void setS32total(int s32Total) {
        m_s32Total = s32Total;
    }

    public int getS32ReqOffset() {
        return m_s32ReqOffset;
    }

    public void setS32ReqOffset(int s32ReqOffset) {
        m_s32ReqOffset = s32ReqOffset;
    }

    public boolean isbReqContinue() {
        return m_bReqContinue;
    }

    public void setbReqContinue(boolean bReqContinue) {
        m_bReqContinue = bReqContinue;
    }

    public void setStrErrNo(String strErrNo) {
        m_strErrNo = strErrNo;
    }
}

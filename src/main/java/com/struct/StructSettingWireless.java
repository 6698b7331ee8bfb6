package com.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged wireless list of a panel: either plain codes (the value of each L row, with the length
 * bounds its type declares) or scanned wireless switches (Mac and Num of each L row).
 */
public class StructSettingWireless {
    private int m_s32Total;
    private int m_s32Offset;                                        // offset of the next page
    private boolean m_bIsReqContinue;                               // another page follows
    private List<String> m_listData;                                // plain codes
    private List<StructSettingWirelessAutoCode> m_listWifiSwitch;   // scanned switches: code = Mac
    private int m_s32NumMaxLen;                                     // declared bounds of a code
    private int m_s32NumMinLen;
    private int m_s32ErrNo;

    public StructSettingWireless() {
        m_s32Total = 0;
        m_s32Offset = 0;
        m_bIsReqContinue = false;
        m_listData = new ArrayList<String>();
        m_listWifiSwitch = new ArrayList<StructSettingWirelessAutoCode>();
        m_s32ErrNo = 0;
    }

    public int getTotal() {
        return m_s32Total;
    }

    public void setTotal(int s32Total) {
        m_s32Total = s32Total;
    }

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }

    public void setIsReqContinue(boolean bIsReqContinue) {
        m_bIsReqContinue = bIsReqContinue;
    }

    public List<String> getList() {
        return m_listData;
    }

    /**
     * Adds one scanned wireless switch with its MAC address at the given position.
     */
    public void addWifiSwitch(String strMacAddr, int s32Position) {
        m_listWifiSwitch.add(new StructSettingWirelessAutoCode(0, strMacAddr, s32Position));
    }

    public void setNumMaxLen(int s32NumMaxLen) {
        m_s32NumMaxLen = s32NumMaxLen;
    }

    public void setNumMinLen(int s32NumMinLen) {
        m_s32NumMinLen = s32NumMinLen;
    }

    public void setErrNo(int s32ErrNo) {
        m_s32ErrNo = s32ErrNo;
    }
}

package com.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of plain values (the text after "|" of each L row). Offset is where the next page
 * starts while m_bReqContinue says another page follows.
 */
public class StructSettingListString {
    private int m_s32Total;
    private int m_s32Offset;
    private boolean m_bReqContinue;     // another page is to be requested from m_s32Offset
    private List<String> m_listData;
    private int m_s32ErrNum;            // 0 for "00", -1 when Err has no value

    public StructSettingListString() {
        m_s32Total = 0;
        m_s32Offset = 0;
        m_bReqContinue = false;
        m_listData = new ArrayList<String>();
        m_s32ErrNum = 0;
    }

    public int getTotal() {
        return m_s32Total;
    }

    public void setTotal(int s32Total) {
        m_s32Total = s32Total;
    }

    public int getOffset() {
        return m_s32Offset;
    }

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }

    public boolean isM_bReqContinue() {
        return m_bReqContinue;
    }

    public void setM_bReqContinue(boolean bReqContinue) {
        m_bReqContinue = bReqContinue;
    }

    public List<String> getList() {
        return m_listData;
    }

    public void setErrNum(int s32ErrNum) {
        m_s32ErrNum = s32ErrNum;
    }
}

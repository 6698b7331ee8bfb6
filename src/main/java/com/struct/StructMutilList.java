package com.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a paged XML list reply whose rows are label maps: Total, Offset, the L0..Ln rows
 * (each a map from child label to raw typed text) and the bare Err value. The row list starts
 * empty, so a reply without Ln gives no rows.
 */
public class StructMutilList {
    private int m_s32Total;
    private int m_s32Offset;
    private List<HashMap<String, String>> m_listHmData;
    private String m_strErrNo;

    public StructMutilList() {
        m_s32Total = 0;
        m_s32Offset = 0;
        m_listHmData = new ArrayList<HashMap<String, String>>();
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

    public List<HashMap<String, String>> getList() {
        return m_listHmData;
    }

    /**
     * Replaces the rows; null leaves an empty list.
     */
    public void setList(List<HashMap<String, String>> listHmData) {
        if (listHmData == null) {
            m_listHmData = new ArrayList<HashMap<String, String>>();
        } else {
            m_listHmData = listHmData;
        }
    }

    public void setErrNo(String strErrNo) {
        m_strErrNo = strErrNo;
    }
}

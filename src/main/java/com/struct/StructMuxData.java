package com.struct;

import java.util.HashMap;

/**
 * A list reply read in two ways at once: the label map of its third-level element (Total, Offset,
 * Ln, Err and any other single values) and its rows as a StructMuxList.
 */
public class StructMuxData {
    private HashMap<String, String> m_hmLabel;   // third-level labels -> typed values
    private StructMuxList m_stListData;         // rows of the reply
    private int m_s32ErrNo;                     // 0 for "00", -1 when Err has no value

    public StructMuxData() {
        m_hmLabel = null;
        m_stListData = null;
        m_s32ErrNo = 0;
    }

    public HashMap<String, String> getMapLabel() {
        return m_hmLabel;
    }

    public void setMapLabel(HashMap<String, String> hmLabel) {
        m_hmLabel = hmLabel;
    }

    public StructMuxList getListData() {
        return m_stListData;
    }

    public void setmListData(StructMuxList stListData) {
        m_stListData = stListData;
    }

    public void setM_ErrNo(int s32ErrNo) {
        m_s32ErrNo = s32ErrNo;
    }
}

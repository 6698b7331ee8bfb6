package com.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page (or the gathered pages) of a paged XML list reply: Total, Offset, the L0..Ln rows and
 * Err. XmlDevice fills the rows either as raw typed strings (parseListDataThirdLabel) or as label
 * maps (parseListDataFourLabel); both lists start empty.
 */
public class StructMuxList {
    private int m_s32Total;                                     // entries the device holds
    private int m_s32Offset;                                    // first entry of this page
    private List<String> m_listStringData;                      // rows as raw typed strings
    private List<HashMap<String, String>> m_listMapLabelData;   // rows as label -> typed value maps
    private String m_strErrNum;                                 // bare Err value, "00" for success

    public StructMuxList() {
        m_s32Total = 0;
        m_s32Offset = 0;
        m_listStringData = new ArrayList<String>();
        m_listMapLabelData = new ArrayList<HashMap<String, String>>();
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

    public List<String> getListStringData() {
        return m_listStringData;
    }

    public List<HashMap<String, String>> getListMapLabelData() {
        return m_listMapLabelData;
    }

    /**
     * Replaces the map rows; null leaves an empty list.
     */
    public void setListMapLabelData(List<HashMap<String, String>> listMapLabelData) {
        if (listMapLabelData == null) {
            m_listMapLabelData = new ArrayList<HashMap<String, String>>();
        } else {
            m_listMapLabelData = listMapLabelData;
        }
    }

    public void setStrErrNum(String strErrNum) {
        m_strErrNum = strErrNum;
    }
}

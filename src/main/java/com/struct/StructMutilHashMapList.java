package com.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of a paged list gathered page by page on a screen: every page's label maps are added
 * to the list, and Total and Offset follow the last page.
 */
public class StructMutilHashMapList {
    private int m_s32Total;
    private int m_s32Offset;
    private List<HashMap<String, String>> m_listHmData;

    public StructMutilHashMapList() {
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

    public void setOffset(int s32Offset) {
        m_s32Offset = s32Offset;
    }

    public List<HashMap<String, String>> getList() {
        return m_listHmData;
    }
}

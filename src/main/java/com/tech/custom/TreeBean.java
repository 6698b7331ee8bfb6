package com.tech.custom;

import java.util.HashMap;

/**
 * One entry of the data handed to TreeListViewAdapter: its own node id, the id of its parent
 * node, the name shown for it and the device record behind it (null for a plain group row).
 * A negative node id means the entry has no id of its own, so no other entry can hang below it.
 */
public class TreeBean
{
    private int m_s32NodeId;
    private int m_s32ParentId;
    private String m_strName;
    private HashMap<String, Object> m_hmData;

    public TreeBean(int s32NodeId, int s32ParentId, String strName, HashMap<String, Object> hmData)
    {
        m_s32NodeId = s32NodeId;
        m_s32ParentId = s32ParentId;
        m_strName = strName;
        m_hmData = hmData;
    }

    public int getNodeId()
    {
        return m_s32NodeId;
    }

    public int getParentId()
    {
        return m_s32ParentId;
    }

    public String getName()
    {
        return m_strName;
    }

    public HashMap<String, Object> getMapData()
    {
        return m_hmData;
    }
}

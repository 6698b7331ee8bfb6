package com.tech.custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A node of the tree shown by TreeListViewAdapter. TreeHelper builds the nodes from TreeBean
 * entries and links parents and children; the level is the number of ancestors.
 */
public class TreeNode
{
    private int m_s32Id;
    private int m_s32PId;
    private String m_strName;
    private HashMap<String, Object> m_hmData;
    /**
     * Expand or collapse icon, or -1 for a leaf (drawn without icon).
     */
    private int m_s32Icon = -1;
    private boolean m_bIsExpand = false;
    private TreeNode m_parent;
    private List<TreeNode> m_listChildren = new ArrayList<TreeNode>();

    public TreeNode(int s32Id, int s32PId, String strName, HashMap<String, Object> hmData)
    {
        m_s32Id = s32Id;
        m_s32PId = s32PId;
        m_strName = strName;
        m_hmData = hmData;
    }

    public int getId()
    {
        return m_s32Id;
    }

    public int getpId()
    {
        return m_s32PId;
    }

    public String getName()
    {
        return m_strName;
    }

    public HashMap<String, Object> getHmData()
    {
        return m_hmData;
    }

    public int getIcon()
    {
        return m_s32Icon;
    }

    public void setIcon(int s32Icon)
    {
        m_s32Icon = s32Icon;
    }

    public boolean isExpand()
    {
        return m_bIsExpand;
    }

    /**
     * Collapsing a node also collapses every node below it, so it opens one level at a time
     * again.
     */
    public void setExpand(boolean bIsExpand)
    {
        m_bIsExpand = bIsExpand;
        if (!bIsExpand)
        {
            for (TreeNode node : m_listChildren)
            {
                node.setExpand(false);
            }
        }
    }

    public TreeNode getParent()
    {
        return m_parent;
    }

    public void setParent(TreeNode parent)
    {
        m_parent = parent;
    }

    public List<TreeNode> getChildren()
    {
        return m_listChildren;
    }

    public boolean isRoot()
    {
        return m_parent == null;
    }

    public boolean isLeaf()
    {
        return m_listChildren.size() == 0;
    }

    /**
     * True when every ancestor is expanded, i.e. the node is shown.
     */
    public boolean isParentExpand()
    {
        for (TreeNode parent = m_parent; parent != null; parent = parent.getParent())
        {
            if (!parent.isExpand())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 0 for a root, one more for each level below it.
     */
    public int getLevel()
    {
        int s32Level = 0;
        for (TreeNode parent = m_parent; parent != null; parent = parent.getParent())
        {
            s32Level++;
        }
        return s32Level;
    }
}

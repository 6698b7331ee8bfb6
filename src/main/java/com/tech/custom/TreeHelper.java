package com.tech.custom;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the data list given to TreeListViewAdapter into tree nodes and picks the visible ones.
 * Only TreeBean entries can be converted.
 */
public class TreeHelper
{
    /**
     * Icon of a node whose children are shown.
     */
    private static final int ICON_EXPAND = android.R.drawable.arrow_down_float;
    /**
     * Icon of a node whose children are hidden.
     */
    private static final int ICON_COLLAPSE = android.R.drawable.ic_media_play;

    /**
     * Builds the nodes, links each one to its parent and returns them depth first: every root in
     * the order of the data, each followed by its children in the order of the data. Nodes above
     * s32DefaultExpandLevel start expanded (level 0 is a root).
     */
    public static <T> List<TreeNode> getSortedNodes(List<T> listDatas, int s32DefaultExpandLevel) throws IllegalArgumentException
    {
        List<TreeNode> listResult = new ArrayList<TreeNode>();
        List<TreeNode> listNodes = convertDatasToNodes(listDatas);
        for (TreeNode node : listNodes)
        {
            if (node.isRoot())
            {
                addNode(listResult, node, s32DefaultExpandLevel, 0);
            }
        }
        return listResult;
    }

    /**
     * The nodes to show: roots, and nodes whose ancestors are all expanded. Also sets each node's
     * expand or collapse icon to its current state.
     */
    public static List<TreeNode> filterVisibleNode(List<TreeNode> listNodes)
    {
        List<TreeNode> listResult = new ArrayList<TreeNode>();
        for (TreeNode node : listNodes)
        {
            if (node.isRoot() || node.isParentExpand())
            {
                setNodeIcon(node);
                listResult.add(node);
            }
        }
        return listResult;
    }

    private static <T> List<TreeNode> convertDatasToNodes(List<T> listDatas) throws IllegalArgumentException
    {
        List<TreeNode> listNodes = new ArrayList<TreeNode>();
        if (listDatas == null)
        {
            return listNodes;
        }
        for (T data : listDatas)
        {
            if (!(data instanceof TreeBean))
            {
                throw new IllegalArgumentException("tree data must be TreeBean: " + data);
            }
            TreeBean treeBean = (TreeBean)data;
            listNodes.add(new TreeNode(treeBean.getNodeId(), treeBean.getParentId(), treeBean.getName(), treeBean.getMapData()));
        }

        // A node hangs below the first other node whose id is its parent id. Negative ids are
        // "no id" (several entries may share -1), so they never take children, and a link that
        // would close a loop is skipped.
        for (TreeNode node : listNodes)
        {
            for (TreeNode parent : listNodes)
            {
                if (parent == node || parent.getId() < 0 || parent.getId() != node.getpId())
                {
                    continue;
                }
                if (isAncestor(node, parent))
                {
                    continue;
                }
                node.setParent(parent);
                parent.getChildren().add(node);
                break;
            }
        }
        for (TreeNode node : listNodes)
        {
            setNodeIcon(node);
        }
        return listNodes;
    }

    /**
     * True when node is parent or one of its ancestors.
     */
    private static boolean isAncestor(TreeNode node, TreeNode parent)
    {
        for (TreeNode up = parent; up != null; up = up.getParent())
        {
            if (up == node)
            {
                return true;
            }
        }
        return false;
    }

    private static void addNode(List<TreeNode> listResult, TreeNode node, int s32DefaultExpandLevel, int s32CurrentLevel)
    {
        listResult.add(node);
        if (s32DefaultExpandLevel > s32CurrentLevel)
        {
            node.setExpand(true);
        }
        for (TreeNode child : node.getChildren())
        {
            addNode(listResult, child, s32DefaultExpandLevel, s32CurrentLevel + 1);
        }
        setNodeIcon(node);
    }

    private static void setNodeIcon(TreeNode node)
    {
        if (node.isLeaf())
        {
            node.setIcon(-1);
        } else if (node.isExpand())
        {
            node.setIcon(ICON_EXPAND);
        } else
        {
            node.setIcon(ICON_COLLAPSE);
        }
    }
}

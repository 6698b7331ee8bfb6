/*
 * Shows a tree of nodes in a ListView and toggles branches when rows are clicked. The constructor
 * gets the full node list from TreeHelper, derives the visible list from it, and registers click
 * and long-click handlers on the given ListView. A click toggles the expand flag of a non-leaf
 * node, then rebuilds the visible list from the full list and notifies the ListView. After that,
 * the node is passed to the optional click listener. Rows without HmData are drawn as indented
 * group rows; rows with HmData are drawn as device rows, with an icon chosen by device type and a
 * background chosen by state.
 */
package com.tech.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendevel.R;
import com.util.DeviceUtil;
import com.util.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class TreeListViewAdapter<T> extends BaseAdapter
{

    private Context m_context;
    /**
     * Expand flags are changed on these TreeNode objects, and the visible list is always
     * re-derived from this full list.
     */
    private List<TreeNode> m_listAllNodes;
    // 可见节点列表
    private List<TreeNode> m_listNodes;
    private LayoutInflater m_inflater;

    /**
     * The constructor does not attach itself to listView, so the caller must call setAdapter.
     * Click positions index m_listNodes directly, so the ListView needs no header rows, or every
     * position would be shifted.
     */
    public TreeListViewAdapter(ListView listView, Context context, List<T> listDatas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException
    {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_listAllNodes = TreeHelper.getSortedNodes(listDatas, defaultExpandLevel);
        m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);

        /**
         * 注册点击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                expandOrCollapse(s32Position);
                if (onTreeNodeClickListener != null)
                {
                    // expandOrCollapse has already replaced m_listNodes, so the listener gets
                    // whatever node sits at this position in the refreshed list.
                    onTreeNodeClickListener.onClick(m_listNodes.get(s32Position), s32Position);
                }
            }
        });

        /**
         * 注册长按事件
         */
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                if (onTreeNodeLongClickListener != null)
                {
                    onTreeNodeLongClickListener.onLongClick(m_listNodes.get(s32Position), s32Position);
                }
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });
    }

    /**
     * 响应ListView的点击事件
     */
    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener)
    {
        // The listener fields are declared further down; null is allowed, and both handlers check
        // for it.
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    public void setOnTreeNodeLongClickListener(OnTreeNodeLongClickListener onTreeNodeLongClickListener)
    {
        this.onTreeNodeLongClickListener = onTreeNodeLongClickListener;
    }

    /**
     * A leaf returns before any change and triggers no refresh. Any other node flips its expand
     * flag, and the visible list is rebuilt so getCount and getItem reflect the change.
     */
    public void expandOrCollapse(int s32Position)
    {
        TreeNode n = m_listNodes.get(s32Position);
        if (n != null)// 排除传入参数错误异常
        {
            if (n.isLeaf())
            {
                return;
            }
            // 更新节点的展开状态
            n.setExpand(!n.isExpand());

            m_listNodes = TreeHelper.filterVisibleNode(m_listAllNodes);
            notifyDataSetChanged();// 刷新视图
        }
    }

    @Override
    public int getCount()
    {
        return m_listNodes.size();
    }

    @Override
    public Object getItem(int s32Position)
    {
        return m_listNodes.get(s32Position);
    }

    @Override
    public long getItemId(int s32Position)
    {
        // The id is just the position, so a given node's id changes whenever branches above it
        // expand or collapse.
        return s32Position;
    }

    @Override
    public View getView(int s32Position, View convertView, ViewGroup parent)
    {
        TreeNode node = m_listNodes.get(s32Position);
        View view = getView(node, s32Position, convertView, parent);
        // 处理布局缩进
        if (node.getHmData() == null)
        {
            // Group rows are indented 40 pixels per level, so level 2 gives 80 px of left padding.
            // Device rows get no left indent.
            view.setPadding(node.getLevel() * 40, 3, 3, 3);
        } else
        {
            view.setPadding(0, 3, 3, 3);
        }

        return view;
    }

    public interface OnTreeNodeClickListener
    {
        void onClick(TreeNode node, int s32Position);
    }

    public interface OnTreeNodeLongClickListener
    {
        void onLongClick(TreeNode node, int s32Position);
    }

    private OnTreeNodeClickListener onTreeNodeClickListener;
    private OnTreeNodeLongClickListener onTreeNodeLongClickListener;

    /**
     * 设备离线
     */
    private final int ALARM_STATE_DEV_OFFLINE = 0x00;
    /**
     * 设备撤布防
     */
    private final int ALARM_STATE_ARM_DISARM = 0x01;
    /**
     * 设备在家
     */
    private final int ALARM_STATE_ARM_STAY = 0x02;
    /**
     * 设备布防
     */
    private final int ALARM_STATE_ARM_ARM = 0x03;

    /**
     * Rows are reused through the ViewHolder stored in the tag. A recycled view may come from the
     * other kind of row, so each branch below resets every shared view it relies on: visibility,
     * image, background and text color.
     */
    private View getView(TreeNode node, int s32Position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            convertView = m_inflater.inflate(R.layout.item_ma_area_dev_tree, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
            viewHolder.ivDevItemArrow = (ImageView)convertView.findViewById(R.id.iv_dev_item_arrow);
            viewHolder.tvDevAlias = (TextView)convertView.findViewById(R.id.tv_dev_alias);
            viewHolder.tvExplain = (TextView)convertView.findViewById(R.id.tv_explain);
            viewHolder.tvDevId = (TextView)convertView.findViewById(R.id.tv_dev_id);
            viewHolder.tvDevState = (TextView)convertView.findViewById(R.id.tv_dev_state);
            viewHolder.layoutAreaDevTree = (RelativeLayout)convertView.findViewById(R.id.layout_area_dev_tree);
            viewHolder.layoutDevState = (LinearLayout)convertView.findViewById(R.id.layout_dev_state);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        if (node.getHmData() == null)
        {
            viewHolder.tvDevAlias.setText(node.getName());
            viewHolder.ivDevItemArrow.setVisibility(View.GONE);
            // A positive icon value is used as a drawable resource id. Otherwise the image is
            // cleared to transparent so a recycled icon does not linger.
            if (node.getIcon() > 0)
            {
                viewHolder.ivIcon.setImageResource(node.getIcon());
            } else
            {
                viewHolder.ivIcon.setImageResource(android.R.color.transparent);
            }
            // NOTE:动态改变图标需先初始化状态
            viewHolder.ivIcon.setBackgroundResource(android.R.color.transparent);

            viewHolder.tvDevAlias.setTextColor(m_context.getResources().getColor(R.color.all_blue));
            // The explain text shows only on the row at visible position 0.
            if (s32Position == 0)
            {
                viewHolder.tvExplain.setVisibility(View.VISIBLE);
            } else
            {
                viewHolder.tvExplain.setVisibility(View.GONE);
            }
            viewHolder.layoutAreaDevTree.setBackgroundResource(R.color.base_gray);
            viewHolder.layoutDevState.setVisibility(View.GONE);
        } else
        {
            HashMap<String, Object> hmData = node.getHmData();
            // Each HmData value is cast to String and converted by XmlDevice, so the map must
            // store these keys as strings.
            int s32DevState = XmlDevice.changeStrToS32((String)hmData.get("DevState"));
            int s32AlarmState = XmlDevice.changeStrToS32((String)hmData.get("AlarmState"));
            String strDevAlias = (String)hmData.get("DevAlias");
            String strDevId = (String)hmData.get("DevId");
            long s64DevType = XmlDevice.changeStrToS64((String)hmData.get("DevType"));

            viewHolder.layoutAreaDevTree.setBackgroundResource(R.drawable.area_dev_tree);
            viewHolder.tvExplain.setVisibility(View.GONE);
            viewHolder.ivDevItemArrow.setVisibility(View.VISIBLE);

            viewHolder.layoutDevState.setVisibility(View.VISIBLE);

            // Fisheye or IPC types get ic_ipc, panels get ic_panel, and any other type gets
            // ic_evas.
            if (DeviceUtil.checkIsFishEye(s64DevType) || DeviceUtil.checkIsIpc(s64DevType))
            {
                viewHolder.ivIcon.setImageResource(R.drawable.ic_ipc);
            } else if (DeviceUtil.checkIsPanel(s64DevType))
            {
                viewHolder.ivIcon.setImageResource(R.drawable.ic_panel);
            } else
            {
                viewHolder.ivIcon.setImageResource(R.drawable.ic_evas);
            }

            // The DevState check comes first: DevState converting to 0 shows offline whatever the
            // alarm state is. Otherwise, alarm state 1, 2 or 3 picks disarm, stay or arm. Any
            // other value, including 0, shows unknown.
            if (s32DevState == 0)
            {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_off_line);
                viewHolder.tvDevState.setText(R.string.all_dev_offline);
            } else if (s32AlarmState == ALARM_STATE_ARM_DISARM)
            {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_disarmed);
                viewHolder.tvDevState.setText(R.string.all_system_disarm);
            } else if (s32AlarmState == ALARM_STATE_ARM_STAY)
            {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_stay);
                viewHolder.tvDevState.setText(R.string.all_system_stay);
            } else if (s32AlarmState == ALARM_STATE_ARM_ARM)
            {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_arm);
                viewHolder.tvDevState.setText(R.string.all_system_arm);
            } else
            {
                viewHolder.ivIcon.setBackgroundResource(R.drawable.bg_dev_arm_unknown);
                viewHolder.tvDevState.setText(R.string.all_state_unknow);
            }

            viewHolder.tvDevAlias.setText(strDevAlias);
            // Device names use dark gray, while group rows use the blue color resource.
            viewHolder.tvDevAlias.setTextColor(Color.DKGRAY);
            viewHolder.tvDevId.setText(strDevId);
        }
        return convertView;
    }

    /**
     * Caches the child views found once per inflated row and is kept in the row's tag for reuse.
     */
    private final class ViewHolder
    {
        ImageView ivIcon;
        TextView tvDevAlias;
        TextView tvExplain;

        TextView tvDevId;
        TextView tvDevState;

        RelativeLayout layoutAreaDevTree;
        LinearLayout layoutDevState;
        ImageView ivDevItemArrow;
    }

}

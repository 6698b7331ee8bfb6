/*
 * Lists alarm records in a ListView. The host activity supplies the first set when the view is
 * built, and setAlarmInfos later swaps in a new set. The adapter reads the fragment's own list
 * object, so refilling that list and notifying the adapter redraws the rows without creating a new
 * adapter.
 */
package com.quarevex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaAlarmVideoActivity;
import com.zendevel.R;
import com.struct.StructAlarmInfo;

import java.util.ArrayList;
import java.util.List;

public class MaAlarmVideoInfoFragment extends MaBaseFragment {
    private ListView m_lvList;
    private ArrayList<StructAlarmInfo> m_listArrayInfos;
    private AdapterAlarmVideoInfo m_adapterAlarmVideoInfo;
    private MaAlarmVideoActivity m_alarmVideoActivity;

    public MaAlarmVideoInfoFragment() {
        // Required empty public constructor
    }
    public static MaAlarmVideoInfoFragment newInstance() {
        MaAlarmVideoInfoFragment fragment = new MaAlarmVideoInfoFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {

        // The host must be a MaAlarmVideoActivity; attaching to any other activity makes this cast
        // throw.
        m_alarmVideoActivity = (MaAlarmVideoActivity) context;

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(
                R.layout.fragment_alarm_video_info, container, false);

        m_lvList = (ListView) view.findViewById(R.id.lv_alarm_video_info);
        // A new list is filled from the activity's records, so later additions or removals in the
        // activity's list leave the rows unchanged until setAlarmInfos is called.
        m_listArrayInfos = new ArrayList<StructAlarmInfo>();
        m_listArrayInfos.addAll(m_alarmVideoActivity.getAlarmInfos());

        m_adapterAlarmVideoInfo = new AdapterAlarmVideoInfo(m_listArrayInfos);
        m_lvList.setAdapter(m_adapterAlarmVideoInfo);

        return view;
    }

    /**
     * Call only after onCreateView, since the list and the adapter are created there.
     */
    public void setAlarmInfos(ArrayList<StructAlarmInfo> arrayInfos) {
        m_listArrayInfos.clear();
        m_listArrayInfos.addAll(arrayInfos);
        m_adapterAlarmVideoInfo.notifyDataSetChanged();
    }

    public class AdapterAlarmVideoInfo extends BaseAdapter {
        /**
         * Holds the fragment's list itself, not a copy, which is why setAlarmInfos can refresh the
         * rows by editing that list.
         */
        private List<StructAlarmInfo> m_listArrayInfos;

        public AdapterAlarmVideoInfo(List<StructAlarmInfo> listInfos) {
            m_listArrayInfos = listInfos;
        }

        @Override
        public int getCount() {
            return m_listArrayInfos.size();
        }

        @Override
        public StructAlarmInfo getItem(int s32Position) {
            return m_listArrayInfos.get(s32Position);
        }

        @Override
        public long getItemId(int s32Position) {
            // The position serves as the id, so ids follow row order and change when the list is
            // refilled.
            return s32Position;
        }

        @Override
        public View getView(int s32Position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when none is offered for reuse; its four text views are found
            // once and kept as the row's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.item_alarm_video_info, null);

                holder = new ViewHolder();
                holder.tvDevId = (TextView) convertView.findViewById(R.id.tv_dev_id);
                holder.tvAlarmDevAlias = (TextView) convertView.findViewById(R.id.tv_alarm_dev_alias);
                holder.tvAlarmType = (TextView) convertView.findViewById(R.id.tv_alarm_type);
                holder.tvAlarmTime = (TextView) convertView.findViewById(R.id.tv_alarm_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvDevId.setText(getItem(s32Position).getAlarmDevId());
            holder.tvAlarmDevAlias.setText(getItem(s32Position).getAlarmDevAlias());
            holder.tvAlarmType.setText(getItem(s32Position).getAlarmCodeName());
            holder.tvAlarmTime.setText(getItem(s32Position).getAlarmTime());

            return convertView;
        }
    }

    /**
     * Caches a row's four text views; it is stored as the row's tag and read back when ListView
     * recycles the row.
     */
    static class ViewHolder {
        public TextView tvDevId;
        public TextView tvAlarmDevAlias;
        public TextView tvAlarmType;
        public TextView tvAlarmTime;
    }
}

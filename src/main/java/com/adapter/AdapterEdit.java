/*
 * Lists edit commands as rows of an icon and a label. Labels come from the EditSms string array
 * and icons from a fixed map from position to drawable, so row i pairs the i-th string with the
 * i-th icon. The row count follows the string array, and each call to getView inflates a new row.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevel.R;

import java.util.HashMap;
import java.util.Map;

public class AdapterEdit extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	
	private String[] m_strSendAlarm;
	
	/**
	 * Keys 0 to 8 each map to a drawable id, looked up by row position.
	 */
	public Map<Integer, Integer> m_mapIcon;
	
	public AdapterEdit(Context ctx) {
		m_Context = ctx;
		m_inflater = LayoutInflater.from(m_Context);
		
		m_strSendAlarm = m_Context.getResources().getStringArray(R.array.EditSms);
		
		initIcon();
	}
	
	private void initIcon() {
		m_mapIcon = new HashMap<Integer, Integer>();
		m_mapIcon.put(0, R.drawable.edit_leave_defense);
		m_mapIcon.put(1, R.drawable.edit_exit_defense);
		m_mapIcon.put(2, R.drawable.edit_stay_defense);
		m_mapIcon.put(3, R.drawable.edit_get_info);
		m_mapIcon.put(4, R.drawable.edit_cancel_alarm);
		m_mapIcon.put(5, R.drawable.edit_setting_info);
		m_mapIcon.put(6, R.drawable.edit_switch_on);
		m_mapIcon.put(7, R.drawable.edit_switch_off);
		m_mapIcon.put(8, R.drawable.edit_search_log);
	}

	@Override
	public int getCount() {
		return m_strSendAlarm.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = m_inflater.inflate(R.layout.item_common_e, null);
		
		ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
		// Shows the drawable mapped to this position; e.g. position 4 shows edit_cancel_alarm.
		ivIcon.setImageResource(m_mapIcon.get(position));
		
		TextView tvName = (TextView)view.findViewById(R.id.tv_name);
		tvName.setText(m_strSendAlarm[position]);

		return view;
	}

}

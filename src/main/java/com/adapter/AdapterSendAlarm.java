/*
 * Lists SMS commands to send, each row an icon above its label from the SendSms string array.
 * Icons come from a map from row position to selector resource, so the i-th label pairs with the
 * i-th selector. The row count follows the string array, and each call to getView inflates a new
 * row.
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

public class AdapterSendAlarm extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	
	private String[] m_strSendAlarm;
	
	/**
	 * Keys 0 to 5 map to selector resources held under the xml resource type rather than
	 * drawables.
	 */
	public Map<Integer, Integer> m_mapIcon;
	
	public AdapterSendAlarm(Context ctx) {
		m_Context = ctx;
		m_inflater = LayoutInflater.from(m_Context);
		
		m_strSendAlarm = m_Context.getResources().getStringArray(R.array.SendSms);
		
		initIcon();
	}
	
	private void initIcon() {
		m_mapIcon = new HashMap<Integer, Integer>();
		m_mapIcon.put(0, R.xml.send_leave_defense_selector);
		m_mapIcon.put(1, R.xml.send_exit_defense_selector);
		m_mapIcon.put(2, R.xml.send_stay_defense_selector);
		m_mapIcon.put(3, R.xml.send_get_info_selector);
		m_mapIcon.put(4, R.xml.send_cancel_alarm_selector);
		m_mapIcon.put(5, R.xml.send_setting_info_selector);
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
		View view = m_inflater.inflate(R.layout.item_common_v, null);
		
		ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
		// Sets the selector mapped to this position as the image; e.g. position 3 gets
		// send_get_info_selector.
		ivIcon.setImageResource(m_mapIcon.get(position));
		
		TextView tvName = (TextView)view.findViewById(R.id.tv_name);
		tvName.setText(m_strSendAlarm[position]);

		return view;
	}

}

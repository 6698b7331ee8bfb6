/*
 * Fills a settings grid with one cell per entry of the GvSettingTitles string array. Each title is
 * paired with a drawable looked up by the same position in a map built once in the constructor.
 * Every cell is a freshly inflated item_common_v view, and convertView is not reused.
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

public class AdapterSettingGridView extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;
	
	private String[] m_arraySetting;
	/**
	 * Maps grid position to drawable resource id; keys run 0 to 11 in the same order as the title
	 * array.
	 */
	public Map<Integer, Integer> m_mapIcon;//标题图标
	
	public AdapterSettingGridView(Context ctx) {
		m_context = ctx;
		m_inflater = LayoutInflater.from(m_context);
		m_arraySetting = m_context.getResources().getStringArray(R.array.GvSettingTitles);
		initIcon();
	}
	
	//初始化图标
	private void initIcon() {
		// Key n here must describe the same setting as element n of GvSettingTitles, because
		// getView indexes both with one position.
		m_mapIcon = new HashMap<Integer, Integer>();
		m_mapIcon.put(0, R.drawable.setting_center);
		m_mapIcon.put(1, R.drawable.setting_network);
		m_mapIcon.put(2, R.drawable.setting_system);
		m_mapIcon.put(3, R.drawable.setting_phone);
		m_mapIcon.put(4, R.drawable.setting_wireless);
		m_mapIcon.put(5, R.drawable.setting_zone);
		m_mapIcon.put(6, R.drawable.setting_rfid);
		m_mapIcon.put(7, R.drawable.setting_alarm);
		m_mapIcon.put(8, R.drawable.setting_gprs);
		m_mapIcon.put(9, R.drawable.setting_protection);
		m_mapIcon.put(10, R.drawable.setting_email);
		m_mapIcon.put(11, R.drawable.setting_time);
	}
	
	@Override
	public int getCount() {
		return m_arraySetting.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		view = m_inflater.inflate(R.layout.item_common_v, null);
		
		//icon
		ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
		// The map value is unboxed to int, so every position up to getCount() - 1 needs an entry
		// in initIcon.
		icon.setImageResource(m_mapIcon.get(position));
		
		//title
		TextView title = (TextView) view.findViewById(R.id.tv_name);
		title.setText(m_arraySetting[position]);
		
		return view;
	}
}

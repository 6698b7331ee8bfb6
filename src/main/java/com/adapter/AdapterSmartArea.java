/*
 * Backs a list of areas in which each row shows an area's name and an icon chosen by its type,
 * with a highlighted icon for the row at the selected position. Icon resource ids are copied once
 * from two resource arrays in the constructor. The row count is cached and refreshed only by
 * notifyDataSetChanged(), so callers must call it after changing the list they passed in.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevel.R;
import com.tech.struct.StructArea;

import java.util.List;

public class AdapterSmartArea extends BaseAdapter { // 区域列表Adapter
	private List<StructArea> m_listArea;
	private Context m_context;
	private LayoutInflater m_inflater;
	/**
	 * Cached row count, set only in the constructor and in notifyDataSetChanged().
	 */
	private int m_s32Size;

	/**
	 * Icon ids indexed by area type minus one; m_arrayIconSel supplies the icon for the selected
	 * row.
	 */
	private int[] m_arrayIcon;
	private int[] m_arrayIconSel;
	/**
	 * List index of the highlighted row, not an area number; it starts at the first row.
	 */
	private int m_s32AreaPos = 0;
	
	public AdapterSmartArea(Context context, List<StructArea> listArea) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);

		TypedArray typedArraySel = context.getResources().obtainTypedArray(R.array.AreaIconSel); // 区域选中图标
		m_arrayIconSel = new int[typedArraySel.length()];
		for (int i = 0; i < typedArraySel.length(); i++) {
			m_arrayIconSel[i] = typedArraySel.getResourceId(i, 0);
		}
		typedArraySel.recycle();
		
		TypedArray typedArray = context.getResources().obtainTypedArray(R.array.AreaIcon); // 区域图标
		m_arrayIcon = new int[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			m_arrayIcon[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();
		
		m_listArea = listArea;
		if (m_listArea != null) {
			m_s32Size = m_listArea.size();
		} else {
			m_s32Size = 0;
		}
	}
	
	/**
	 * Linear search for the list index of the first area with this number, which suits setPos();
	 * returns -1 when there is no match or the list is null or empty.
	 */
	public int getAreaListPos(int areaNum) { 
		if (m_listArea != null && m_listArea.size() > 0) { 
			for (int i = 0; i < m_listArea.size(); i++) {
				if (m_listArea.get(i) != null && m_listArea.get(i).getAreaNo() == areaNum) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
	
	// 设置当前位置
	public void setPos(int s32AreaPos) {
		// Calls the superclass directly, so this only redraws and does not recompute the cached
		// count.
		this.m_s32AreaPos = s32AreaPos;
		super.notifyDataSetChanged();
	}
	
	// 获取当前区域号
	public int getCurrentAreaNo() {
		// Returns -1 when nothing can be selected or the stored position lies outside the list.
		if (m_listArea == null || m_listArea.size() == 0 || m_s32AreaPos < 0 || m_s32AreaPos >= m_listArea.size()) {
			return -1;
		} 
		return m_listArea.get(m_s32AreaPos).getAreaNo();
	}
	
	@Override
	public int getCount() {
		return m_s32Size;
	}

	@Override
	public Object getItem(int position) {
		if (position < m_listArea.size()) {// 防止越界
			return m_listArea.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_area, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.label = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (m_listArea != null && position < m_listArea.size()) {
			int s32AreaType = m_listArea.get(position).getType();
			// Area types start at 1, so type 1 uses index 0 and type 3 uses index 2; type 0 or a
			// type past the array sets no icon.
			s32AreaType -= 1;
			if (s32AreaType >= 0 && s32AreaType < m_arrayIconSel.length) {
				if (position == m_s32AreaPos) {
					holder.icon.setImageResource(m_arrayIconSel[s32AreaType]);
				} else {
					holder.icon.setImageResource(m_arrayIcon[s32AreaType]);
				}
			}
		}
		if (m_listArea != null && position < m_listArea.size()) {
			holder.label.setText(m_listArea.get(position).getName());
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-reads the list size so that rows added to or removed from the shared list appear.
		m_s32Size = m_listArea != null ? m_listArea.size() : 0;
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView icon;
		TextView label;
	}
}

/*
 * Shows a list of channels labelled CH 1 to CH n, where n is the count given to the constructor,
 * and marks one selected channel with its own background.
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

public class AdapterCh extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;
	
	private int m_s32Ch;
	private int m_s32Select = 0;
	
	public AdapterCh(Context ctx, int a_s328Ch) {
		m_context = ctx;
		m_inflater = LayoutInflater.from(m_context);
		
		m_s32Ch = a_s328Ch;
	}
	
	/**
	 * Takes a zero-based position; the new marking appears the next time the rows are drawn, for
	 * example after notifyDataSetChanged.
	 */
	public void setSelect(int nSelect) {
		m_s32Select = nSelect;
	}

	@Override
	public int getCount() {
		return m_s32Ch;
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
		// A new row is inflated on every call and convertView is not reused.
		View view = m_inflater.inflate(R.layout.item_ch, null);
				
		TextView text = (TextView)view.findViewById(R.id.item_name);
		// Labels are one-based: position 0 reads CH 1.
		int s32Ch = position + 1;
		text.setText("CH " + s32Ch);

		ImageView icon = (ImageView)view.findViewById(R.id.item_icon);
		if (position == m_s32Select) {
			icon.setBackgroundResource(R.drawable.video_page_sel);
		}
		else {
			icon.setBackgroundResource(R.drawable.selector_video_page);
		}
		return view;
	}

}

/*
 * Lists replay file names, one text row per string in the given list, with getCount reading the
 * list size on each call.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendevel.R;

import java.util.ArrayList;

public class AdapterReplay extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;
	private ArrayList<String> m_arrayFileName;
	public AdapterReplay(Context ctx, ArrayList<String> aList) {
		m_context = ctx;
		m_inflater = LayoutInflater.from(m_context);
		// The list is kept by reference, so changes made to it show up after the owner calls
		// notifyDataSetChanged.
		m_arrayFileName = aList;
	}

	@Override
	public int getCount() {
		return m_arrayFileName.size();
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
		// A new row is inflated on each call and only its name text is set.
		View view = m_inflater.inflate(R.layout.item_replay, null);
		TextView tvName = (TextView)view.findViewById(R.id.tv_name);
		tvName.setText(m_arrayFileName.get(position));
		return view;
	}

}

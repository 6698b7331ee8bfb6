/*
 * Shows eight fixed rows of switch commands: the first four turn switches 1 to 4 on, and the last
 * four turn them off. Each row gets a numbered label and an on or off icon, and no data list is
 * involved.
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

public class AdapterSendSwitch1 extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	
	public AdapterSendSwitch1(Context ctx) {
		m_Context = ctx;
		m_inflater = LayoutInflater.from(m_Context);
	}

	@Override
	public int getCount() {
		// Four switches, each with an on and an off row.
		return 4 * 2;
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
		TextView tvName = (TextView)view.findViewById(R.id.tv_name);
		// Positions 0 to 3 are numbered position+1 and positions 4 to 7 position-3, so position 4
		// reads as switch-off 1 and position 7 as switch-off 4.
		if (position < 4) {
			tvName.setText(m_Context.getString(R.string.sms_send_switch_on)+(position+1));
			ivIcon.setImageResource(R.drawable.send_switch_on_selector);
		} else {
			tvName.setText(m_Context.getString(R.string.sms_send_switch_off)+(position-3));
			ivIcon.setImageResource(R.drawable.send_switch_off_selector);
		}

		return view;
	}

}

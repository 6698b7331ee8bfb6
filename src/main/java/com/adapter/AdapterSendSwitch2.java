/*
 * Feeds an AdapterView eight fixed rows of icon and label: rows 0 to 3 show the switch-on string
 * and icon, rows 4 to 7 the switch-off ones, and getView inflates each row anew without reusing
 * convertView.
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

public class AdapterSendSwitch2 extends BaseAdapter {
	private Context m_Context;
	private LayoutInflater m_inflater;
	
	public AdapterSendSwitch2(Context context) {
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
	}
	
	@Override
	public int getCount() {
		return 8;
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
		
		View v = m_inflater.inflate(R.layout.item_common_v, null);
		
		ImageView icon = (ImageView) v.findViewById(R.id.iv_icon);
		TextView title = (TextView) v.findViewById(R.id.tv_name);
		
		if (position < 4) {
			
			// Adds position + 5, so positions 0 to 3 are labelled 5 to 8.
			title.setText(m_Context.getString(R.string.sms_send_switch_on) + (position + 5));
			icon.setImageResource(R.drawable.send_switch_on_selector);
		}else {
			
			// Adds position + 1, so positions 4 to 7 are also labelled 5 to 8; position 4 reads as
			// the off string followed by 5.
			title.setText(m_Context.getString(R.string.sms_send_switch_off) + (position + 1));
			icon.setImageResource(R.drawable.send_switch_off_selector);
		}
		
		return v;
	}

}

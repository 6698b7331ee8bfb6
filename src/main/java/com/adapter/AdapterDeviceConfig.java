/*
 * Lists configured panel devices from StructMainPanelParaMux entries, one row each with the zone
 * number, a name and an id code. The entry's device type chooses the getters: type 1 uses the zone
 * name and id, type 2 the remote ones, type 3 the switch ones. A null list is replaced by an empty
 * one, so getCount and getView need no null checks.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendevel.R;
import com.struct.StructMainPanelParaMux;

import java.util.ArrayList;

public class AdapterDeviceConfig extends BaseAdapter {
	
	private Context m_context;
	private LayoutInflater m_inflater;
	
	private ArrayList<StructMainPanelParaMux> m_listMainPanelParaMux;
	
	
	public AdapterDeviceConfig(Context ctx, ArrayList<StructMainPanelParaMux> _listPanelZonePara) {
		m_context = ctx;
		m_inflater = LayoutInflater.from(m_context);
		if (_listPanelZonePara == null) {
			m_listMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();
		}
		else {
			m_listMainPanelParaMux = _listPanelZonePara;
		}
		
	}

	@Override
	public int getCount() {
		return m_listMainPanelParaMux.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry itself rather than its position.
		return m_listMainPanelParaMux.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated fresh for each row, so a row whose type matches no branch below keeps the
		// layout's own name and code text.
		View view = m_inflater.inflate(R.layout.item_ma_device, null);
		
		TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvCode = (TextView) view.findViewById(R.id.tv_code);
		
		// Concatenating with an empty string turns the zone number into its text form.
		tvNum.setText(""+m_listMainPanelParaMux.get(position).getZoneNum());
		
		int devType = m_listMainPanelParaMux.get(position).getDevType();
		// Types other than 1, 2 or 3 leave name and code untouched.
		if (devType == 1) {
			tvName.setText(m_listMainPanelParaMux.get(position).getZoneName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getZoneID());
		} else if (devType == 2) {
			tvName.setText(m_listMainPanelParaMux.get(position).getRemoteName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getRemoteID());
		} else if (devType == 3) {
			tvName.setText(m_listMainPanelParaMux.get(position).getSwitchName());
			tvCode.setText(m_listMainPanelParaMux.get(position).getSwitchID());
		}
		return view;
	}

}

package com.adapter;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crrepa.ble.scan.bean.CRPScanDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE devices a scan has found, one row each with the device name over its address. A
 * device found again replaces its earlier entry. The rows are built in code.
 */
public class ScanResultsAdapter extends BaseAdapter {
	private List<CRPScanDevice> m_listScanDevice = new ArrayList<CRPScanDevice>();

	/**
	 * Adds the device, or replaces the entry with the same address, and refreshes the list.
	 */
	public void addScanResult(CRPScanDevice scanDevice) {
		String strAddress = getAddress(scanDevice);
		for (int i = 0; i < m_listScanDevice.size(); i++) {
			if (strAddress != null && strAddress.equals(getAddress(m_listScanDevice.get(i)))) {
				m_listScanDevice.set(i, scanDevice);
				notifyDataSetChanged();
				return;
			}
		}
		m_listScanDevice.add(scanDevice);
		notifyDataSetChanged();
	}

	public void clearScanResults() {
		m_listScanDevice.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return m_listScanDevice.size();
	}

	@Override
	public CRPScanDevice getItem(int s32Position) {
		return m_listScanDevice.get(s32Position);
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}

	@Override
	public View getView(int s32Position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(parent.getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			int s32Padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					parent.getContext().getResources().getDisplayMetrics());
			layout.setPadding(s32Padding, s32Padding, s32Padding, s32Padding);
			viewHolder = new ViewHolder();
			viewHolder.tvName = new TextView(parent.getContext());
			viewHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			viewHolder.tvName.setTextColor(Color.BLACK);
			viewHolder.tvAddress = new TextView(parent.getContext());
			viewHolder.tvAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			viewHolder.tvAddress.setTextColor(Color.GRAY);
			layout.addView(viewHolder.tvName);
			layout.addView(viewHolder.tvAddress);
			layout.setTag(viewHolder);
			convertView = layout;
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CRPScanDevice scanDevice = m_listScanDevice.get(s32Position);
		String strName = getName(scanDevice);
		String strAddress = getAddress(scanDevice);
		// A device without a name shows its address on the first line.
		viewHolder.tvName.setText(strName != null && strName.length() > 0 ? strName : strAddress);
		viewHolder.tvAddress.setText(strAddress);
		return convertView;
	}

	private static String getAddress(CRPScanDevice scanDevice) {
		BluetoothDevice device = scanDevice == null ? null : scanDevice.getDevice();
		return device == null ? null : device.getAddress();
	}

	/**
	 * Null when the name is unknown or may not be read without the Bluetooth permission.
	 */
	private static String getName(CRPScanDevice scanDevice) {
		BluetoothDevice device = scanDevice == null ? null : scanDevice.getDevice();
		if (device == null) {
			return null;
		}
		try {
			return device.getName();
		} catch (SecurityException e) {
			return null;
		}
	}

	private static final class ViewHolder {
		TextView tvName;
		TextView tvAddress;
	}
}

/*
 * Lists devices found for adding, one row per StructAddDevice, each with a type icon, a name and a
 * wireless id, plus either an add button or an added label. The constructor loads icon ids and
 * type names from two resource arrays that getView indexes by each entry's DevType, while the
 * other shown values come from the entry's string map. Row views are recycled through a ViewCache
 * kept in the view tag. Pressing add hands the row position back to the AdapterCallBackListener
 * with CMD_ADD, and after changing the list the caller must call notifyDataSetChanged so the
 * cached count follows.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevel.R;
import com.struct.StructAddDevice;
import com.util.LogUtil;
import com.util.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class AdapterAddSmartDeviceEx extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;

	private List<StructAddDevice> m_listAddDevice;

	private boolean m_bIsAddedMode = false;
	/**
	 * Row count cached from the list; it stays 0 for a null list and is refreshed only in
	 * notifyDataSetChanged.
	 */
	private int m_s32Size;
	private int[] m_iconIds;
	private String[] m_arrayDeviceName;
	private AdapterCallBackListener m_adapterCallBackListener;

	/**
	 * Command code passed as the first argument to onListenerCallBack when a row's add button is
	 * pressed.
	 */
	public static final int CMD_ADD = 1;

	public AdapterAddSmartDeviceEx(Context ctx, List<StructAddDevice> aList, AdapterCallBackListener listener, int s32ResIconArrayId, int s32ResNameArrayId) {
		m_context = ctx;
		m_inflater = LayoutInflater.from(m_context);
		m_listAddDevice = aList;
		if (m_listAddDevice == null) {
			m_s32Size = 0;
		}
		else {
			m_s32Size = m_listAddDevice.size();
		}

		m_adapterCallBackListener = listener;

		// Resolves each entry of the icon array to its drawable id, giving 0 for an entry that is
		// not a resource; the TypedArray is recycled once its ids are copied.
		final TypedArray typedArrayIcon = ctx.getResources().obtainTypedArray(s32ResIconArrayId);
		m_iconIds = new int[typedArrayIcon.length()]; 
		for (int i = 0; i < typedArrayIcon.length(); i++) {  
			m_iconIds[i] = typedArrayIcon.getResourceId(i, 0);  
		}  
		typedArrayIcon.recycle();
		m_arrayDeviceName = ctx.getResources().getStringArray(s32ResNameArrayId);

		m_bIsAddedMode = false;
	}

	/**
	 * One-way switch: once called, every row shows the added label and the device's own name, with
	 * no add button.
	 */
	public void setIsAddedMode() {
		m_bIsAddedMode = true;
	}

	@Override
	public int getCount() {
		return m_s32Size;
	}

	@Override
	public Object getItem(int s32Position) {
		return s32Position;
	}

	@Override
	public long getItemId(int s32Position) {
		return s32Position;
	}

	/**
	 * Re-reads the list size before the base notification, so getCount matches a list that was
	 * changed in place.
	 */
	public void notifyDataSetChanged() {
		m_s32Size = m_listAddDevice.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int s32Position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewCache viewCache;

		if (view == null) {
			view = m_inflater.inflate(R.layout.item_ma_add_device, null);
			viewCache = new ViewCache(view);
			view.setTag(viewCache);
		}
		else {
			viewCache = (ViewCache)view.getTag();
		}

		TextView tvName = viewCache.getNameView();
		TextView tvAddr = viewCache.getAddrView();
		TextView tvAdded = viewCache.getAddedTextView();
		Button btnAdd = viewCache.getAddButtonView();
		ImageView ivIcon = viewCache.getIconImageView();

		HashMap<String, String> hmData = m_listAddDevice.get(s32Position).getMapData();
		// Provisional text, replaced below by the type name or, for added rows, by this same value
		// again.
		tvName.setText(XmlDevice.getStrValue(hmData.get("Name")));

		int s32DevType = XmlDevice.getS32Value(hmData.get("DevType"));
		int s32WlType = XmlDevice.getS32Value(hmData.get("WlType"));
		// DevType indexes both resource arrays; e.g. with 10 icons, type 3 shows m_iconIds[3],
		// while type 12 falls back to the generic alarm drawable and is logged.
		if (s32DevType < m_iconIds.length) {
			ivIcon.setImageResource(m_iconIds[s32DevType]);
		}
		else {
			ivIcon.setImageResource(R.drawable.device_wlalarm_on);
			LogUtil.d("s32DevType = " + s32DevType + ", m_iconIds.length = " + m_iconIds.length);
		}
		if (s32DevType < m_arrayDeviceName.length) {
			tvName.setText(m_arrayDeviceName[s32DevType]);
		}
		else {
			tvName.setText(m_context.getString(R.string.all_sensor));
			LogUtil.d("s32DevType = " + s32DevType + ", m_nameIds.length = " + m_arrayDeviceName.length);
		}

		String strAddr = "";
		// Only WlType 0 shows the WlId; every other type sets empty text, so a recycled row keeps
		// no earlier address.
		if (s32WlType == 0) {
			strAddr = XmlDevice.getStrValue(hmData.get("WlId"));
		}
		tvAddr.setText(strAddr);
		
		boolean bIsAdded = m_listAddDevice.get(s32Position).isAdd();
		// The add button appears only for rows not yet added and only outside added mode; the
		// position is kept in the button tag and read back on click.
		if (!bIsAdded && !m_bIsAddedMode) {
			tvAdded.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setTag(s32Position);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int s32Position = (Integer)v.getTag();
					if (m_adapterCallBackListener != null) {
						// Reports CMD_ADD with the clicked position; without a listener the click
						// does nothing.
						m_adapterCallBackListener.onListenerCallBack(CMD_ADD, s32Position, 1, 0);
					}
				}
			});
		}
		else {
			btnAdd.setVisibility(View.GONE);
			tvAdded.setVisibility(View.VISIBLE);

			String strName = XmlDevice.getStrValue(hmData.get("Name"));
			tvName.setText(strName);
		}

		return view;
	}

	/**
	 * Holds a row's child views and looks each one up on first use only, so a recycled row skips
	 * repeated findViewById calls.
	 */
	public class ViewCache {
		private View baseView;
		private TextView tvName;
		private TextView tvAddr;
		private TextView tvAdded;
		private Button btnAdd;
		private ImageView ivIcon;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getNameView() {
			if (tvName == null) {
				tvName = (TextView)baseView.findViewById(R.id.tv_name);
			}
			return tvName;
		}

		public TextView getAddrView() {
			if (tvAddr == null) {
				tvAddr = (TextView)baseView.findViewById(R.id.tv_addr);
			}
			return tvAddr;
		}

		public TextView getAddedTextView() {
			if (tvAdded == null) {
				tvAdded = (TextView)baseView.findViewById(R.id.tv_added);
			}
			return tvAdded;
		}

		public Button getAddButtonView() {
			if (btnAdd == null) {
				btnAdd = (Button)baseView.findViewById(R.id.btn_add);
			}
			return btnAdd;
		}

		public ImageView getIconImageView() {
			if (ivIcon == null) {
				ivIcon = (ImageView)baseView.findViewById(R.id.iv_icon);
			}
			return ivIcon;
		}
	}
}

/*
 * Shows one row per zone from a list of integer status words. Bits of each word become a two-digit
 * zone number, alarm and fault icons, and either a bypass slide switch or a disabled label. A
 * toggle only reports the position and "T" or "F" to the registered CallBackListener; the word's
 * switch bit changes through updateCheckStatus.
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
import com.tech.custom.CallBackListener;
import com.view.SlipButton;

import java.util.List;

public class AdapterSettingZoneBypass extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;
	private CallBackListener m_callBackListener;	// 回调接口
	
	/**
	 * One status word per zone, indexed by position; bit 0x01 set shows the switch instead of the
	 * disabled label, and bit 0x04 sets the switch on.
	 */
	private List<Integer> m_listByway;
	
	public AdapterSettingZoneBypass(Context context, List<Integer> listData) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listByway = listData;
	}

	@Override
	public int getCount() {
		return (m_listByway != null) ? m_listByway.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setCallBackListener(CallBackListener callBackListener) {
		m_callBackListener = callBackListener;
	}
	
	/**
	 * Returns the adapter's own list, so edits made by updateCheckStatus are visible to the
	 * caller.
	 */
	public List<Integer> getList() {
		return m_listByway;
	}

	/**
	 * 更新数据
	 */
	public void updateData(List<Integer> listData) {
		m_listByway = listData;
	}
	
	/**
	 * 更新相应的状态信息
	 * @param position
	 * @param bIsState
	 */
	public void updateCheckStatus(int position, boolean bIsState) {
		if (bIsState) {
			// Sets bit 0x04; for example 0x01 becomes 0x05, and 0x05 stays 0x05.
			m_listByway.set(position, m_listByway.get(position) | 0x04);
		}
		else {
			// Clears bit 0x04 and, because the mask is 0xFB, also drops any bits above the low
			// byte; for example 0x05 becomes 0x01.
			m_listByway.set(position, m_listByway.get(position) & 0xFB);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewCache viewCache;
		
		if (view == null) {
			view = m_inflater.inflate(R.layout.item_ma_simple_bypass, null);
			// Inflation and view lookups happen only for new rows; recycled rows reuse the
			// ViewCache stored in their tag.
			viewCache = new ViewCache(view);
			
			view.setTag(viewCache);
		} else {
			viewCache = (ViewCache) view.getTag();
		}
		
		// 防区编号
		TextView idView = viewCache.getIdView();
		// Zone numbers are one-based and zero-padded, so position 0 shows "01" and position 11
		// shows "12".
		idView.setText(String.format("%02d", position + 1));
		
		// 报警
		ImageView alarmView = viewCache.getAlarmView();
		// The alarm icon shows only when both low bits are set: 0x07 & 0x03 = 3 shows it, while
		// 0x05 & 0x03 = 1 hides it.
		if ((m_listByway.get(position) & 0x03) == 0x03) {
			alarmView.setVisibility(View.VISIBLE);
		} else {
			alarmView.setVisibility(View.INVISIBLE);
		}
		
		// 故障
		ImageView faultView = viewCache.getFaultView();
		// The fault icon needs the low byte above 0x08 and bit 0x01 set: 0x09 shows it, while 0x08
		// and 0x05 hide it.
		if ((m_listByway.get(position) & 0xFF) > 0x08 && (m_listByway.get(position) & 0x01) == 0x01) {
			faultView.setVisibility(View.VISIBLE);
		} else {
			faultView.setVisibility(View.INVISIBLE);
		}
		
		// 禁用启用的背景图片
		TextView statusView = viewCache.getStatusView();
		
		SlipButton slipBtn = viewCache.getButtonView();
		if ((m_listByway.get(position) & 0x01) == 0x01) {
			slipBtn.setVisibility(View.VISIBLE);
			statusView.setVisibility(View.GONE);

			slipBtn.setCheck(((m_listByway.get(position) & 0x04) == 0x04));
			// The position goes in the tag because a recycled switch serves different rows over
			// time; the listener set next replaces the old one and reads the current row from the
			// tag.
			slipBtn.setTag(position);
			slipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {
				@Override
				public void OnChanged(View v, boolean bChecked) {
					int s32Tag = (Integer) v.getTag();
					if (bChecked) {
						// 开
						m_callBackListener.onVideoCallBack(0, s32Tag, "T");
					} else {
						// 关
						m_callBackListener.onVideoCallBack(0, s32Tag, "F");
					}
				}
			});
		} else {
			// 禁用
			slipBtn.setVisibility(View.GONE);
			statusView.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	/**
	 * 优化Item布局
	 *
	 */
	public class ViewCache {
		private View baseView;
		
		private ImageView alarmView;
		private ImageView faultView;
		private TextView idView;
		private TextView statusView;
		private SlipButton slipBtn;
		
		public ViewCache(View view) {
			baseView = view;
		}
		
		/**
		 * Get Id TextView
		 * @return Id TextView
		 */
		public TextView getIdView() {
			if (idView == null) {
				idView = (TextView) baseView.findViewById(R.id.tv_id);
			}
			
			return idView;
		}
		
		/**
		 * Get Alarm ImageView
		 * @return Alarm ImageView
		 */
		public ImageView getAlarmView() {
			if (alarmView == null) {
				alarmView = (ImageView) baseView.findViewById(R.id.iv_alarm);
			}
			
			return alarmView;
		}
		
		/**
		 * Get Fault ImageView
		 * @return Fault ImageView
		 */
		public ImageView getFaultView() {
			if (faultView == null) {
				faultView = (ImageView) baseView.findViewById(R.id.iv_fault);
			}
			
			return faultView;
		}
		
		/**
		 * Get Status TextView
		 * @return Status TextView
		 */
		public TextView getStatusView() {
			if (statusView == null) {
				statusView = (TextView) baseView.findViewById(R.id.tv_status);
			}
			
			return statusView;
		}
		
		/**
		 * Get Button SlipButton
		 * @return Button SlipButton
		 */
		public SlipButton getButtonView() {
			if (slipBtn == null) {
				slipBtn = (SlipButton) baseView.findViewById(R.id.sbtn_zone_bypass);
			}
			
			return slipBtn;
		}
	}
}

/*
 * Feeds a grouped device list in which each entry is either a heading (view type 0) naming a
 * device kind or a device row. A device row's layout depends on the DevType in its attribute map:
 * a single switch, a colored light with up to three channel switches, a curtain with three
 * buttons, or plain text. Rows carry their device type, list position and, where needed, a channel
 * or curtain-control value as view tags. Three shared listeners read these tags back and forward
 * user actions to one AdapterCallBackListener as (command, position, operation, extra). The
 * backing list can be replaced through notifyDataSetChanged(List).
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.R;
import com.tech.struct.StructDeviceClassify;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.SlipButton;

import java.util.HashMap;
import java.util.List;

public class AdapterSmartDeviceClassifyEx extends BaseAdapter { // 智能设备列表Adapter

	private LayoutInflater			m_inflater;
	private List<StructDeviceClassify>	m_listTypeDevice;
	/**
	 * Icon id tables filled once in the constructor; the first two both come from DeviceIcon and
	 * the third from DeviceIconOffStatus.
	 */
	private int[]					m_arrayIconSelIds;
	private int[]					m_arrayIconOnStatusIds;		// 开/进
	private int[]					m_arrayIconOffStatusIds;	// 关/出
	
	/**
	 * Heading labels indexed by device type; the last entry is the fallback for larger types.
	 */
	private String[]				m_arrayDeviceName;
	/**
	 * May be null; every listener checks it before calling back.
	 */
	private AdapterCallBackListener	m_adapterCallBackListener;

	public AdapterSmartDeviceClassifyEx(Context context, List<StructDeviceClassify> listDevice,
			AdapterCallBackListener adapterCallBackListener) {
		m_inflater = LayoutInflater.from(context);
		m_listTypeDevice = listDevice;
		m_adapterCallBackListener = adapterCallBackListener;
		m_arrayDeviceName = context.getResources().getStringArray(R.array.SmartDeviceText); 
		
		TypedArray typedArray = context.getResources().obtainTypedArray(R.array.DeviceIcon);									// 预置设备图标
		m_arrayIconSelIds = new int[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			m_arrayIconSelIds[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();
		
		typedArray = context.getResources().obtainTypedArray(R.array.DeviceIcon);												// 预置设备图标
		m_arrayIconOnStatusIds = new int[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			m_arrayIconOnStatusIds[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();

		
		typedArray = context.getResources().obtainTypedArray(R.array.DeviceIconOffStatus);										// 预置设备图标
		m_arrayIconOffStatusIds = new int[typedArray.length()];
		for (int i = 0; i < typedArray.length(); i++) {
			m_arrayIconOffStatusIds[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();
		
	}
	
	@Override
	public int getCount() {
		// Reads the list size live, so a replaced or changed list takes effect on the next notify.
		return m_listTypeDevice.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < m_listTypeDevice.size()) { // 防止越界
			return m_listTypeDevice.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() { // 返回多个ItemType
		// There are two layouts, heading and device row, so getItemViewType must return only 0 or
		// 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) { // 根据当前位置返回不同的ItemType
		// Uses the entry's classify type, not its DevType: 0 means a heading and any other value a
		// device row.
		return m_listTypeDevice.get(position).getType();
	};

	public void notifyDataSetChanged(List<StructDeviceClassify> listDevice) {
		// Replaces the list reference and then redraws; getCount picks up the new size.
		m_listTypeDevice = listDevice;
		notifyDataSetChanged();
	};

	/** 开关状态改变 触发 listener参数：命令，位置，操作(1开/2关)，回路号 **/
	SlipButton.OnChangedListener	m_onChangedListener	= new SlipButton.OnChangedListener() {
															// Dispatches on the type tag set in getView. Tag 0
															// sends CMD_ONCHANGE_SWITCH, and tag 7 sends
															// CMD_ONCHANGE_LIGHT with the channel index from the
															// sn tag as the extra. The operation is 1 when
															// switched on and 2 when switched off, and other
															// type tags send nothing. For example, turning off
															// the second channel of the light at position 4
															// sends (9, 4, 2, 1).
															public void OnChanged(View v, boolean checkState) {
																if (m_adapterCallBackListener != null) {
																	int s32DevType = (Integer) v.getTag(R.id.sbtn_smart_dev_type);
																	switch (s32DevType) {
																		case 0:		// 开关
																			int s32Position = 0;
																			s32Position = (Integer) v.getTag(R.id.smart_dev_position);
																			if (checkState) {
																				if (m_adapterCallBackListener != null) {
																					m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_SWITCH, s32Position, 1, 0);
																				}
																			} else {
																				if (m_adapterCallBackListener != null) {
																					m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_SWITCH, s32Position, 2, 0);
																				}
																			}																			
																			break;
																		case 7:		// 七彩灯
																			s32Position = (Integer) v.getTag(R.id.smart_dev_position);
																			int s32Sn = (Integer) v.getTag(R.id.smart_dev_sn);
																			if (checkState) {
																				if (m_adapterCallBackListener != null) {
																					m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_LIGHT, s32Position, 1, s32Sn);
																				}
																			} else {
																				if (m_adapterCallBackListener != null) {
																					m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_LIGHT, s32Position, 2, s32Sn);
																				}
																			}
																			break;
																	}
																}
															}
														};

	/**
	 * Command codes passed as the first callback argument; the listeners here send CMD_ONCLICK,
	 * CMD_ONLONG_CLICK and the three CMD_ONCHANGE codes.
	 */
	public static final int			CMD_ONCLICK				= 0;
	public static final int			CMD_ONLONG_CLICK		= 1;
	public static final int			CMD_ONCLICK_OPEN		= 2;
	public static final int			CMD_ONCLICK_CLOSE		= 3;
	public static final int			CMD_ONCLICK_UP			= 4;
	public static final int			CMD_ONCLICK_DOWN		= 5;
	public static final int			CMD_ONCLICK_ICON		= 6;
	public static final int			CMD_ONCLICK_THREE_LED	= 7;
	
	public static final int			CMD_ONCHANGE_SWITCH		= 8;
	public static final int			CMD_ONCHANGE_LIGHT		= 9;
	public static final int			CMD_ONCHANGE_CURTAIN	= 10;
	
	/** 长按 触发 listener参数：位置 **/
	android.view.View.OnLongClickListener	m_onLongClickListerner	= new View.OnLongClickListener() {

																		@Override
																		public boolean onLongClick(View v) {
																			// getView sets this position tag on every device
																			// row's layout_smart_device.
																			int s32Position = (Integer) v.getTag(R.id.smart_dev_position);
																			if (m_adapterCallBackListener != null) {
																				m_adapterCallBackListener.onListenerCallBack(CMD_ONLONG_CLICK, s32Position, 0, 0);
																			}
																			// Returning true consumes the long press, so the
																			// row's click listener does not fire as well.
																			return true;
																		}
																	};

	/** 点击 触发 listener参数：命令，位置，窗帘控制 **/
	View.OnClickListener			m_onClickListener		= new View.OnClickListener() {
																public void onClick(View v) {
																	// Both tags are read before the switch, so every
																	// view given this listener must carry a type tag and
																	// a position tag.
																	int s32DevType = (Integer) v.getTag(R.id.sbtn_smart_dev_type);
																	int s32Position = (Integer) v.getTag(R.id.smart_dev_position);
																	int s32Ctrl;
																	switch (s32DevType) {
																		case 8:		// 窗帘
																			// The control code comes from the curtain button
																			// that was pressed and is passed through as the
																			// operation argument.
																			s32Ctrl = (Integer) v.getTag(R.id.smart_dev_ctrl);
																			if (m_adapterCallBackListener != null) {
																				m_adapterCallBackListener.onListenerCallBack(CMD_ONCHANGE_CURTAIN, s32Position, s32Ctrl, 0);
																			}
																			break;
																		default:
																			if (m_adapterCallBackListener != null) {
																				m_adapterCallBackListener.onListenerCallBack(CMD_ONCLICK, s32Position, 0, 0);
																			}
																			break;
																	}
																}
															};

	@Override
	public View getView(int s32Position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and ignores convertView, so no state from an earlier row
		// carries over.
		View itemView = null;

		HashMap<String, Object> hmDev = m_listTypeDevice.get(s32Position).getDevMap();

		// DevType selects the row layout and icon; in the heading branch it selects the label
		// instead.
		int s32DevType = XmlDevice.getS32Value((String) hmDev.get("DevType"));

		if (getItemViewType(s32Position) == 0) { // 显示标题
			itemView = m_inflater.inflate(R.layout.item_smart_device_head, null);
			TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
			String strName = null;
			// Types past the end of the name table fall back to the last label; with 10 names, a
			// DevType of 12 shows entry 9.
			if (s32DevType < m_arrayDeviceName.length) {
				strName = m_arrayDeviceName[s32DevType];
			} else {
				strName = m_arrayDeviceName[m_arrayDeviceName.length - 1];
			}
			tvName.setText(strName);
		} else { // 显示各种设备
			switch (s32DevType) {
				case 0: // 开关
					itemView = m_inflater.inflate(R.layout.item_smart_device_swith, null);
					TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
					TextView tvWlid = (TextView) itemView.findViewById(R.id.tv_wlid);
					ImageView ivIconSwith = (ImageView) itemView.findViewById(R.id.iv_icon);

					tvName.setText(XmlDevice.getStrValue((String) hmDev.get("Name")));
					tvWlid.setText(XmlDevice.getStrValue((String) hmDev.get("WlId")));
					
					// Icon ids are indexed directly by DevType, and types with no entry get a
					// fixed drawable.
					if (s32DevType < m_arrayIconOnStatusIds.length) {
						ivIconSwith.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
					} else {
						ivIconSwith.setImageResource(R.drawable.device_wlalarm_on);
					}

					SlipButton sbtnSmartSwith = (SlipButton) itemView.findViewById(R.id.sbtn_smart_swith);
					// These tags let the shared m_onChangedListener tell which row changed and
					// what kind of device it is.
					sbtnSmartSwith.setTag(R.id.smart_dev_position, s32Position);
					sbtnSmartSwith.setTag(R.id.sbtn_smart_dev_type, 0);
					sbtnSmartSwith.setOnChangedListener(m_onChangedListener);
					// Sn holds one map per channel; a switch reflects only the first map's
					// OnOffStatus, where 1 means checked.
					List<HashMap<String, String>> listHmSnSwith = (List<HashMap<String, String>>) hmDev.get("Sn");
					if (listHmSnSwith != null && listHmSnSwith.size() > 0) {
						HashMap<String, String> hashMap = listHmSnSwith.get(0);
						sbtnSmartSwith.setCheck(XmlDevice.getS32Value(hashMap.get("OnOffStatus")) == 1);
					}

					break;
				case 7: // 七彩灯
					itemView = m_inflater.inflate(R.layout.item_smart_device_light, null);
					tvName = (TextView) itemView.findViewById(R.id.tv_name);
					tvWlid = (TextView) itemView.findViewById(R.id.tv_wlid);
					ImageView ivIconLight = (ImageView) itemView.findViewById(R.id.iv_icon);

					tvName.setText(XmlDevice.getStrValue((String) hmDev.get("Name")));
					tvWlid.setText(XmlDevice.getStrValue((String) hmDev.get("WlId")));

					if (s32DevType < m_arrayIconOnStatusIds.length) {
						ivIconLight.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
					} else {
						ivIconLight.setImageResource(R.drawable.device_wlalarm_on);
					}

					LinearLayout llSwithGroup = (LinearLayout) itemView.findViewById(R.id.ll_swith_group);
					SlipButton sbtnSmartSwith1 = (SlipButton) itemView.findViewById(R.id.sbtn_smart_swith_1);
					SlipButton sbtnSmartSwith2 = (SlipButton) itemView.findViewById(R.id.sbtn_smart_swith_2);
					SlipButton sbtnSmartSwith3 = (SlipButton) itemView.findViewById(R.id.sbtn_smart_swith_3);

					sbtnSmartSwith1.setOnChangedListener(m_onChangedListener);
					sbtnSmartSwith2.setOnChangedListener(m_onChangedListener);
					sbtnSmartSwith3.setOnChangedListener(m_onChangedListener);

					sbtnSmartSwith1.setTag(R.id.sbtn_smart_dev_type, 7);
					sbtnSmartSwith2.setTag(R.id.sbtn_smart_dev_type, 7);
					sbtnSmartSwith3.setTag(R.id.sbtn_smart_dev_type, 7);

					sbtnSmartSwith1.setTag(R.id.smart_dev_position, s32Position);
					sbtnSmartSwith2.setTag(R.id.smart_dev_position, s32Position);
					sbtnSmartSwith3.setTag(R.id.smart_dev_position, s32Position);

					// Shows one switch per channel for one to three channels. Unused switches
					// become INVISIBLE, so they keep their space, while no channels or more than
					// three hide the whole group. For example, two channels give switch 1 sn 0 and
					// switch 2 sn 1, and switch 3 is hidden.
					List<HashMap<String, String>> listHmSnLight = (List<HashMap<String, String>>) hmDev.get("Sn");
					if (listHmSnLight != null && listHmSnLight.size() > 0) {
						switch (listHmSnLight.size()) {
							case 1:
								HashMap<String, String> hmSn1 = listHmSnLight.get(0);
								sbtnSmartSwith1.setTag(R.id.smart_dev_sn, 0);
								sbtnSmartSwith1.setCheck(XmlDevice.getS32Value(hmSn1.get("OnOffStatus")) == 1);
								sbtnSmartSwith2.setVisibility(View.INVISIBLE);
								sbtnSmartSwith3.setVisibility(View.INVISIBLE);
								break;
							case 2:
								hmSn1 = listHmSnLight.get(0);
								sbtnSmartSwith1.setTag(R.id.smart_dev_sn, 0);
								sbtnSmartSwith1.setCheck(XmlDevice.getS32Value(hmSn1.get("OnOffStatus")) == 1);
								HashMap<String, String> hmSn2 = listHmSnLight.get(1);
								sbtnSmartSwith2.setTag(R.id.smart_dev_sn, 1);
								sbtnSmartSwith2.setCheck(XmlDevice.getS32Value(hmSn2.get("OnOffStatus")) == 1);
								sbtnSmartSwith3.setVisibility(View.INVISIBLE);
								break;
							case 3:
								hmSn1 = listHmSnLight.get(0);
								sbtnSmartSwith1.setTag(R.id.smart_dev_sn, 0);
								sbtnSmartSwith1.setCheck(XmlDevice.getS32Value(hmSn1.get("OnOffStatus")) == 1);
								hmSn2 = listHmSnLight.get(1);
								sbtnSmartSwith2.setTag(R.id.smart_dev_sn, 1);
								sbtnSmartSwith2.setCheck(XmlDevice.getS32Value(hmSn2.get("OnOffStatus")) == 1);
								HashMap<String, String> hmSn3 = listHmSnLight.get(2);
								sbtnSmartSwith3.setTag(R.id.smart_dev_sn, 2);
								sbtnSmartSwith3.setCheck(XmlDevice.getS32Value(hmSn3.get("OnOffStatus")) == 1);
								break;
							default:
								llSwithGroup.setVisibility(View.GONE);
								break;
						}
					} else {
						llSwithGroup.setVisibility(View.GONE);
					}
					break;
				case 8: // 窗帘
					itemView = m_inflater.inflate(R.layout.item_smart_device_curtain, null);
					tvName = (TextView) itemView.findViewById(R.id.tv_name);
					tvWlid = (TextView) itemView.findViewById(R.id.tv_wlid);
					ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);

					tvName.setText(XmlDevice.getStrValue((String) hmDev.get("Name")));
					tvWlid.setText(XmlDevice.getStrValue((String) hmDev.get("WlId")));

					if (s32DevType < m_arrayIconOnStatusIds.length) {
						ivIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
					} else {
						ivIcon.setImageResource(R.drawable.device_wlalarm_on);
					}

					// All three buttons share m_onClickListener; the type tag 8 set below routes
					// their clicks to its curtain branch.
					ImageButton btnSmartSwith1 = (ImageButton) ViewUtil.setViewListener(itemView, R.id.btn_smart_swith_1, m_onClickListener);
					ImageButton btnSmartSwith2 = (ImageButton) ViewUtil.setViewListener(itemView, R.id.btn_smart_swith_2, m_onClickListener);
					ImageButton btnSmartSwith3 = (ImageButton) ViewUtil.setViewListener(itemView, R.id.btn_smart_swith_3, m_onClickListener);

					btnSmartSwith1.setTag(R.id.sbtn_smart_dev_type, 8);
					btnSmartSwith2.setTag(R.id.sbtn_smart_dev_type, 8);
					btnSmartSwith3.setTag(R.id.sbtn_smart_dev_type, 8);

					btnSmartSwith1.setTag(R.id.smart_dev_position, s32Position);
					btnSmartSwith2.setTag(R.id.smart_dev_position, s32Position);
					btnSmartSwith3.setTag(R.id.smart_dev_position, s32Position);

					// Buttons 1, 2 and 3 map to control codes 1, 3 and 2, which become the
					// operation argument of CMD_ONCHANGE_CURTAIN.
					btnSmartSwith1.setTag(R.id.smart_dev_ctrl, 1);
					btnSmartSwith2.setTag(R.id.smart_dev_ctrl, 3);
					btnSmartSwith3.setTag(R.id.smart_dev_ctrl, 2);
					break;
				default:
					itemView = m_inflater.inflate(R.layout.item_smart_device_text, null);
					tvName = (TextView) itemView.findViewById(R.id.tv_name);
					tvWlid = (TextView) itemView.findViewById(R.id.tv_wlid);
					ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);

					tvName.setText(XmlDevice.getStrValue((String) hmDev.get("Name")));
					tvWlid.setText(XmlDevice.getStrValue((String) hmDev.get("WlId")));

					if (s32DevType < m_arrayIconOnStatusIds.length) {
						ivIcon.setImageResource(m_arrayIconOnStatusIds[s32DevType]);
					} else {
						ivIcon.setImageResource(R.drawable.device_wlalarm_on);
					}
					
					break;
			}

			// Every device layout must contain layout_smart_device. Its tags feed both the click
			// and long-click listeners, so a tap on a row whose type is not 8 sends CMD_ONCLICK.
			LinearLayout layoutItem = (LinearLayout) itemView.findViewById(R.id.layout_smart_device);
			layoutItem.setTag(R.id.sbtn_smart_dev_type, s32DevType);
			layoutItem.setTag(R.id.smart_dev_position, s32Position);
			layoutItem.setOnLongClickListener(m_onLongClickListerner);
			layoutItem.setOnClickListener(m_onClickListener);
		}
		return itemView;
	}
}

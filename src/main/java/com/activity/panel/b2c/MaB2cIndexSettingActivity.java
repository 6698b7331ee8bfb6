/*
 * Builds the settings menu for one panel; each row pairs an icon, a name and a description from
 * resource arrays with the activity it opens. initListView picks one resource set and a matching
 * list of activity classes from the device type, and may put a partition-status row first. It then
 * fills rows by index, so the resource arrays and the class list must line up. A tap starts the
 * row's activity with the device ID, the type and a TYPE index, and the inner adapter only draws
 * rows.
 */
package com.activity.panel.b2c;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.SettingFskWirelessConfigActivity;
import com.activity.panel.SettingNetConfigActivity;
import com.activity.panel.SettingNetWorkActivity;
import com.activity.panel.SettingPanelLogActivity;
import com.activity.panel.SettingPartitionStatusActivity;
import com.activity.panel.SettingPhoneActivity;
import com.activity.panel.SettingTimeDefenseActivity;
import com.activity.panel.SettingWirelessDeviceActivity;
import com.activity.panel.SettingZoneAreaActivity;
import com.zendevel.R;
import com.util.DeviceUtil;

import java.util.ArrayList;

/**
 * B2c索引设置
 * 
 */
public class MaB2cIndexSettingActivity extends MaBaseActivity {
	/** 模块索引信息列表 **/
	private ArrayList<B2cIndexInfo> m_listB2cIndexInfos;

	/** 列表 **/
	private ListView m_lvList;
	/** 设备ID **/
	private String m_strDevId;
	/** 设备类型 **/
	private long m_s64DevType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_index_setting);

		m_lvList = (ListView) findViewById(R.id.lv_module);
		// 返回键
		setBackButton();
		// 标题
		setTitle(R.string.all_setting);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		initListView(m_s64DevType);
	}

	/**
	 * 初始化列表
	 * 
	 * @param s64DevType
	 */
	private void initListView(long s64DevType) {
		// Insert position for listClass; since each add lands at the end, list order is menu
		// order.
		int s32Index = 0;
		m_listB2cIndexInfos = new ArrayList<B2cIndexInfo>();
		ArrayList<Class<?>> listClass = new ArrayList<Class<?>>();

		String[] arrayMoudle;
		String[] arrayMoudleDescription;

		TypedArray typedArray;

		// The WiFi list has six classes and pairs with the Wifi resource arrays. A panel for which
		// checkIsOneWiFiPanel holds goes to the else branch instead, where it can still get
		// SettingNetConfigActivity.
		if (DeviceUtil.checkIsWiFiPanel(s64DevType) && !DeviceUtil.checkIsOneWiFiPanel(s64DevType)) { // WiFi面板
			listClass.add(s32Index++, SettingFskWirelessConfigActivity.class); // 无线设置
			listClass.add(s32Index++, SettingPhoneActivity.class); // 电话
			listClass.add(s32Index++, SettingTimeDefenseActivity.class); // 定时布防
			listClass.add(s32Index++, SettingNetConfigActivity.class); // 网络设置
			listClass.add(s32Index++, SettingPanelLogActivity.class); // 日志

			listClass.add(s32Index++, MaB2cSystemSettingActivity.class); // 系统设置

			arrayMoudle = getResources().getStringArray(R.array.B2cIndexOptionWifi);
			arrayMoudleDescription = getResources().getStringArray(R.array.B2cIndexDescriptionWifi);

			typedArray = getResources().obtainTypedArray(R.array.B2cIndexIconWifi);
		} else {
			// SettingWirelessDeviceActivity is listed twice, at entries 0 and 2; the tap handler
			// tells the two apart only through the TYPE extra.
			listClass.add(s32Index++, SettingWirelessDeviceActivity.class); // 无线设备添加
			listClass.add(s32Index++, MaB2cSensorExActivity.class); // 无线传感器
			listClass.add(s32Index++, SettingWirelessDeviceActivity.class); // 控制设备
			listClass.add(s32Index++, SettingZoneAreaActivity.class); // 防区
			listClass.add(s32Index++, MaAlarmSettingActivity.class); // 警号管理

			// Two-panel types insert the doorbell entry after the alarm entry, shifting every
			// later class by one, so the Two resource arrays below must carry that extra entry.
			if (DeviceUtil.checkIsTwoPanel(s64DevType)) { // 增加门铃设置
				listClass.add(s32Index++, MaDoorbellSettingActivity.class); // 门铃
			}

			listClass.add(s32Index++, SettingPhoneActivity.class); // 电话
			listClass.add(s32Index++, SettingTimeDefenseActivity.class); // 定时布防

			if (DeviceUtil.checkIsWiFiPanel(s64DevType)) { // WiFi面板
				listClass.add(s32Index++, SettingNetConfigActivity.class); // 网络设置
			} else {
				listClass.add(s32Index++, SettingNetWorkActivity.class); // 有线网络设置
			}

			listClass.add(s32Index++, SettingPanelLogActivity.class); // 日志
			listClass.add(s32Index++, MaB2cSystemSettingActivity.class); // 系统设置

			if (DeviceUtil.checkIsTwoPanel(s64DevType)) {
				arrayMoudle = getResources().getStringArray(R.array.B2cIndexOptionTwo);
				arrayMoudleDescription = getResources().getStringArray(R.array.B2cIndexDescriptionTwo);

				typedArray = getResources().obtainTypedArray(R.array.B2cIndexIconTwo);
			} else {
				arrayMoudle = getResources().getStringArray(R.array.B2cIndexOption);
				arrayMoudleDescription = getResources().getStringArray(R.array.B2cIndexDescription);

				typedArray = getResources().obtainTypedArray(R.array.B2cIndexIcon);
			}
		}

		// The partition row gets fixed resources and has no entry in listClass. Every row after it
		// therefore sits one place later in the ListView than its index in listClass and the
		// resource arrays.
		if (DeviceUtil.checkIsMaxPanel(m_s64DevType)) { // 多防区
			B2cIndexInfo b2cIndexInfo = new B2cIndexInfo();
			b2cIndexInfo.s32IconId = R.drawable.setting_system;
			b2cIndexInfo.strMoudle = getResources().getString(R.string.setting_area);
			b2cIndexInfo.strMoudleDescription = getResources().getString(R.string.setting_area_status_set);
			b2cIndexInfo.clazz = SettingPartitionStatusActivity.class;
			m_listB2cIndexInfos.add(b2cIndexInfo);
		}

		// The loop length comes from the icon array; the name and description arrays and listClass
		// need at least as many entries or the lookups throw.
		for (int i = 0; i < typedArray.length(); i++) {
			B2cIndexInfo b2cIndexInfo = new B2cIndexInfo();
			b2cIndexInfo.s32IconId = typedArray.getResourceId(i, 0);
			b2cIndexInfo.strMoudle = arrayMoudle[i];
			b2cIndexInfo.strMoudleDescription = arrayMoudleDescription[i];
			b2cIndexInfo.clazz = listClass.get(i);
			m_listB2cIndexInfos.add(b2cIndexInfo);
		}

		// The TypedArray is released once read; the rows keep only the resource IDs and strings
		// copied out of it.
		typedArray.recycle();

		AdapterB2cIndex adapter = new AdapterB2cIndex(MaB2cIndexSettingActivity.this, m_listB2cIndexInfos);
		m_lvList.setAdapter(adapter);

		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int s32Position, long id) {
				// Rows were added in display order, so the ListView position indexes
				// m_listB2cIndexInfos directly, partition row included.
				Intent intent = new Intent(MaB2cIndexSettingActivity.this,
						m_listB2cIndexInfos.get(s32Position).clazz);

				intent.putExtra("IT_DEV_ID", m_strDevId);
				intent.putExtra("IT_DEV_TYPE", m_s64DevType);
				// TYPE carries the row's place among the resource rows (the wireless device type:
				// 0 remotes, 2 switches), so the partition entry ahead of them is not counted.
				intent.putExtra("TYPE", DeviceUtil.checkIsMaxPanel(m_s64DevType) ? s32Position - 1 : s32Position);
				startActivity(intent);
			}
		});
	}

	/** B2c索引信息 **/
	public class B2cIndexInfo {
		/** 图标 **/
		int s32IconId;
		/** 模块名称 **/
		String strMoudle;
		/** 模块描述 **/
		String strMoudleDescription;
		/** 转向页面 **/
		Class<?> clazz;
	}

	/** ListView适配器 **/
	public class AdapterB2cIndex extends BaseAdapter {
		// 布局加载器
		private LayoutInflater m_inflater;
		// 索引信息列表
		private ArrayList<B2cIndexInfo> m_m_listB2cIndexInfos;

		/** 构造函数 **/
		public AdapterB2cIndex(Context context, ArrayList<B2cIndexInfo> listB2cIndexInfos) {
			m_inflater = LayoutInflater.from(context);
			m_m_listB2cIndexInfos = listB2cIndexInfos;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return m_m_listB2cIndexInfos.size();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public B2cIndexInfo getItem(int s32Position) {
			// Reads the activity's list; it is the same object the constructor stored, so both
			// fields see the same rows.
			return m_listB2cIndexInfos.get(s32Position);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int s32Position) {
			// The row position doubles as the item ID.
			return s32Position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int s32Position, View view, ViewGroup parent) {
			// A new row is inflated on every call; the view passed in for reuse is not used.
			view = m_inflater.inflate(R.layout.item_index_module, null);

			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			TextView tvText = (TextView) view.findViewById(R.id.tv_name);
			TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);

			// The icon is set as the background, so it is drawn at the ImageView's full bounds.
			ivIcon.setBackgroundResource(getItem(s32Position).s32IconId);
			tvText.setText(getItem(s32Position).strMoudle);
			tvDescription.setText(getItem(s32Position).strMoudleDescription);

			return view;
		}
	}
}

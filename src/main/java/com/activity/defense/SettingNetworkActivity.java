/*
 * Builds a network settings menu whose rows depend on the device type, and opens the screen behind
 * the tapped row, passing the device id. The rows live in two parallel structures: the item list
 * used for display and m_hmGoToClass, which is keyed by row position as a string. Both are filled
 * in the same order under the same device-type checks.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.zendevel.R;
import com.struct.StructEditItem;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 本地设置：网络设置
public class SettingNetworkActivity extends MaBaseActivity {
	
	private Context m_context;
	private ListView m_lvSetting;
	private List<StructEditItem> m_listStructEditItem;
	private AdapterSimpleEdit m_simpleTextAdapter;
	private long m_s64DevType;
	private HashMap<String, Class<?>> m_hmGoToClass;// 存储跳转Activity映射的HashMap
	private String m_strDevId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_dev_network);
		setBackButton();
		m_context = this;

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		
		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_basic), null, 7));
		// The wifi row appears only for IPC device types, and the same check guards its entry in
		// m_hmGoToClass below.
		if (DeviceUtil.checkIsIpc(m_s64DevType)) {
			m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_wifi), null, 7));
		}
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_gprs), null, 7));
		if (DeviceUtil.checkIsFishEye(m_s64DevType)) {
			m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_gsm), null, 7));
		}
		
		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructEditItem);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(m_onItemClickListener);
		
		// count grows only when an entry is added, so the keys follow display positions. An IPC
		// device that is not a fish-eye gets basic 0, wifi 1 and gprs 2; a fish-eye that is not an
		// IPC gets basic 0, gprs 1 and gsm 2. Any change to the row conditions above must be
		// repeated here.
		int count = 0;
		m_hmGoToClass = new HashMap<String, Class<?>>();
		// 基本设置
		m_hmGoToClass.put(String.valueOf(count++), MaSettingNetActivity.class);
		// wifi设置
		if (DeviceUtil.checkIsIpc(m_s64DevType)) {
			m_hmGoToClass.put(String.valueOf(count++), SettingDeviceWifiActivity.class);
		}
		// gprs设置
		m_hmGoToClass.put(String.valueOf(count++), SettingGprsActivity.class);
		// gsm设置
		if (DeviceUtil.checkIsFishEye(m_s64DevType)) {
			m_hmGoToClass.put(String.valueOf(count++), SettingGsmActivity.class);
		}
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int s32Position, long id) {
			Intent intent = new Intent();
			intent.putExtra("IT_DEV_ID", m_strDevId);
			// The raw position is used as the key, and rows and keys line up because this list has
			// no header view.
			intent.setClass(m_context,
					m_hmGoToClass.get(String.valueOf(s32Position)));
			startActivity(intent);
		}
	};
}

/*
 * Builds the panel settings menu for a device, with an extra fourth row for fish-eye device types,
 * and opens the screen behind the tapped row with the device id and a custom transition. The
 * displayed rows and m_hmGotoClass, keyed by position as a string, are filled in the same order
 * under the same condition, so a position always finds its screen.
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

public class SettingPanelActivity extends MaBaseActivity {
	private Context m_context;
	private ListView m_lvSetting;
	private List<StructEditItem> m_listStructEditItem;
	private AdapterSimpleEdit m_simpleTextAdapter;
	private String m_strDevId;
	private long m_s32DevType;

	/**
	 * Maps a row position, as a string, to the activity class that row opens.
	 */
	private HashMap<String, Class<?>> m_hmGotoClass = new HashMap<String, Class<?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		m_context = this;
		setTitle(R.string.setting_dev_panel);
		setBackButton();

		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s32DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		
		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_listStructEditItem.add(new StructEditItem(
				getString(R.string.setting_system), null, 7));
		m_listStructEditItem.add(new StructEditItem(
				getString(R.string.time_defensing), null, 7));
		m_listStructEditItem.add(new StructEditItem(
				getString(R.string.setting_phone), null, 7));
		// Only fish-eye device types get this row, and the map entry below uses the same check, so
		// the list and the map keep the same length.
		if (DeviceUtil.checkIsFishEye(m_s32DevType)) {
			m_listStructEditItem.add(new StructEditItem(
					getString(R.string.setting_special_io_psw), null, 7));
		}
		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructEditItem);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(m_onItemClickListener);

		// The keys run from 0 to 2, or from 0 to 3 with the fish-eye row, matching the list order
		// above; the list has no header, so positions need no offset.
		int s32Index = 0;
		m_hmGotoClass.put(String.valueOf(s32Index++), SettingSysActivity.class);
		m_hmGotoClass.put(String.valueOf(s32Index++),
				SettingTimeDefenseEnActivity.class);
		m_hmGotoClass.put(String.valueOf(s32Index++),
				SettingAlarmPhoneActivity.class);
		if (DeviceUtil.checkIsFishEye(m_s32DevType)) {
			m_hmGotoClass.put(String.valueOf(s32Index++),
					SettingSpecialIoPswActivity.class);
		}
	}

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int s32Position, long id) {

			Intent intent = new Intent();
			intent.putExtra("IT_DEV_ID", m_strDevId);
			// Only the device id is passed on, not the device type read in onCreate.
			intent.setClass(m_context,
					m_hmGotoClass.get(String.valueOf(s32Position)));
			startActivity(intent);
			// Called right after startActivity so that it replaces the default transition for the
			// screen just started.
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}
	};
}

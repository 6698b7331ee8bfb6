/*
 * Shows a fixed three-row menu of log types for one device, and opens the matching log screen,
 * with the device id, when a row is tapped.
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

import java.util.ArrayList;
import java.util.List;

// 本地设置：日志
public class SettingLogActivity extends MaBaseActivity {

	private Context m_context;
	private ListView m_lvSetting;
	private List<StructEditItem> m_listStructXmlParam;
	private AdapterSimpleEdit m_simpleTextAdapter;
	private String m_strDevId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		m_context = this;
		setTitle(R.string.setting_dev_log);
		setBackButton();
		
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");

		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		// list条目
		m_listStructXmlParam = new ArrayList<StructEditItem>();
		// The order of these rows must match the cases in the click listener, which picks the
		// screen by position alone.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_log_alarm), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_log_ctrl), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_dev_log_sys), null, 7));
		// 适配器的构造和加载
		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(mItemClickListener);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		//list中Item的点击事件   s32Position是item在list中的位置   id是被点击的id
		public void onItemClick(AdapterView<?> parent, View view, int s32Position,
				long id) {
			
			// The device id is attached before the position is checked, so it goes to whichever
			// screen opens.
			Intent intent = new Intent();
			intent.putExtra("IT_DEV_ID", m_strDevId);
			switch (s32Position) {
			case 0:
				intent.setClass(m_context, MaLogAlarmActivity.class);
				startActivity(intent);
				break;
			case 1:
				intent.setClass(m_context, MaLogOperationActivity.class);
				startActivity(intent);
				break;
			case 2:
				intent.setClass(m_context, MaLogSystemActivity.class);
				startActivity(intent);
				break;
			// The list has no header, so positions 0 to 2 map straight to the three rows; any
			// other position opens nothing.
			default:
				break;
			}
		}
	};
}

/*
 * Shows a two-entry network menu, wired LAN and Wi-Fi, and opens the matching settings screen for
 * the tapped entry, passing the panel id along as IT_DEV_ID.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.zendevel.R;
import com.struct.StructEditItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
  * 联网配置界面
  */
public class SettingNetConfigActivity extends  MaBaseActivity {
	private ListView m_lvList;
	private AdapterSimpleEdit m_adapterSimpleEdit;
	private String m_strDevId;
	private List<StructEditItem> m_listEditItem;
	/**
	 * Target screen for each list position, keyed by the position as a string.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		setBackButton();
		setTitle(R.string.setting_network);
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_lvList = (ListView)findViewById(R.id.lv_setting_system);
		m_hmGoToClass = new HashMap<String, Class<?>>();
		// Incremented after each add so each key equals the index of the item just added: LAN at
		// "0", Wi-Fi at "1".
		int s32Pos = 0;
		m_listEditItem = new ArrayList<StructEditItem>();
		m_listEditItem.add(new StructEditItem(getString(R.string.setting_network_lan), null , 7));
		m_hmGoToClass.put(String.valueOf(s32Pos++), SettingNetWorkActivity.class);
		m_listEditItem.add(new StructEditItem(getString(R.string.setting_network_wifi), null , 7));
		m_hmGoToClass.put(String.valueOf(s32Pos++), SettingWifiActivity.class);
		m_adapterSimpleEdit = new AdapterSimpleEdit(this, m_listEditItem);
		m_lvList.setAdapter(m_adapterSimpleEdit);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position keys the map directly because this list has no header view.
				Intent intent = new Intent(SettingNetConfigActivity.this, m_hmGoToClass.get(String.valueOf(position)));
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivity(intent);
			}
		});
	}
}

/*
 * Builds the settings rows for one device from its type, then turns a tapped row position into the
 * settings activity to start. There are three layouts: DVR/NVR (neither IPC nor fisheye), A106,
 * and the remaining IPC or fisheye devices. onCreate and the click listener test the type in the
 * same order, so the order in which rows are added must match the order of the index checks. The
 * connection-mode row is added last and only when P2P is available and the device has a non-empty
 * DID. For the third layout, onCreate also stores the current account and device ID on the
 * NetManage singleton.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructCmsUserInfo;
import com.struct.StructEditItem;
import com.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the settings pages for one device and opens the chosen one. It passes the device ID,
 * channel, type, DID and source on unchanged.
 */
public class MaSettingDevActivity extends MaBaseActivity 
{
	private ListView m_lvSetting;
    private List<StructEditItem> m_listStructEditItem;        //系统设置数据
    private AdapterSimpleEdit m_simpleTextAdapter;
    /**
     * Read from IT_DEV_TYPE, with 0 when the extra is missing; the DeviceUtil checks on it choose
     * the row layout both here and in the click handler.
     */
    private long m_s64DevType;
	private String m_strDevId, m_strDevDid;
	private int m_s32DevCh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_dev);
		setTitle(R.string.title_setting);
		setBackButton();
		
		m_lvSetting = (ListView)findViewById(R.id.lv_setting);
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
		m_s32DevCh = intent.getIntExtra("IT_DEV_CH", 0);
		m_strDevDid = intent.getStringExtra("IT_DEV_DID");
		m_listStructEditItem = new ArrayList<StructEditItem>();
        
        // DVR/NVR layout: network, panel, video, log and info at positions 0 to 4, then the
        // optional connection-mode row at position 5.
        if(!DeviceUtil.checkIsIpc(m_s64DevType) && !DeviceUtil.checkIsFishEye(m_s64DevType)) 
        {
        	//dvr，nvr默认
        	m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_network), null, 7));
		 	m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_panel), null, 7));
		 	m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_video), null, 7));
		 	m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_log), null, 7));
		 	m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_info), null, 7));
		 	// The connection-mode row needs P2P support in the app and a DID; when it is left out
		 	// no other row shifts, because it is always last.
		 	if(MaApplication.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid))
		 		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_video_connection_mode), null, 7));
        } 
        else 
        {
            // A106 layout: four fixed rows, so the optional connection-mode row lands at position
            // 4.
            if(DeviceUtil.checkIsA106(m_s64DevType))
            {
            	m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_network), null, 7));
	            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_panel), null, 7));
	            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_log), null, 7));
	            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_info), null, 7));
	            if(MaApplication.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid))
			 		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_video_connection_mode), null, 7));
            }
            else
            {
	            // Remaining IPC/fisheye layout: five fixed rows, the smoke-switch row at position
	            // 5 for fisheye only, then connection mode at position 5 or 6.
	            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_network), null, 7));
	            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_dev_net_wifi), null, 7));
	            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_motion_detection), null, 7));
	            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_video_screen), null, 7));
	            m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_tf_card_info), null, 7));
	            if(DeviceUtil.checkIsFishEye(m_s64DevType))
	            	m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_smoke_switch), null, 7));
	            if(MaApplication.isHaveP2p() && !TextUtils.isEmpty(m_strDevDid))
			 		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_video_connection_mode), null, 7));
	            // The NetManage singleton receives a user-info object carrying the current
	            // account, plus the device ID, only for this layout and only when this screen is
	            // created.
	            StructCmsUserInfo stCmsUserInfo = new StructCmsUserInfo();
				stCmsUserInfo.setUserId(MaApplication.getAccount());
				NetManage.getSingleton().setCmsUserInfo(stCmsUserInfo);
				/**
				 * 设置设备ID
				 */
				NetManage.getSingleton().setDeviceInfo(m_strDevId);
            }
        }

        // The adapter shows m_listStructEditItem in list order, so a row's click position is its
        // index in that list.
        m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructEditItem);
        m_lvSetting.setAdapter(m_simpleTextAdapter);
        m_lvSetting.setOnItemClickListener(m_onItemClickListener);
	}
	
	/**
	 * Maps a tapped position to a settings activity by walking the rows in the same order onCreate
	 * added them.
	 */
	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() 
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
        {
        	Intent intent = new Intent();
			intent.putExtra("IT_DEV_ID", m_strDevId);
			intent.putExtra("IT_DEV_CH", m_s32DevCh);
			intent.putExtra("IT_DEV_TYPE", m_s64DevType);
			intent.putExtra("IT_DEV_DID", m_strDevDid);
			intent.putExtra("IT_DEV_SOURCE", getIntent().getIntExtra("IT_DEV_SOURCE", 0));
			// Each else-if increments s32Index as it compares, so successive branches test 0, 1, 2
			// and so on; the first match wins and the remaining branches are skipped.
			int s32Index = 0;
            // These type tests repeat those of onCreate, so the branch taken here describes the
            // same rows that were shown.
            if (!DeviceUtil.checkIsIpc(m_s64DevType) && !DeviceUtil.checkIsFishEye(m_s64DevType)) 
	        {
            	if(s32Position == s32Index++)
            	{
            		intent.setClass(MaSettingDevActivity.this, SettingNetworkActivity.class);
            	}
            	else if(s32Position == s32Index++)
            	{
            		intent.setClass(MaSettingDevActivity.this, SettingPanelActivity.class);
            	}
            	else if(s32Position == s32Index++)
            	{
            		intent.setClass(MaSettingDevActivity.this, SettingVideoActivity.class);
            	}
            	else if(s32Position == s32Index++)
            	{
            		intent.setClass(MaSettingDevActivity.this, SettingLogActivity.class);
            	}
            	else if(s32Position == s32Index++)
            	{
            		intent.setClass(MaSettingDevActivity.this, SettingDeviceInfoActivity.class);
            	}
            	else if(s32Position == s32Index++)
            	{
            		intent.setClass(MaSettingDevActivity.this, MaSettingConnectionModeActivity.class);
            	}
	        } 
	        else 
	        {
        		if(DeviceUtil.checkIsA106(m_s64DevType))
        		{
        			// Positions 0 to 4 map, in order, to these five classes.
        			if(s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, MaSettingNetActivity.class);
	            	}
	            	else if(s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, SettingDeviceWifiActivity.class);
	            	}
	            	else if(s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, MaSettingIpcCameraVdaXmlActivity.class);
	            	}
	            	else if(s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, SettingDeviceInfoActivity.class);
	            	}
	            	else if(s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, MaSettingConnectionModeActivity.class);
	            	}
        		}
        		else
        		{
        			if(s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, MaSettingIpcNetActivity.class);
	            	}
	            	else if(s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, MaSettingIpcWifiNetActivity.class);
	            	}
	            	else if(s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, MaSettingIpcCameraVdaActivity.class);
	            	}
	            	else if(s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, MaSettingIpcCameraActivity.class);
	            	}
	            	else if(s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, MaSettingIpcTfCardInfoActivity.class);
	            	}
	            	else if(DeviceUtil.checkIsFishEye(m_s64DevType) && s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, SettingSmokeSwichActivity.class);
	            	}
	            	else if(s32Position == s32Index++)
	            	{
	            		intent.setClass(MaSettingDevActivity.this, MaSettingConnectionModeActivity.class);
	            	}
        		}
	        }
            // Every row click starts an activity with the same five extras; only the target class
            // depends on the position.
            startActivity(intent);
        }
    };

}

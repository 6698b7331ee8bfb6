/*
 * Shows and changes how video for one device connects, either P2P (mode 4) or through the platform
 * (mode 5), with the mode stored per device ID through MaApplication. initModeState sets both the
 * spinner row and the status text; it runs once for the saved mode and again after each new choice
 * is saved.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManageAll;
import com.util.LogUtil;
import com.util.ToastUtil;

public class MaSettingConnectionModeActivity extends MaBaseActivity 
{
	/**
	 * Spinner rows: row 0 is P2P and row 1 is platform.
	 */
	private final int CONNECTION_MODE_P2P = 0;
	private final int CONNECTION_MODE_PLATFORM = 1;
	
	private TextView m_tvConnectionState;
	private Spinner m_spinner;
	private String m_strDevId, m_strDevDid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_connection_mode);
		setBackButton();
		setTitle(R.string.setting_video_connection_mode);
		
		Intent intent = getIntent();
		m_strDevDid = intent.getStringExtra("IT_DEV_DID");
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		LogUtil.d("m_strDevDid=" + m_strDevDid);
		m_spinner = (Spinner)findViewById(R.id.spinner);
		m_tvConnectionState = (TextView)findViewById(R.id.tv_connection_state);
		
		// The saved mode is shown before the selection listener is attached.
		int s32CurPos = initModeState(MaApplication.getConnectionMode(m_strDevId));
		m_spinner.setSelection(s32CurPos, false);
		m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				//4：P2P连接，5：平台连接
				int s32Mode = position == 0 ? 4 : 5;
				// The choice is saved first and the status text is then refreshed for the new
				// mode; any row other than 0 becomes mode 5.
				MaApplication.saveConnectionMode(m_strDevId, s32Mode);
				initModeState(s32Mode);
				ToastUtil.showTips(R.string.all_ctrl_success);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * Maps a stored mode to its spinner row and sets the status text. Only mode 4 is treated as
	 * P2P; any other value selects the platform row and shows the success text.
	 */
	private int initModeState(int s32Mode)
	{
		int s32CurPos;
		switch (s32Mode) 
		{
			case 4:
			{
				s32CurPos = CONNECTION_MODE_P2P;
				// For P2P the status comes from the device DID: a login value other than 1 shows
				// the busy text, while a logged-in device shows success when its P2P mode is 1 and
				// the relay text otherwise.
				int s32Login = NetManageAll.getSingleton().getP2pLogin(m_strDevDid);
				if(s32Login == 1)
				{
					int s32P2pMode = NetManageAll.getSingleton().getP2pMode(m_strDevDid);
					if(s32P2pMode == 1)
						m_tvConnectionState.setText(R.string.setting_video_connection_success);
					else
						m_tvConnectionState.setText(R.string.setting_video_connection_relay);
				}
				else
				{
					m_tvConnectionState.setText(R.string.setting_video_connection_busy);
				}
			}break;
			default:
			{
				s32CurPos = CONNECTION_MODE_PLATFORM;
				m_tvConnectionState.setText(R.string.setting_video_connection_success);
			}break;
		}
		
		return s32CurPos;
	}
}

/*
 * Settings screen for the push switches, one ImageView per switch, each drawn with the switch_on
 * or switch_off background. Four switches are kept in MaApplication storage through its save
 * methods. The "others" switch lives on the connected device: it is read with
 * queryOtherMessageState and written with sendOtherMessageState through the BLE connection held by
 * MaApplication. onResume reloads every state, and each tap flips the in-memory flag, saves or
 * sends the new value and redraws that switch. The right-hand title button opens the system
 * notification-listener settings.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.callback.CRPDeviceOtherMessageCallback;

public class MaBeingPushedActivity extends MaBaseActivity
{	

	private ImageView m_ivPhonePushSwitch;
	private ImageView m_ivMessagesPushSwitch;
	private ImageView m_ivWechatPushSwitch;
	private ImageView m_ivOthersPushSwitch;
	private ImageView m_ivQqPushSwitch;

	/**
	 * Taken from MaApplication in onCreate; onResume and the others switch call it directly.
	 */
	private CRPBleConnection mBleConnection;
	
	/**
	 * In-memory mirrors of each switch; the click handler flips these rather than reading storage
	 * again.
	 */
	private boolean m_isPushPhone;
	private boolean m_isPushMessages;
	private boolean m_isPushWechat;
	private boolean m_isPushQQ;
	/**
	 * Set only when the device's reply arrives and false until then, so a tap before the reply
	 * always sends true.
	 */
	private boolean m_isOtherMessagePush;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_being_pushed);
		setTitle(R.string.live_health_being_pushed);
		setBackButton();
		
		initView();

		mBleConnection = MaApplication.getCRPBleConnection();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The reply may come on a non-UI thread, so runOnUiThread moves the flag write and the
		// redraw onto the UI thread.
		mBleConnection.queryOtherMessageState(new CRPDeviceOtherMessageCallback()
		{	
			@Override
			public void onOtherMessage(final boolean isEnabled)
			{
				runOnUiThread(new Runnable()
				{	
					@Override
					public void run()
					{
						m_isOtherMessagePush = isEnabled;
						if(isEnabled)
						{
							m_ivOthersPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_on));
						}
						else
						{
							m_ivOthersPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_off));
						}
					}
				});	
			}
		});
		

		// The stored flags are read again on every resume, so changes made elsewhere show up when
		// the screen returns.
		m_isPushPhone = MaApplication.isPushPhone();
		if(m_isPushPhone)
		{
			m_ivPhonePushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_on));
		}
		else
		{
			m_ivPhonePushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_off));
		}
		
		m_isPushMessages = MaApplication.isPushMessages();
		if(m_isPushMessages)
		{
			m_ivMessagesPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_on));
		}
		else
		{
			m_ivMessagesPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_off));
		}
		
		m_isPushWechat = MaApplication.isPushWechat();
		if(m_isPushWechat)
		{
			m_ivWechatPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_on));
		}
		else
		{
			m_ivWechatPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_off));
		}
		
		m_isPushQQ = MaApplication.isPushQQ();
		if (m_isPushQQ)
		{
			m_ivQqPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_on));
		}
		else
		{
			m_ivQqPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_off));
		}
	}

	private void initView()
	{
		m_ivPhonePushSwitch = (ImageView)findViewById(R.id.iv_phone_push_switch);
		m_ivMessagesPushSwitch = (ImageView)findViewById(R.id.iv_messages_push_switch);
		m_ivWechatPushSwitch = (ImageView)findViewById(R.id.iv_wechat_push_switch);
		m_ivOthersPushSwitch = (ImageView)findViewById(R.id.iv_others_push_switch);
		m_ivQqPushSwitch = (ImageView)findViewById(R.id.iv_qq_push_switch);
		
		m_ivPhonePushSwitch.setOnClickListener(m_OnClickListener);
		m_ivMessagesPushSwitch.setOnClickListener(m_OnClickListener);
		m_ivWechatPushSwitch.setOnClickListener(m_OnClickListener);
		m_ivOthersPushSwitch.setOnClickListener(m_OnClickListener);
		m_ivQqPushSwitch.setOnClickListener(m_OnClickListener);
		
		Button btnRight = (Button)findViewById(R.id.btn_right);
		btnRight.setText(getResources().getString(R.string.live_health_notify_authority));
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(m_OnClickListener);
	}

	private OnClickListener m_OnClickListener = new OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// For each stored switch: flip the flag, save the new value through MaApplication,
				// then draw the matching background.
				case R.id.iv_phone_push_switch:
				{
					if (m_isPushPhone)
					{	
						m_isPushPhone = false;
						MaApplication.savePushPhone(false);					
						m_ivPhonePushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_off));
					}
					else
					{
						m_isPushPhone = true;
						MaApplication.savePushPhone(true);
						m_ivPhonePushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_on));
					}
					break;
				}
				case R.id.iv_messages_push_switch:
				{
					if (m_isPushMessages)
					{	
						m_isPushMessages = false;
						MaApplication.savePushMessages(false);					
						m_ivMessagesPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_off));
					}
					else
					{
						m_isPushMessages = true;
						MaApplication.savePushMessages(true);
						m_ivMessagesPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_on));
					}
					break;
				}
				case R.id.iv_wechat_push_switch:
				{
					if (m_isPushWechat)
					{	
						m_isPushWechat = false;
						MaApplication.savePushWechat(false);					
						m_ivWechatPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_off));
					}
					else
					{
						m_isPushWechat = true;
						MaApplication.savePushWechat(true);
						m_ivWechatPushSwitch .setBackground(getResources().getDrawable(R.drawable.switch_on));
					}
					break;
				}
				case R.id.iv_others_push_switch:
				{
					// This switch is sent to the device instead of being saved locally; the icon
					// changes right away without waiting for the device to confirm.
					if (m_isOtherMessagePush)
					{	
						m_isOtherMessagePush = false;
						mBleConnection.sendOtherMessageState(false);
						m_ivOthersPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_off));
					}
					else
					{
						m_isOtherMessagePush = true;
						mBleConnection.sendOtherMessageState(true);
						m_ivOthersPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_on));
					}
					break;
				}
				case R.id.iv_qq_push_switch:
				{
					if(m_isPushQQ)
					{
						m_isPushQQ = false;
						MaApplication.savePushQQ(false);
						m_ivQqPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_off));
					}
					else
					{
						m_isPushQQ = true;
						MaApplication.savePushQQ(true);
						m_ivQqPushSwitch.setBackground(getResources().getDrawable(R.drawable.switch_on));
					}
					break;
				}
				case R.id.btn_right:
					// Opens the system screen where the user grants notification-listener access,
					// using the raw settings action string.
					startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
					break;
				default:
					break;
					
					
			}
		}
	};

}

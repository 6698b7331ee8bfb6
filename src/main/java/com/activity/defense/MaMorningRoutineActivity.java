/*
 * Lists the alarm clocks stored on the connected BLE device and lets the user switch each one on
 * or off. Every resume asks the device for its alarms; the reply arrives on a BLE callback, is
 * moved to the UI thread, saved app-wide through MaApplication, and used to build the list
 * adapter. Taps on a row's switch come back through m_adapterCallBackListener, which changes that
 * alarm and writes it to the device. Tapping a row opens MaSetAlarmClockActivity with the row
 * index.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterRoutine;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.bean.CRPAlarmClockInfo;
import com.crrepa.ble.conn.callback.CRPDeviceAlarmClockCallback;

import java.util.ArrayList;
import java.util.List;

public class MaMorningRoutineActivity extends MaBaseActivity {
	/**
	 * Command code the row adapter reports when a row's switch is tapped; only this code is
	 * handled in m_adapterCallBackListener.
	 */
	public final static int ALARM_CLOCK_SWITCH	= 1;
	private CRPBleConnection m_BleConnection;
	private ListView m_lvRoutine;
	/**
	 * Replaced by the device's list on every query reply, so adapter positions index into the list
	 * from the latest reply.
	 */
	private List<CRPAlarmClockInfo> m_alarmClockInfo = new ArrayList<>();
	private AdapterRoutine m_routineAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_morning_routine);
		/***************界面标题************************/
		setTitle(R.string.live_health_daily_alarm_clock);
		setBackButton();
		/***************界面初始化**********************/
		initView();
		/**************获取ble对象**********************/
		m_BleConnection = MaApplication.getCRPBleConnection();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Running the query in onResume rather than onCreate reloads the alarms from the device
		// each time the screen comes back, for example after editing an alarm.
		final CRPDeviceAlarmClockCallback alarmClockCallback = new CRPDeviceAlarmClockCallback() {
			@Override
			public void onAlarmClock(final List<CRPAlarmClockInfo> alarmClockInfo) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_alarmClockInfo = alarmClockInfo;
						MaApplication.setAlarmClockInfo(m_alarmClockInfo);
						// A new adapter is built for every reply; the switch listener has to be
						// set on it before setAdapter so taps from the new rows reach this
						// activity.
						m_routineAdapter = new AdapterRoutine(MaMorningRoutineActivity.this, m_alarmClockInfo);
						m_routineAdapter.setAdapterCallBackListener(m_adapterCallBackListener);
						m_lvRoutine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent intent = new Intent(MaMorningRoutineActivity.this,MaSetAlarmClockActivity.class);
								// Only the row index is passed; the intent carries no alarm
								// fields.
								intent.putExtra("position",position);
								startActivity(intent);
							}
						});
						m_lvRoutine.setAdapter(m_routineAdapter);
					}
				});
			}
		};
		m_BleConnection.queryAllAlarmClock(alarmClockCallback);
	}
	
	/**
	 * 界面初始化
	 */
	private void initView() {
		/********************主界面******************/
		m_lvRoutine = (ListView)findViewById(R.id.lv_routine);
        
	}
	
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				default:
					break;
			}
		}
	};
	public AdapterCallBackListener m_adapterCallBackListener = new AdapterCallBackListener() {
		@Override
		public void onListenerCallBack(int s32Cmd, int s32Position, int s32Arg2, int strArg3) {
			switch (s32Cmd) {
				case ALARM_CLOCK_SWITCH:
					// Flips the enable flag on the stored object, sends that object to the device,
					// then redraws the list; no reply is awaited and the device is not queried
					// again.
					CRPAlarmClockInfo alarmClockInfo = m_alarmClockInfo.get(s32Position);
					if (alarmClockInfo.isEnable()) {
						alarmClockInfo.setEnable(false);
					} else {
						alarmClockInfo.setEnable(true);
					}
					m_BleConnection.sendAlarmClock(alarmClockInfo);
					m_routineAdapter.notifyDataSetChanged();
					break;
			}
		}
	};
}

/*
 * Runs a blood pressure self-test on the bound band through the connection stored in
 * MaApplication. Start asks the library to measure and launches a thread that cycles the two round
 * progress bars. A pressure result or Stop ends the measurement, stops the thread through the
 * volatile flag plus an interrupt, resets the bars to 0 and re-enables Start. onStop does the same
 * reset, and onDestroy removes the pressure listener. onCreate needs MaApplication to already hold
 * a connection, because it sets the listener on that connection at once.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.conn.listener.CRPBloodPressureChangeListener;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.view.RoundProgressBar;

public class MaBloodPressureTestActivity extends MaBaseActivity
{
	private Thread 					m_ProgressThread; 		//圆形加载进度线程
	private ProgressRunnable 		m_Runnable; 			//圆形加载进度runnable

	private TextView 				m_tvConnectionStatus;	//连接状态
	private TextView 				m_tvSbp;				//收缩压
	private TextView 				m_tvDbp;				//舒张压
	private Button	 				m_btnStartMeasurement;	//开始测量
	private RoundProgressBar 		roundProgressBar1;		//控件1
	private RoundProgressBar 		roundProgressBar2;		//控件2
	private AlertDialog				m_dialog;				//弹框

	/**
	 * Written by the progress thread and reset to 0 on the UI thread; it stays within 0 to 99.
	 */
	private int                     m_s32Progress = 0;		//圆形加载进度
    private int                     m_s32ConnectionState;	//连接状态

	private CRPBleClient			m_BleClient;			//CRP库的客户端实例
	private CRPBleDevice 			m_BleDevice;			//CRP库的设备实例
	private CRPBleConnection		m_BleConnection;		//CRP库的连接实例
	private SharedPreferences		m_sharedPreferences;	//偏好设置
    private BluetoothAdapter 		m_BluetoothAdapter;		// 蓝牙适配器
	
	private View.OnClickListener m_OnClickListener = new View.OnClickListener(){	//按钮点击监听事件
		
		@Override
		public void onClick(View v){
			switch (v.getId()) {
			
				case R.id.btn_right:					// 编辑
					// Tag 1 makes MaBleDeviceActivity's jump reopen this screen when the band is
					// connected.
					gotoClass(MaBleDeviceActivity.class, 1);			// 标志1表示从血压自测进入
					finish();
					break;
				case R.id.btn_start_measurement:		// 开始测量
					m_BleConnection.startMeasureBloodPressure();		// 调用CRP库开始测量
					m_Runnable.isProgress = true;
			        // A new Thread is created on each start, because a Thread can be started only
			        // once; the Runnable is reused after its flag is set back to true.
			        m_ProgressThread = new Thread(m_Runnable);			// 圆形加载进度
			        m_ProgressThread.start();							// 开启圆形加载线程
					// Start stays unclickable while measuring, so a second tap starts no second
					// progress thread; Stop or a result makes it clickable again.
					m_btnStartMeasurement.setClickable(false);
					break;
				case R.id.btn_stop_measurement:			// 停止测量
					m_BleConnection.stopMeasureBloodPressure();			// 调用CRP库停止测量
					m_Runnable.isProgress = false;						// 关闭圆形加载线程
					if (null != m_ProgressThread) {
						// interrupt wakes the thread from its sleep, and the loop then exits
						// because the flag is already false.
						m_ProgressThread.interrupt();
					}
					m_s32Progress = 0;									// 重置圆形加载值
					roundProgressBar1.setProgress(m_s32Progress);
					roundProgressBar2.setProgress(m_s32Progress);
					m_btnStartMeasurement.setClickable(true);
					break;
				default:
					break;
			}
		}
	};
	
    private CRPBloodPressureChangeListener	m_BloodPressureChangeListener = 	//  测量血压监听
    		new CRPBloodPressureChangeListener() {
		
		@Override
		public void onBloodPressureChange(int sbp, int dbp) {				// 收缩压与舒张压
			LogUtil.e("sbp==: " + sbp + ",dbp==: " + dbp);
			final String strSbp = "" + sbp;
			final String strDbp = "" + dbp;
			// The result's view updates and the stop of the measurement are posted to the UI
			// thread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					m_tvSbp.setText(strSbp);
					m_tvDbp.setText(strDbp);
					m_BleConnection.stopMeasureBloodPressure();			// 调用CRP库停止测量
					m_Runnable.isProgress = false;						// 关闭圆形加载线程
					m_ProgressThread.interrupt();
					m_s32Progress = 0;									// 重置圆形加载值
					roundProgressBar1.setProgress(m_s32Progress);
					roundProgressBar2.setProgress(m_s32Progress);
					m_btnStartMeasurement.setClickable(true);
				}
			});
		}
	};
	
	
	private class ProgressRunnable implements Runnable {		//圆形加载线程

		private volatile boolean isProgress = true;	// 保证标志在线程之间的可见性
		@Override
		public void run()
		{
			// Each pass adds 1, wraps 100 back to 0 and sleeps 10 ms, so one full turn of the bars
			// takes about 100 × 10 ms = 1 second.
			while (isProgress) {
				m_s32Progress += 1;
				if (m_s32Progress == 100) {
					m_s32Progress = 0;
				}
				roundProgressBar1.setProgress(m_s32Progress);
				roundProgressBar2.setProgress(m_s32Progress);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_pressure_test);
		setTitle(R.string.live_health_blood_pressure_self_test);
        setBackButton();
        
		initView();
		m_sharedPreferences = getSharedPreferences(MaApplication.getPreferencesName(), 0);
		m_BleClient = MaApplication.getRxBleClient(this);
		
        String macAddr = m_sharedPreferences.getString("macAddress", "");    // 获取已绑定的手环地址
		
        if (!macAddr.equals("")) {
        	m_BleDevice = m_BleClient.getBleDevice(macAddr);				   // 获取手环设备
		} 
        
        m_BleConnection = MaApplication.getCRPBleConnection();				   // 这个是CRP库的类，需要调用连接才行
        // Set once here and removed in onDestroy.
        m_BleConnection.setBloodPressureChangeListener(m_BloodPressureChangeListener);	//设置监听
		
        m_Runnable = new ProgressRunnable();
        
        m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only 2 (connected) and 0 (disconnected) change the label; any other state leaves the
		// previous text.
		int m_s32ConnectionState = m_BleConnection.getConnectionState();			// 获取连接手环的状态返回值
		if (m_s32ConnectionState == 2) {							// 连接状态为2，表示蓝牙连接成功
			m_tvConnectionStatus.setText(getString(R.string.live_health_connected));
		} else if (m_s32ConnectionState == 0){
			m_tvConnectionStatus.setText(getString(R.string.live_health_disconnect_connected));
		}
	}

	
	private void initView(){
		m_tvSbp = (TextView) findViewById(R.id.tv_systolic_blood_pressure);
		m_tvDbp = (TextView) findViewById(R.id.tv_diastolic_blood_pressure);
		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(getResources().getString(R.string.all_edit));
		btnRight.setOnClickListener(m_OnClickListener);
		roundProgressBar1 = (RoundProgressBar) findViewById(R.id.roundProgressBar1);
		roundProgressBar2 = (RoundProgressBar) findViewById(R.id.roundProgressBar2);
		m_btnStartMeasurement = ButtonUtil.setButtonListener(this, R.id.btn_start_measurement, m_OnClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_stop_measurement, m_OnClickListener);
		m_tvConnectionStatus = (TextView) findViewById(R.id.tv_connection_status);
		
	}
	
	public void gotoClass(Class<?> cls, int activityTag) {
		Intent intent = new Intent(this , cls);
		intent.putExtra("activity_tag", activityTag);
		startActivity(intent);
	}
	
	
    @Override
    protected void onStop() {
    	super.onStop();
    	// The thread is touched only if Start was pressed at least once; the measurement stop and
    	// the bar reset run either way.
    	if(null != m_ProgressThread){
    		m_Runnable.isProgress = false;
    		m_ProgressThread.interrupt();
    	}
		m_BleConnection.stopMeasureBloodPressure();
		m_s32Progress = 0;									// 重置圆形加载值
		roundProgressBar1.setProgress(m_s32Progress);
		roundProgressBar2.setProgress(m_s32Progress);
		m_btnStartMeasurement.setClickable(true);
    }
    
    @Override
    protected void onDestroy() {
    	// Clearing the listener keeps the shared connection from calling back into this destroyed
    	// screen.
    	m_BleConnection.setBloodPressureChangeListener(null);
    	super.onDestroy();
    }
    
}

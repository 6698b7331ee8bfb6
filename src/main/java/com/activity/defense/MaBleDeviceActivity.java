/*
 * Shows the bound wristband's state and reconnects to it when possible. The bound MAC address is
 * kept in shared preferences under "macAddress". bleClientChange reads it and switches the screen
 * between the device panel and the bind prompt. onResume registers a Bluetooth state receiver and
 * starts a timed scan when the adapter is on and the known device is not connected. A scan hit on
 * the saved address calls connect, which shows a loading dialog and, once connected, stores the
 * connection in MaApplication and refreshes the screen. onStop unregisters the receiver and
 * cancels the scan, so it must stay paired with onResume.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.conn.callback.CRPDeviceBatteryCallback;
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener;
import com.crrepa.ble.scan.bean.CRPScanDevice;
import com.crrepa.ble.scan.callback.CRPScanCallback;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.view.DotsTextView;

import java.util.List;
import java.util.Set;

public class MaBleDeviceActivity extends MaBaseActivity
{
	/**
	 * Holds whichever dialog was shown last, either the loading prompt or the Bluetooth-off hint.
	 * Each new dialog replaces this reference, so a dismiss closes only the latest one.
	 */
	private AlertDialog 	m_dialog;
	
	private Button 			m_btnRight;										//解除绑定
	
	private LinearLayout	m_llConnected;									//已连接布局
	private LinearLayout	m_llBindingBracelet;							//绑定手环布局
					
	private TextView 		m_tvBattery;									//电量
	private TextView 		m_tvName;										//名称
	private TextView 		m_tvDevId;										//设备ID
	private TextView 		m_tvState;										//连接状态
	
	private CRPBleClient 		m_BleClient;
	/**
	 * Set by bleClientChange from the saved address and replaced in connect; it stays null until
	 * an address is saved, which the guards before the feature screens check.
	 */
	private CRPBleDevice 		m_BleDevice;
	/**
	 * Taken from MaApplication when the band is already connected, or from connect;
	 * bleClientChange queries the battery through it.
	 */
	private CRPBleConnection 	m_BleConnection;
	
	private SharedPreferences 	m_sharedPreferences;						//偏好设置
	/**
	 * Holds an empty string, not null, when no band is bound, because bleClientChange reads it
	 * with an empty default.
	 */
	private String				m_macAddr; 									//mac地址
	
	private BluetoothAdapter 	m_blueadapter;							//蓝牙适配器
	/**
	 * Scan length in milliseconds passed to scanDevice, so each scan runs for 10 seconds.
	 */
	private static final int 	SCAN_PERIOD = 10000;					//扫描周期
	/**
	 * Holds -1 when the caller sent no extra; only 0, 1 and 3 make jump open another screen.
	 */
	private int 				m_activityTag;							//Activity进来标志 
																	//异常判断跳转使用
																	//0、心率测量
																	//1、血压自测
																	//3、跑步
	

	private CRPScanCallback     m_ScanCallback = new CRPScanCallback(){			//扫描回调

		@Override
		public void onScanning(final CRPScanDevice device){
			
			// Scan results are posted to the UI thread, so connect and its dialog run there.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					
					BluetoothDevice dev = device.getDevice();			// 获取扫描到的设备信息
					String devAddress = dev.getAddress();
					
					// Only the saved address leads to connect; every other device found is
					// ignored.
					if(devAddress.equals(m_macAddr)) {
						connect(devAddress);
					}
				}
			});
			
		}

		// Nothing happens when the scan period ends; matching is done per device in onScanning.
		@Override
		public void onScanComplete(List<CRPScanDevice> devices){			// 扫描完成, 返回devices列表
		}
	};
	
	private View.OnClickListener m_OnClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v){
			Intent intent ;
			switch(v.getId()) {
			case R.id.btn_cancel:			// 蓝牙关闭弹框切换
				m_dialog.dismiss();
				break;
			case R.id.tv_back:
				jump();
				break;
			case R.id.btn_binding_bracelet:	// 绑定手环
				intent = new Intent(MaBleDeviceActivity.this, MaAataListActivity.class);
				startActivity(intent);
				break;
			case R.id.btn_right:			// 解除绑定
				// Disconnects the band if it is connected, then clears the saved address so the
				// next bleClientChange shows the bind prompt.
				if(m_BleDevice.isConnected()) {
					m_BleDevice.disconnect();
				}
				SharedPreferences.Editor editor = m_sharedPreferences.edit();
				editor.putString("macAddress", "");
				// commit writes synchronously, so the cleared address is stored before finish
				// returns to the previous screen.
				editor.commit();
				finish();
				break;
			case R.id.tv_firmware_update:	// 固件升级
				// Feature screens open only when a device object exists, it reports connected and
				// an address is saved; otherwise a not-connected tip is shown. The same check
				// guards the alarm, notification and dial screens.
				if(m_BleDevice != null && m_BleDevice.isConnected() && !m_macAddr.equals("")) {
					intent = new Intent(MaBleDeviceActivity.this, MaFirmwareUpdateActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showTips(getResources().getString(R.string.live_health_unconnected_hand_ring));
				}
				break;
			case R.id.tv_other_settings:	// 其他设置
				if(m_BleDevice != null && m_BleDevice.isConnected() && !m_macAddr.equals("")) {
					intent = new Intent(MaBleDeviceActivity.this, MaOtherSettingsActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showTips(getResources().getString(R.string.live_health_unconnected_hand_ring));
				}
				break;
			case R.id.tv_remote_camera:		// 遥控拍照
				intent = new Intent(MaBleDeviceActivity.this, MaRemoteCameraActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_morning_routine:	// 晨练闹钟
				if(m_BleDevice != null && m_BleDevice.isConnected() && !m_macAddr.equals("")) {
					intent = new Intent(MaBleDeviceActivity.this, MaMorningRoutineActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showTips(getResources().getString(R.string.live_health_unconnected_hand_ring));
				}
				break;
			case R.id.tv_notification:		// 消息推送
				if(isNotificationServiceEnable()) {			// 判断是否已经打开通知监听权限，没有的话就打开设置页面
					if(m_BleDevice != null && m_BleDevice.isConnected() && !m_macAddr.equals("")) {
						intent = new Intent(MaBleDeviceActivity.this, MaBeingPushedActivity.class);
						startActivity(intent);
					} else {
						ToastUtil.showTips(getResources().getString(R.string.live_health_unconnected_hand_ring));
					}
				} else {
					// Opens the system notification-listener settings by action string; the push
					// screen is reached only on a later tap, after access has been granted.
					startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
				}
				break;
			case R.id.tv_dial_to_select:	// 表盘选择
				if(m_BleDevice != null && m_BleDevice.isConnected() && !m_macAddr.equals("")) {
					intent = new Intent(MaBleDeviceActivity.this, MaDialSelectActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showTips(getResources().getString(R.string.live_health_unconnected_hand_ring));
				}
				break;
			default:
				break;
			}
		}
	};
	
	private BroadcastReceiver m_Receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context ,Intent intent){
			String action = intent.getAction();
			// Only adapter state changes are handled, and makeFilter registers just this action.
			if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)) {
				int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				switch (blueState) {
				case BluetoothAdapter.STATE_ON:				// 蓝牙开启
					// Scanning starts 3 seconds after the adapter turns on. The Handler binds to
					// the main looper, because a receiver registered without a handler gets
					// onReceive on the main thread.
					new Handler().postDelayed(new Runnable() {
					
						@Override
						public void run() {
							startScan();
						}
					}, 3000);
					break;
				case BluetoothAdapter.STATE_OFF:			// 蓝牙关闭
					// Refreshes the panels with the adapter off, then shows the hint dialog, which
					// replaces m_dialog.
					bleClientChange();
					bluetoothOffDialog();
					break;

				default:
					break;
				}
			}	
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_ble_device);
		setTitle(R.string.title_binding_bracelet);
        
		initView();
		// The tag matters only when leaving through jump.
		m_activityTag = getIntent().getIntExtra("activity_tag", -1);
		// Mode 0 is private mode.
		m_sharedPreferences = getSharedPreferences(MaApplication.getPreferencesName(), 0);
		m_blueadapter = BluetoothAdapter.getDefaultAdapter();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		registerReceiver(m_Receiver, makeFilter());
		// Must run before the check below, because it sets m_BleClient and m_BleDevice from the
		// saved address.
		bleClientChange();
		// No scan when Bluetooth is off, when nothing is bound (m_BleDevice is null) or when the
		// band is already connected.
		if(m_blueadapter.isEnabled() && (null != m_BleDevice) && !m_BleDevice.isConnected()) {
			startScan();
		}
	}
	
	private void startScan(){		// 开启扫描
		// Uses the client set by bleClientChange, so bleClientChange must have run at least once
		// before any scan.
		m_BleClient.scanDevice(m_ScanCallback, SCAN_PERIOD);
	}

	
	private void connect(String devAddress) {	// 连接手环
		
		// The loading dialog opens before the connect attempt and is closed by the state listener
		// on connect or disconnect.
		LoadPromptDialog();
		m_BleDevice = m_BleClient.getBleDevice(devAddress);
		// connect returns the connection object at once; its state arrives later through the
		// listener set next.
		m_BleConnection = m_BleDevice.connect();
        m_BleConnection.setConnectionStateListener(new CRPBleConnectionStateListener(){		//设置监听

			@Override
			public void onConnectionStateChange(int newState)
			{
				LogUtil.d("onConnectionStateChange: " + newState);
				// 2 is connected and 0 is disconnected, which closes the loading dialog. Other
				// states do nothing.
				switch (newState){
				case 0:
					m_dialog.dismiss();
					break;

				case 2:
					// Stored application-wide so that bleClientChange and the other screens can
					// reuse the live connection.
					MaApplication.setCRPBleConnection(m_BleConnection);
					
					// Posted because the view updates must run on the UI thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							bleClientChange();
							m_dialog.dismiss();
						}
					});
				default:
					break;
				}
			}
		});
	}
	
	private void cancelScan(){
		// Called from onStop, so any running scan stops when the screen stops.
		m_BleClient.cancelScan();
	}
	
	/**
	 * Rebuilds the screen from the saved address. An empty address shows the bind layout and hides
	 * the unbind button. A known, connected device shows its name, MAC and connected state and
	 * queries the battery. A known but disconnected device shows only the saved MAC and the
	 * disconnected state. If getBleDevice returns null, the views are left as they were.
	 */
	private void bleClientChange(){
		m_BleClient = MaApplication.getRxBleClient(this);
		m_macAddr = m_sharedPreferences.getString("macAddress", "");
		
		if(!m_macAddr.equals("")){
			m_BleDevice = m_BleClient.getBleDevice(m_macAddr);
			if(null != m_BleDevice) {
				if (m_BleDevice.isConnected()) {	// 已连接
					String strName = m_BleDevice.getName();
					String strMacAddress = m_BleDevice.getMacAddress();
					m_llConnected.setVisibility(View.VISIBLE);
					m_llBindingBracelet.setVisibility(View.GONE);
					m_btnRight.setVisibility(View.VISIBLE);
					// The battery is queried on the connection kept in MaApplication.
					m_BleConnection = MaApplication.getCRPBleConnection();
					
					m_BleConnection.queryDeviceBattery(new CRPDeviceBatteryCallback() {
						
						@Override
						public void onDeviceBattery(int percent) {
							
							// The battery callback may come from another thread, so the text goes
							// through updateTextView; for example, 85 gives the quantity label
							// followed by 85%.
							updateTextView(m_tvBattery, getResources().getString(R.string.live_health_electric_quantity) + percent + "%");
							
						}
					});
					
					m_tvName.setText(strName);
					m_tvDevId.setText(strMacAddress);					
					m_tvState.setText(getResources().getString(R.string.live_health_connected));					
				} else {	// 断开连接
					m_llConnected.setVisibility(View.VISIBLE);
					m_llBindingBracelet.setVisibility(View.GONE);
					m_btnRight.setVisibility(View.VISIBLE);
					m_tvDevId.setText(m_macAddr);
					m_tvState.setText(getResources().getString(R.string.live_health_disconnect_connected));
				}
			}
		} else {
			/***	未绑定手环	***/
			m_llConnected.setVisibility(View.GONE);
			m_llBindingBracelet.setVisibility(View.VISIBLE);
			m_btnRight.setVisibility(View.GONE);
		}
		

	}
	/**
	 * Wires every clickable view to the shared m_OnClickListener, which dispatches by view id, and
	 * caches the text views that bleClientChange fills.
	 */
	private void initView(){
		
		ButtonUtil.setButtonListener(this, R.id.btn_binding_bracelet, m_OnClickListener);

		m_llConnected = (LinearLayout) findViewById(R.id.ll_connected);
		m_llBindingBracelet = (LinearLayout) findViewById(R.id.ll_binding_bracelet);
		m_btnRight = (Button) findViewById(R.id.btn_right);
		// The title bar's right button serves as the unbind button on this screen.
		m_btnRight.setText(getResources().getString(R.string.live_health_remove_binding));
		m_btnRight.setOnClickListener(m_OnClickListener);
		
		ViewUtil.setViewListener(this, R.id.tv_back, m_OnClickListener);
		
		
		m_tvBattery = (TextView) findViewById(R.id.tv_battery);
		m_tvName = (TextView) findViewById(R.id.tv_name);
		m_tvDevId = (TextView) findViewById(R.id.tv_dev_id);
		m_tvState = (TextView) findViewById(R.id.tv_state);
		
		ViewUtil.setViewListener(this, R.id.tv_firmware_update, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_other_settings, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_remote_camera, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_morning_routine, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_notification, m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.tv_dial_to_select, m_OnClickListener);
		

		
		
	}
	
	/**
	 * Lets callbacks on other threads set text; the view and string are final so that the posted
	 * Runnable can capture them.
	 */
	void updateTextView(final TextView view,final String con)
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				view.setText(con);
			}
		});
	}
	
    /** 判断是否已经打开通知 */
    private boolean isNotificationServiceEnable()
    {
        // Notification access counts as enabled only when this app's package is among the enabled
        // listener packages.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(this);
        if (packageNames.contains(getPackageName())) {
            return true;
        }
        return false;
    }
    
    /**
     * Leaves the screen. When the band is connected and the tag is 0, 1 or 3, it first opens that
     * measurement screen. With a connected band and any other tag, including the default -1,
     * nothing happens and the screen stays open.
     */
    private void jump() {
    	

    	if (null != m_BleDevice) {
			if(m_BleDevice.isConnected()) {
				
		    	if (m_activityTag == 0) {
		    		gotoClass(MaHeartRateTestActivity.class);
		    		finish();
				} else if (m_activityTag == 1) {
					gotoClass(MaBloodPressureTestActivity.class);
					finish();
				} else if (m_activityTag == 3) {
					gotoClass(MaRunningActivity.class);
					finish();
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
    }
    
    public void gotoClass(Class<?> cls) {
		Intent intent = new Intent(this , cls);
		startActivity(intent);
	}
    

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	//按键重写监听
		// The back key goes through jump; returning false reports every key as unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			jump();
		}
		return false;
	}
	
	//动态注册广播接收器
    private  IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }
    
    /** 设备加载提示弹框  */
	private void LoadPromptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_load_prompt, null);
		DotsTextView dotsTextView = (DotsTextView) view.findViewById(R.id.dots);
	    dotsTextView.start();
	    m_dialog = builder.create();
	    Window window = m_dialog.getWindow();
	    WindowManager.LayoutParams lp = window.getAttributes();
	    // An alpha of 0.9 makes the whole dialog window slightly see-through.
	    lp.alpha = 0.9f;
	    window.setAttributes(lp);
	    // Zero spacing removes the padding around the custom view.
	    m_dialog.setView(view, 0, 0 , 0, 0);
	    m_dialog.show();
	}
	
    /** 手机蓝牙关闭提示弹框  */
	private void bluetoothOffDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_blue_off_hint, null);
		
		// Its cancel button goes through m_OnClickListener, which dismisses m_dialog, the dialog
		// created just below.
		ButtonUtil.setButtonListener(view, R.id.btn_cancel, m_OnClickListener);
	    m_dialog = builder.create();
	    m_dialog.setView(view, 0, 0 , 0, 0);
	    m_dialog.show();
	}
	
    @Override
    protected void onStop() {
    	// The receiver and the scan stop together; onResume registers the receiver again and may
    	// rescan.
    	unregisterReceiver(m_Receiver);
        cancelScan();
    	super.onStop();
    }
	
}

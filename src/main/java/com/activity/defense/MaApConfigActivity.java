/*
 * Walks the phone through joining a hidden panel access point and writing the user's Wi‑Fi name
 * and password into the panel. onCreate takes the SSID the phone is on and starts a scan, and
 * WifiReceiver flags when the panel network is seen. The config button then calls
 * changeWifiToHost, which joins the panel and registers NetworkReceiver. Once the phone is on the
 * panel, TaskChange opens a NetCore session. NMCallBack then chains the login, GetWifiAp,
 * SetWifiAp and Reset requests, and finally returns the phone to its original network. ThreadTime
 * and m_handler run a 60‑second progress window that ends the attempt as finished or failed.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zendevel.R;
import com.seldeto.api.NetCore;
import com.struct.StructDocument;
import com.struct.StructHeader;
import com.struct.StructNetInfo;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.util.ReverseDataInput;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * 功能:路由器配置页面
 */
public class MaApConfigActivity extends MaBaseActivity
{
	// The panel's address on its own access point; a run may point it at another machine.
	public static String m_strHostDomain = "192.168.1.1";
	private WifiManager m_wifiManager;
	private EditText m_etSsid;//ssid控件
	private EditText m_etPassword;//password控件
	private CheckBox m_cbShowPsw;//显示密码控件
	private Button m_btnStep;//按钮
	
	private LinearLayout m_layoutConfig;//布局
	private Button m_btnConfig;//配置按钮
	private ProgressBar m_pbTime;//配置时间进度条

	/**
	 * Holds the id returned by addNetwork, which is negative when adding failed; TaskChange and
	 * NetworkReceiver retry wifiConnectHost while it stays negative.
	 */
	private int m_s32WlId;//添加的机器网络id
	private boolean m_bIsHadHost;//是否有机器ssid
	/**
	 * Also set as soon as a TaskChange is scheduled, so repeated connect broadcasts don't start a
	 * second session; it is cleared again when the phone is seen on another network.
	 */
	private boolean m_bIsConnectHost;//是否连接过机器
	private boolean m_bIsStartConfig;//是否开启扫描
	private boolean m_bIsConfigSuccess;//是否配置成功
	/**
	 * Counts disconnect broadcasts seen while the SSID is still the panel's; only after five of
	 * them is a CheckTaskChange scheduled.
	 */
	private int m_s32NetworkReceiverNum;

	/**
	 * Native session handle, where 0 means none is open; every path that closes it writes 0 back
	 * so onDestroy won't close it twice.
	 */
	private long m_64NetManage;
	private List<ScanResult> m_wifiList;
	private String m_strSsid;
	private String[] m_arrayLabel;
	/**
	 * Saved panel configuration, used in changeWifiToHost only when adding a fresh one fails.
	 */
	private WifiConfiguration m_wifiHostConfiguration;
	/**
	 * Saved configuration of the user's original network, re-enabled after the panel accepts
	 * Reset.
	 */
	private WifiConfiguration m_wifiConfiguration;
	/**
	 * One shared timer; each scheduler cancels the old one and makes a new one, because a
	 * cancelled Timer can't take new tasks.
	 */
	private Timer m_timer;
	private Timer m_timerFinish;
	private WifiReceiver m_receiverWifi;
	private TaskChange m_taskChange;
	private NetworkReceiver m_networkReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_ap_config);
		
		setTitle(R.string.setting_ap_set);
		setBackButton();
		
		m_layoutConfig = (LinearLayout) findViewById(R.id.layout_config);
		
		m_pbTime = (ProgressBar) findViewById(R.id.pb_time);

		m_cbShowPsw = (CheckBox) findViewById(R.id.cb_showPsw);
		
		m_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// getSSID may return the name wrapped in quotes: "\"HomeNet\"" splits into ["",
		// "HomeNet"], so index 1 is taken, while HomeNet without quotes gives a single element at
		// index 0.
		String strSsid = m_wifiManager.getConnectionInfo().getSSID();
		String[] arraySsid = strSsid.split("\"");
		LogUtil.d("strSsid = " + strSsid + ", len arraySsid = "+arraySsid.length);
		if(arraySsid.length == 1){//SSID不带双引号
			m_strSsid = arraySsid[0];
		}else{
			m_strSsid = arraySsid[1];
		}
		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPassword = (EditText) findViewById(R.id.et_psw);
		m_etSsid.setText(m_strSsid);
		
		m_timerFinish = new Timer();

        // checkBox事件
        m_cbShowPsw.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				// 切换密码是否可见
				if (isChecked) {
					m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					m_etPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
        	
        });
        
        m_btnStep = ButtonUtil.setButtonListenerEx(this, R.id.btn_step, m_onClickListener);
        m_btnConfig = ButtonUtil.setButtonListenerEx(this, R.id.btn_config,		m_onClickListener);
        
		m_receiverWifi = new WifiReceiver();
		registerReceiver(m_receiverWifi, new IntentFilter(
				WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// Scan results arrive in WifiReceiver, which sets m_bIsHadHost; the config button refuses
		// to start until that flag is true.
		m_wifiManager.startScan();

		m_bIsStartConfig = true;
		
		m_s32NetworkReceiverNum = 0;
	}

	public View.OnClickListener m_onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_config:
				if (m_bIsStartConfig)
				{
					if (m_bIsHadHost)
					{
						changeWifiToHost();
					}
					else
					{
						ToastUtil.showTips(R.string.ap_config_not_find);
					}
				} else
				{
					ToastUtil.showTips(R.string.ap_config_explain);
				}
				break;
			// With success this closes the page; otherwise it unlocks the inputs and the config
			// button so a new attempt can be made.
			case R.id.btn_step:
				if (m_bIsConfigSuccess)
				{
					finish();
				}
				else
				{
					m_btnStep.setText(R.string.all_please_wait);
					m_layoutConfig.setVisibility(View.GONE);
					m_btnConfig.setEnabled(true);
					m_etSsid.setEnabled(true);
					m_etPassword.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Ticks once a second for up to 60 seconds and sends the tick count as message 1. On success
	 * it jumps to 60, so a success at tick 12 sends arg1=60 and ends the loop early. It always
	 * finishes by sending message 2.
	 */
	public class ThreadTime extends Thread
	{
		public void run() 
		{
			int s32Time = 0;
			while(s32Time < 60)
			{
				++s32Time;
				SystemClock.sleep(1000);
				Message msg = new Message();
				msg.what = 1;
				if(m_bIsConfigSuccess)
				{
					s32Time = 60;
				}
				msg.arg1 = s32Time;
				m_handler.sendMessage(msg);
			}
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = s32Time;
			m_handler.sendMessage(msg);
		}
	}
	
	/**
	 * Message 1 updates the progress bar, and message 2 ends the window as finished or failed. On
	 * failure it tears down the receiver and the session and clears m_bIsStartConfig, so the
	 * config button shows only the explanation tip from then on. Message 3 closes the session
	 * handle after a Reset reply.
	 */
	Handler m_handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				
				m_pbTime.setProgress(msg.arg1);
			}
			else if(msg.what == 2)
			{
				if (m_bIsConfigSuccess)
				{
					m_btnStep.setText(getString(R.string.all_finish));
				}
				else
				{
					m_btnStep.setText(getString(R.string.all_ctrl_fail));
					m_bIsStartConfig = false;
					if (m_networkReceiver != null) {
						unregisterReceiver(m_networkReceiver);
						m_networkReceiver = null;
					}
					NetCore.NMStopRun(m_64NetManage);
					NetCore.NMCloseHandle(m_64NetManage);
					m_64NetManage = 0;
				}
			}
			else if(msg.what == 3)
			{
				NetCore.NMCloseHandle(m_64NetManage);
				m_64NetManage = 0;
			}
		};
	};
	
	/**
	 * Decodes each reply as a header plus an XML body and answers it with the next request in the
	 * chain: login, then GetWifiAp, then SetWifiAp, then Reset. The header is read first, so the
	 * XML is parsed from the same stream just after it.
	 */
	public void NMCallBack(byte[] byteData) {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(byteData);
		DataInput dataInput = new ReverseDataInput(new DataInputStream(
				inputStream));
		StructHeader stHeader = new StructHeader();

		Message msg = new Message();
		try {
			stHeader.readObject(dataInput);
			
			// A length field of 0xffff is only logged as a timeout for that command, and no step
			// follows.
			if (stHeader.getLength() == (char) 0xffff) {
				LogUtil.i("CMD 0x"	+ Integer.toHexString(stHeader.getCommand()) + "timeout");
			}
			else switch (stHeader.getCommand()) {
			// Logged as the login reply; the first device request asks for the current Wi‑Fi AP
			// settings.
			case '\u9a00':{
				LogUtil.d("CMD_REQ_LOGIN");
				byte[] bytesXmlGet = XmlDevice.reqSimpleGet("Host", "GetWifiAp", R.array.GetWifiSettingLabel);
				NetCore.NMReqDeviceXml(m_64NetManage, bytesXmlGet, bytesXmlGet.length);
			}
				break;
			case '\ua106': {
				LogUtil.d("CMD_CMS_SMART_CMD");
				Document document = XmlDevice.parseInStreamToDoc(inputStream);
				if (document == null) {
					break;
				}
				String[] arrayLabels = XmlDevice.getXmlLabel(document);
				if(arrayLabels == null)
				{
					return;
				}
				// The last label names the operation the reply belongs to, and it is used to pick
				// the next step.
				if (arrayLabels.length >= 3) {
					StructDocument stDocument = new StructDocument();
					stDocument.setDocument(document);

					String strTop = arrayLabels[arrayLabels.length - 1];
					if (strTop.equals("GetWifiAp")) {
						LogUtil.d("GetWifiAp");
						HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
						if(XmlDevice.parseReqIsSuccess(document))
						{
							m_arrayLabel = getResources().getStringArray(
									R.array.GetWifiSettingLabel);
							// Starts from the panel's own current values and replaces only the
							// SSID, security and password entries with the user's input, so every
							// other field is sent back unchanged.
							mapLabel.put("Ssid", XmlDevice.setStrValue(m_etSsid.getText().toString()));
							mapLabel.put("Secure", "TYP,WAP/WAP2" + "|2");//WAP/WAP2
							mapLabel.put("Pwd",	XmlDevice.setPwdValue(m_etPassword.getText().toString()));
							// Keys are written in the order of the GetWifiSettingLabel array and
							// not in HashMap order.
							byte[] bytesXmlSet = XmlDevice.setSimpleParaOrderly("Host", "SetWifiAp", mapLabel, m_arrayLabel);
							NetCore.NMReqDeviceXml(m_64NetManage, bytesXmlSet, bytesXmlSet.length);
						}else {
							LogUtil.d("GetWifiAp fail");
						}
					} else if (strTop.equals("SetWifiAp")) {
						LogUtil.d("SetWifiAp");
						if (XmlDevice.parseReqIsSuccess(document)) {
							// After the new settings are accepted, the panel is asked to reset.
							byte[] bytesXml = XmlDevice.reqSimpleGet("Host", "Reset", R.array.ResetLabel);
							NetCore.NMReqDeviceXml(m_64NetManage, bytesXml, bytesXml.length);
						} else {
							LogUtil.d("SetWifiAp fail");
						}
					} else if (strTop.equals("Reset")) {
						LogUtil.d("Reset");
						if (XmlDevice.parseReqIsSuccess(document)) {
							LogUtil.d("CMD_S_REBOOT");
							// Session traffic is stopped before Wi‑Fi is dropped. The panel
							// network is disabled, and the user's original network, if one was
							// found, is re-enabled with priority.
							NetCore.NMStopRun(m_64NetManage);
							
							WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
							wifiManager.disableNetwork(m_s32WlId);
							wifiManager.disconnect();
							if (m_wifiConfiguration != null) {
								boolean bIsOk = wifiManager.enableNetwork(m_wifiConfiguration.networkId, true);
								LogUtil.d("enableNetwork returned " + bIsOk);
								LogUtil.i("wifi ssid=  " + m_wifiConfiguration.SSID);
								LogUtil.i("wifi =  "+m_wifiConfiguration.toString());
							}
							m_bIsConfigSuccess = true;
						} else {
							LogUtil.d("Reset fail");
						}
						// Sent after every Reset reply, accepted or not, so the handler closes the
						// session handle.
						msg.what = 3;
						m_handler.sendMessage(msg);
					}
				}

			}
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtil.d("NMCallBack finish");
	}

	/**
	 * Locks the inputs and registers NetworkReceiver before joining, so the receiver sees the
	 * switch to the panel. It looks up the saved configurations of both the user's network and the
	 * panel, then adds and enables a fresh panel configuration. It then shows the progress area
	 * and starts the 60‑second ThreadTime window.
	 */
	public void changeWifiToHost()
	{
		LogUtil.d("changeWifiToHost");
		m_btnConfig.setEnabled(false);
		m_etSsid.setEnabled(false);
		m_etPassword.setEnabled(false);
		m_networkReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(m_networkReceiver, filter);
		
		List<WifiConfiguration> listWifiConfiguration = m_wifiManager.getConfiguredNetworks();
		for(WifiConfiguration wifiConfiguration : listWifiConfiguration)
		{
			LogUtil.d("wifiConfiguration = "+wifiConfiguration);
			// Saved SSIDs may or may not carry quotes, so both forms are compared.
			String strSsid = "\"" + m_strSsid + "\"";
			if(m_strSsid.equals(wifiConfiguration.SSID) || strSsid.equals(wifiConfiguration.SSID))
			{
				m_wifiConfiguration = wifiConfiguration;
			}
			if(wifiConfiguration.SSID.equals("WIFI_PANEL") || wifiConfiguration.SSID.equals("\"WIFI_PANEL\""))
			{
				m_wifiHostConfiguration = wifiConfiguration;
			}
		}
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if(!wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(true);
		}
		m_s32WlId = wifiConnectHost();
		LogUtil.d("add Network returned " + m_s32WlId);
		// A negative id means addNetwork failed; the saved panel configuration, if there is one,
		// is enabled instead.
		if (m_s32WlId < 0)
		{
			boolean bIsOk = m_wifiHostConfiguration != null && wifiManager.enableNetwork(m_wifiHostConfiguration.networkId, true);
			LogUtil.d("enableNetwork returned " + bIsOk);
			if(!bIsOk)
			{
				ToastUtil.showTips(R.string.ap_config_change_wrong);
				m_layoutConfig.setVisibility(View.GONE);
			}
			else
			{
				ConnectivityManager mConnect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
				NetworkInfo info = mConnect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
				if (info.isConnected()) 
				{  
					LogUtil.d("Connecting");
				}
				else
				{
					LogUtil.d("No Connecting");
				}
			}
		}
		else
		{
			boolean bIsOk = wifiManager.enableNetwork(m_s32WlId, true);
			LogUtil.d("enableNetwork returned " + bIsOk);
			
			ConnectivityManager mConnect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo info = mConnect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
			if (info.isConnected()) 
			{  
				LogUtil.d("Connecting");
			}
			else
			{
				LogUtil.d("No Connecting");
			}
		}
		m_layoutConfig.setVisibility(View.VISIBLE);
		new ThreadTime().start();
	}
	
	/**
	 * Builds a WPA2-PSK (RSN) config for the hidden panel SSID and adds it. Returns the new
	 * network id, or a negative value when adding fails. The SSID is set with quotes on every
	 * version.
	 */
	private int wifiConnectHost()
	{
		LogUtil.d("wifiConnectHost()");
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration wc = new WifiConfiguration();
		
		if(Build.VERSION.SDK_INT >= 21)
		{
			wc.SSID = "\"" + "WIFI_PANEL" + "\"";
		}
		else
		{
			wc.SSID = "\"" + "WIFI_PANEL" + "\"";
		}
		wc.preSharedKey = "\"" + "wf012345" + "\"";
		// The panel network is hidden, so it has to be marked hidden to be probed for and joined
		// without showing up in scans.
		wc.hiddenSSID = true;
		wc.status = WifiConfiguration.Status.ENABLED;
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

		wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		// addNetwork returns the new network id, or -1 when the system rejects the configuration.
		return wifiManager.addNetwork(wc);
	}
	
	@Override
	protected void onDestroy()
	{
		// Receivers are unregistered only when still held, because the failure path in m_handler
		// may already have removed NetworkReceiver.
		if (m_networkReceiver != null){
			unregisterReceiver(m_networkReceiver); 
			m_networkReceiver = null;
		}
		if (m_receiverWifi != null)
			unregisterReceiver(m_receiverWifi);
		if (m_timer != null)
			m_timer.cancel();
		if (m_timerFinish != null)
			m_timerFinish.cancel();
		if (m_64NetManage != 0) {
			NetCore.NMStopRun(m_64NetManage);
			NetCore.NMCloseHandle(m_64NetManage);
			m_64NetManage = 0;
		}
		super.onDestroy();
	}
	
	/**
	 * Sets m_bIsHadHost when a scan lists the panel SSID, compared case‑insensitively and trimmed.
	 * Otherwise it rescans, so scanning keeps repeating until the panel appears.
	 */
	class WifiReceiver extends BroadcastReceiver 
	{  

	    @Override
		public void onReceive(Context context, Intent intent) 
	    {  
	        m_wifiList = m_wifiManager.getScanResults();  
	        for(int i = 0; i < m_wifiList.size(); i++)
	        {
	        	if(m_wifiList.get(i).SSID.trim().equalsIgnoreCase("wifi_panel"))
	        	{
	        		m_bIsHadHost = true;
	        		break;
	        	}
	        }
	        if(!m_bIsHadHost)
	        {
	        	m_wifiManager.startScan();  
	        }
	    }  
	    
	}
	
	/**
	 * Runs three seconds after repeated disconnect broadcasts. If the phone is on the panel by
	 * then and no session is pending, it schedules TaskChange the same way NetworkReceiver does.
	 */
	class CheckTaskChange extends TimerTask
	{

		@Override
		public void run()
		{
			LogUtil.d("CheckTaskChange");
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String strSsid = wifiInfo.getSSID().trim();
			if((strSsid.equals("WIFI_PANEL") || strSsid.equals("\"WIFI_PANEL\""))&&!m_bIsConnectHost)
			{
				if (m_taskChange!= null)
					m_taskChange.cancel(); 
				m_taskChange = new TaskChange(); 
				if (m_timer != null) 
				{
					m_timer.cancel();
				}
				m_timer = new Timer(); 
				m_timer.schedule(m_taskChange, 1000);
				m_bIsConnectHost = true;
			}
		}
		
	}
	
	/**
	 * Runs one second after the panel connection is seen. While still on the panel it opens a
	 * fresh session to m_strHostDomain on port 18034, registers this activity for NMCallBack, and
	 * logs in. Otherwise it clears the pending flag and re-enables the panel network.
	 */
	class TaskChange extends TimerTask
	{

		@Override
		public void run()
		{
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String strSsid = wifiInfo.getSSID().trim();
			if(strSsid!= null && (strSsid.equals("WIFI_PANEL") || strSsid.equals("\"WIFI_PANEL\"")))
			{
				StructNetInfo stNetInfo = new StructNetInfo();
			    stNetInfo.setName("");
			    stNetInfo.setDomain(m_strHostDomain);
			    stNetInfo.setPort(18034);
			    stNetInfo.setCh(0);
			    stNetInfo.setId("admin");
			    stNetInfo.setPsw("12345");
			    stNetInfo.setType(0);
			    // A handle left over from an earlier attempt is closed first, so only one session
			    // stays open.
			    if (m_64NetManage != 0) {
			    	NetCore.NMCloseHandle(m_64NetManage);
				}
			    m_64NetManage = NetCore.NMOpenHandle(0);
				NetCore.NMSetCallBack(m_64NetManage, MaApConfigActivity.this);  //设置访问网络回调
				try {
					ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
					// The connection settings must be set before NMStartRun and NMLogin, which
					// come next.
					NetCore.NMSetNetInfo(m_64NetManage, baos.toByteArray(), baos.size());//将ByteArrayOutputStream转成byte[]
				} catch (IOException e) {
					
					e.printStackTrace();
				}
				NetCore.NMStartRun(m_64NetManage);
				NetCore.NMLogin(m_64NetManage);
			    
	       }else{
				m_bIsConnectHost = false;
				if (m_s32WlId < 0)
					m_s32WlId = wifiConnectHost();
				boolean bIsOk = wifiManager.enableNetwork(m_s32WlId, true);
				LogUtil.d("enableNetwork returned " + bIsOk);
			}
			
		   
		}
		
	}
	
	/**
	 * Tracks Wi‑Fi state changes while an attempt runs. Connecting to the panel schedules
	 * TaskChange once. Leaving the panel after success clears the flag and stops the timers, and
	 * being on any other network before success re-enables the panel network.
	 */
	public class NetworkReceiver extends BroadcastReceiver 
	{  

	    @Override
		public void onReceive(Context context, Intent intent) 
	    {
	    	ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    	NetworkInfo.State state= wifi.getState();   
	    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String strSsid = wifiInfo.getSSID().trim();
	    	// Both CONNECTING and CONNECTED are treated the same, so the SSID check can fire
	    	// before the link is fully up.
	    	if (state == NetworkInfo.State.CONNECTING || state == NetworkInfo.State.CONNECTED) 
	    	{
	    		if(strSsid != null)
	    		{
	    			if(strSsid.equals("WIFI_PANEL") || strSsid.equals("\"WIFI_PANEL\""))
	    			{
	    				if(!m_bIsConnectHost)
	    				{
	    					if (m_taskChange!= null)
	    						m_taskChange.cancel(); 
	    					m_taskChange = new TaskChange(); 
	    					if (m_timer != null) 
	    					{
	    						m_timer.cancel();
	    					}
	    					m_timer = new Timer(); 
	    					m_timer.schedule(m_taskChange, 1000);
	    					m_bIsConnectHost = true;
	    				}
	    			}
	    			else
	    			{
	    				// Only after a successful reset is being on another network the expected
	    				// end; before that, the phone is pulled back to the panel.
	    				if(m_bIsConnectHost && m_bIsConfigSuccess)
	    				{
	    					m_bIsConnectHost = false;
	    					if(m_timerFinish != null)
	    					{
	    						m_timerFinish.cancel();
	    					}
	    					if(m_timer != null)
	    					{
	    						m_timer.cancel();
	    					}
	    				}
	    				else
	    				{
	    					m_bIsConnectHost = false;
	    					if (m_s32WlId < 0)
	    						m_s32WlId = wifiConnectHost();
	    					boolean bIsOk = wifiManager.enableNetwork(m_s32WlId, true);
	    					LogUtil.d("enableNetwork returned " + bIsOk);
	    				}
	    			}
	    		}
	    	}
	    	else if (state == NetworkInfo.State.DISCONNECTED  
					    || state == NetworkInfo.State.DISCONNECTING) 
	    	{  
	    		LogUtil.i("State.DISCONNECTED SSID:"+wifiInfo.getSSID());
	    		if(strSsid.equals("WIFI_PANEL") || strSsid.equals("\"WIFI_PANEL\""))
	    		{
	    			// The first five disconnects on the panel SSID are only counted; from the
	    			// sixth on, each one reschedules a CheckTaskChange three seconds out,
	    			// replacing any earlier timer.
	    			if(m_s32NetworkReceiverNum < 5)
	    			{
	    				m_s32NetworkReceiverNum++;
	    			}else{
		    			CheckTaskChange checkTaskChange = new CheckTaskChange(); 
		    			if (m_timer != null) 
		    			{
		    				m_timer.cancel();
		    			}
		    			m_timer = new Timer(); 
		    			m_timer.schedule(checkTaskChange, 3000);
	    			}
	    		}
	    	} 
	    	else
	    	{
	    		LogUtil.i("State = " + state);
	    	}
	    }  
	}
}

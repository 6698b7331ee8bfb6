/*
 * Loads a device's Wi-Fi parameters with a GetWiFiPara request on start, lists them as rows, and
 * sends them back with SetWiFiPara when Save is pressed. The shared m_handler routes each reply by
 * the last label of its path. A successful get reply fills m_hmLabel with the returned values,
 * m_hmLabelSave with the values to send, and the row list. Edits arrive three ways, and each
 * writes into these maps. The editor screens return through onActivityResult using the row
 * position as request code, the Wi-Fi list returns with ACT_SELECT_WIFI, and the adapter callback
 * reports in-row changes. Save fills any labels missing from m_hmLabelSave out of m_hmLabel before
 * building the request in m_arrayLabel order.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.ButtonUtil;
import com.util.DeviceUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingDeviceWifiActivity extends MaBaseActivity {
	/**
	 * Together these form the request path. m_handler matches a reply's last label against the get
	 * and set labels.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelSet = "SetWiFiPara";
	private static String m_strThirdLabelGet = "GetWiFiPara";

	// ActivityId
	private final int ACT_SELECT_WIFI = 99;
	
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	
	private ListView m_lvSettingCenter;
	private Context m_context;
	private Button m_btnSave;
	
	/**
	 * Option names, sent labels and shown labels are read with one shared index in m_handler and
	 * displaySpecialItem, so the three resource arrays must line up entry by entry.
	 */
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private String[] m_arrayLabelShow;
	private String m_strDevId;
	
	private WifiManager m_wifiManager;
	private List<ScanResult> m_listLocal;
	private String[] m_arraySsid;
	
	/**
	 * Null until the first successful GetWiFiPara reply. The Save button does nothing while it is
	 * null.
	 */
	private HashMap<String, String> m_hmLabel;
	/**
	 * Holds the values actually sent on Save. It can differ from what a row displays when an
	 * editor returns a separate PARA_SAVE value.
	 */
	private HashMap<String, String> m_hmLabelSave;
	/**
	 * Passed as the input map of the initial get request.
	 */
	private HashMap<String, String> m_hmEditLabel;
	
	private AdapterXmlParam m_adapterXmlParam;
	private List<StructXmlParam> m_listStructXmlParam;
	
	/**
	 * Row taps are ignored until a get reply succeeds.
	 */
	private boolean m_bIsEdit;
	
	private long m_s64DevType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_dev_net_wifi);
		
		setBackButton();
		
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		m_btnSave =  ButtonUtil.setButtonListener
				(this, R.id.btn_right, m_onClickListener);
		
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);
		
		Intent it = getIntent();
		m_strDevId = it.getStringExtra("IT_DEV_ID");
		// Defaults to 0 when the extra is missing. The value only decides which shown-label array
		// is used.
		m_s64DevType = it.getLongExtra("IT_DEV_TYPE", 0);
		
		m_context = SettingDeviceWifiActivity.this;
		m_wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		m_hmLabelSave = new HashMap<String, String>();
		m_hmEditLabel = new HashMap<String, String>();
		
		m_arrayOption = getResources().getStringArray(R.array.GetWifiParaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetWiFiParamLabel);
		if (DeviceUtil.checkIsIpc(m_s64DevType)) {
			m_arrayLabelShow = getResources().getStringArray(R.array.GetIpcWiFiParamLabelShow);
		}
		else {
			m_arrayLabelShow = getResources().getStringArray(R.array.GetWiFiParamLabelShow);
		}
		
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_adapterXmlParam);
		
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position,
					long id) {
				// Types 1 and 31 open the text editor and type 30 opens the choice list. Passing
				// the row position as request code lets onActivityResult write the result back to
				// the same row.
				if (m_bIsEdit) {
					// 编辑参数
					if (m_listStructXmlParam.get(s32Position).getType() == 1
							|| m_listStructXmlParam.get(s32Position).getType() == 31) {
						Intent intent = new Intent(m_context, MaEditParaActivity.class);
						intent.putExtra("TITLE", 
								m_listStructXmlParam.get(s32Position).getOptionName());
						intent.putExtra("PARA",
								m_listStructXmlParam.get(s32Position).getXmlVal());
						startActivityForResult(intent, s32Position);
					}
					// 下拉选择类型
					else if (m_listStructXmlParam.get(s32Position).getType() == 30) {
						Intent intent = new Intent(m_context, SimpleEnuActivity.class);
						intent.putExtra("POSITION", s32Position);
						intent.putExtra("TITLE", 
								m_listStructXmlParam.get(s32Position).getOptionName());
						intent.putExtra("PARA", 
								m_listStructXmlParam.get(s32Position).getXmlVal());
						startActivityForResult(intent, s32Position);
					}
				}
			}
		});
		
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int s32What, int nPosition, String strParam) {
				switch (s32What) {
				case 0:
					if (strParam != null) {
						m_hmLabel.put(m_listStructXmlParam.get(nPosition).getLabel(), strParam);
						m_hmLabelSave.put(m_listStructXmlParam.get(nPosition).getLabel(), strParam);
						
						if (strParam.equals("BOL|T")) {
							displaySpecialItem(false);
						}
						else {
							displaySpecialItem(true);
						}
					}
					break;
					
				case 4:
					if (nPosition == 0) {
						Intent intent = new Intent(m_context, MaWifiListActivity.class);
						intent.putExtra("IT_DEV_ID", m_strDevId);
						intent.putExtra("PARA", m_listStructXmlParam.get(nPosition).getXmlVal());
						startActivityForResult(intent, ACT_SELECT_WIFI);
					}
					break;

				default:
					break;
				}
			}
		});
		
		// The get request lists every label in m_arrayLabel. The spinner starts after sending, and
		// m_handler stops it when the reply arrives.
		byte[] byGetInfo = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel,
				m_strThirdLabelGet, m_hmEditLabel, m_arrayLabel);
		NetManage.getSingleton().reqTap(m_handler, byGetInfo, 41222);
		changeState(1);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reads the system's last scan results without starting a new scan. When there are none,
		// m_arraySsid keeps its earlier contents.
		m_listLocal = m_wifiManager.getScanResults();
		int s32Count = m_listLocal.size();
		if (s32Count > 0) {
			m_arraySsid = new String[s32Count];
			for (int i = 0; i < s32Count; i++) {
				ScanResult hotSpot = m_listLocal.get(i);
				m_arraySsid[i] = hotSpot.SSID;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or failed result leaves the row and both maps unchanged.
		if (resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA"); 
			String strParaSave = data.getExtras().getString("PARA_SAVE");
			// WIFI列表返回的结果对应第一项(SSID)
			int s32Index = (requestCode == ACT_SELECT_WIFI) ? 0 : requestCode;
			// PARA is both shown and stored in m_hmLabel. When PARA_SAVE is empty, m_hmLabelSave
			// keeps whatever it already held for this label.
			m_listStructXmlParam.get(s32Index).setXmlVal(strPara);
			m_hmLabel.put(m_listStructXmlParam.get(s32Index).getLabel(), strPara);
			if (!TextUtils.isEmpty(strParaSave)) {
				m_hmLabelSave.put(m_listStructXmlParam.get(s32Index).getLabel(), strParaSave);
			}
			
			// 选择WIFI
			if (requestCode == ACT_SELECT_WIFI) {
				// AUTH_MODE is only read for a Wi-Fi list result. If it is missing or empty, the
				// auth mode row is left as it was.
				String strParaAuthMode = data.getExtras().getString("AUTH_MODE");
				if (!TextUtils.isEmpty(strParaAuthMode)) {
					// The auth mode of the chosen network is written to the row that holds
					// the auth mode label.
					for (StructXmlParam item : m_listStructXmlParam) {
						if ("AuthMode".equals(item.getLabel())) {
							m_hmLabelSave.put(item.getLabel(), strParaAuthMode);
							item.setXmlVal(strParaAuthMode);
						}
					}
				}
			}
			
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/** 
	 * 按钮监听
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing is sent before a get reply has filled m_hmLabel.
			switch (v.getId()) {
			case R.id.btn_right:
				if (m_hmLabel == null) {
					break;
				}
				// Labels the user never touched take their current value from m_hmLabel. Example:
				// if m_hmLabelSave lacks "Dhcp", the reply's "Dhcp" value is sent.
				for (int i = 0; i < m_arrayLabel.length; i++) {
					if (!m_hmLabelSave.containsKey(m_arrayLabel[i])) {
						m_hmLabelSave.put(m_arrayLabel[i], m_hmLabel.get(m_arrayLabel[i]));
					}
				}
				byte[] byParamInfo = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, 
						m_strThirdLabelSet, m_hmLabelSave, m_arrayLabel);
				NetManage.getSingleton().reqTap(m_handler, byParamInfo, 41222);
				// Hides the Save button until the reply arrives, so a second save cannot be sent
				// meanwhile.
				changeState(1);
				break;
			
			default:
				break;
			}
		}
	};
	
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == NetManage.MSG_XML) {
				StructDocument struDoc = (StructDocument) msg.obj;
				String[] labelPath = struDoc.getArrayLabels();
				String lastLabel = labelPath[labelPath.length - 1];
				// Runs for every XML reply, so the spinner stops even when the request failed.
				changeState(0);
				
				// 获取参数设置
				if (lastLabel.equals(m_strThirdLabelGet)) {
					if (XmlDevice.parseReqIsSuccess(struDoc)) {
						m_hmLabel = XmlDevice.parseThird(struDoc.getDocument());
						m_listStructXmlParam.clear();
						m_hmLabelSave.clear();
						// Replaces the map object, so m_hmLabelSave now holds the trimXmlData
						// result rather than the cleared map.
						m_hmLabelSave = XmlDevice.trimXmlData(m_hmLabel, m_arrayLabel);
						// Labels that are missing or null in the reply add no row, so list
						// positions can fall behind i. The Ssid check reads m_arrayLabel[i], not
						// the shown label.
						for (int i = 0; i < m_arrayLabelShow.length; i++) {
							if (m_hmLabel.containsKey(m_arrayLabelShow[i])) {
								if (m_hmLabel.get(m_arrayLabelShow[i]) != null) {
									StructXmlParam setItem = new StructXmlParam();
									setItem.setXmlVal(m_hmLabel.get(m_arrayLabelShow[i]));
									setItem.setOptionName(m_arrayOption[i]);
									setItem.setLabel(m_arrayLabelShow[i]);
									if (m_arrayLabel[i].equals("Ssid")) {
										setItem.setType(31);
									}
									m_listStructXmlParam.add(setItem);
								}
							}
						}
						m_adapterXmlParam.notifyDataSetChanged();
						// Row taps are enabled only from here on.
						m_bIsEdit = true;
					}
					m_btnSave.setVisibility(View.VISIBLE);
				}
				// 设置参数
				else if (lastLabel.equals(m_strThirdLabelSet)) {
					// A set reply only produces a toast; the rows are not reloaded.
					XmlDevice.showXmlResultToastTips(struDoc);
				}
			}
			return false;
		}
	});
	
	/** 
	 * 显示特殊项 
	 */
	private void displaySpecialItem(boolean bDisplayAuto) {
		// Rebuilds only when the "Err" result is "00", and uses m_arrayLabel rather than the
		// shown-label array. With bDisplayAuto false, only Ssid, Pwd, AuthMode and Dhcp rows
		// present in m_hmLabel are kept.
		if (m_hmLabel != null &&
				XmlDevice.getLabelResult(m_hmLabel.get("Err")) != null 
				&& XmlDevice.getLabelResult(m_hmLabel.get("Err")).equals("00")) {
			m_listStructXmlParam.clear();
			for (int i = 0; i < m_arrayLabel.length; i++) {
				if (m_hmLabel.containsKey(m_arrayLabel[i])) {
					if (m_hmLabel.get(m_arrayLabel[i]) != null) {
						StructXmlParam setItem = new StructXmlParam();
						// 自动获取，不需要显示
						if (bDisplayAuto || m_arrayLabel[i].equals("Ssid") || 
								m_arrayLabel[i].equals("Pwd") ||
								m_arrayLabel[i].equals("AuthMode") ||
								m_arrayLabel[i].equals("Dhcp")) {
							setItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
							setItem.setOptionName(m_arrayOption[i]);
							setItem.setLabel(m_arrayLabel[i]);
							if (m_arrayLabel[i].equals("Ssid")) {
								setItem.setType(31);
							}
							m_listStructXmlParam.add(setItem);
						}
					}
				}
			}
			
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
	
	/**
	 * Unlike the spinner in the device info screen, this one uses GONE. The Save button is hidden
	 * for as long as a request is pending.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.GONE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
			
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.GONE);
			m_loadAnim.start();
			break;

		default:
			break;
		}
	}
	
}

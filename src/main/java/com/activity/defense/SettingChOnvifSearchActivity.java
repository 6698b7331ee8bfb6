/*
 * Runs an ONVIF device search from the channel settings and returns the device the user picks.
 * onCreate starts the search and shows a waiting dialog. Each OnvifNewDevice message with a new IP
 * adds one row, and that device's label map is kept in m_stMuxList at the same index. Picking a
 * row stops the search and hands the IP and its label map back to the caller. The back key also
 * stops the search.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMuxList;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 功能：Onvif搜索。
 */
public class SettingChOnvifSearchActivity extends MaBaseActivity {
	private String m_strDevId;
	private String m_strThirdLabelOnvifSearch = "OnvifSearch";
	private HashMap<String, String> m_hmEditLabel;
	private ListView m_lvSetting;
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	private StructMuxList m_stMuxList;
	private LoadingDialog m_loadingDialog;
	/**
	 * Holds the IPs already listed, so a device reported twice gets one row and the rows stay
	 * aligned with m_stMuxList.
	 */
	private Set<String> m_IpSets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_search_device);
		setBackButton();

		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system); 
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system); 
		m_IpSets = new HashSet<String>(); 
		m_stMuxList = new StructMuxList();
		m_hmEditLabel = new HashMap<String, String>();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(SettingChOnvifSearchActivity.this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_adapterXmlParam);

		// Only callback code 2, a device picked in the adapter, is handled. Its position indexes
		// both the rows and m_stMuxList.
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String bEnable) {
				switch (nWhat) {
					case 2:// 选中设备后返回
					backActivity(s32Position);
						break;
				}
			}
		});
		
		m_loadingDialog = new LoadingDialog(this);
		m_loadingDialog.setText(getString(R.string.all_please_wait));
		onvifSearch(true);
		m_loadingDialog.show();
	}
	
	/**
	 * 开始或停止Onvif搜索
	 */
	private void onvifSearch(boolean flag){
		// The map is cleared first so a stop request does not carry the earlier start Status.
		m_hmEditLabel.clear();
		if(flag)
			m_hmEditLabel.put("Status", "TYP," + "START" + "|0");
		else
			m_hmEditLabel.put("Status", "TYP," + "STOP" + "|1");	
		m_hmEditLabel.put("Mode", "TYP,ONVIF|0");		
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", m_strThirdLabelOnvifSearch, m_hmEditLabel, new String[]{"Status","Mode"});
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == NetManage.MSG_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;				
				String labels[] = stDocument.getArrayLabels();
				String mXmlLabel = labels[labels.length - 1];
				// Replies to OnvifSearch itself are ignored; only OnvifNewDevice messages change
				// the page.
				if (!mXmlLabel.equals(m_strThirdLabelOnvifSearch)) {
					if (mXmlLabel.equals("OnvifNewDevice")) {
						// The wait dialog closes when the first device is reported and is not
						// closed anywhere else.
						dismissWaitDialog();
						processNewDev(stDocument);	
					}
				}
			}
			return false;
		}
	});

	private void dismissWaitDialog() {
		if(m_loadingDialog != null &&  m_loadingDialog.isShowing()) {
			m_loadingDialog.dismiss();
		}
	}

	private void processNewDev(StructDocument stDocument) {
		HashMap<String, String> m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());
		if (m_hmLabel == null || !m_hmLabel.containsKey("Ip") || m_hmLabel.get("Ip") == null) {
			return;
		}
		// The IP text serves both as the row content and as the duplicate key.
		String strIp = XmlDevice.getStrResult(m_hmLabel.get("Ip"));
		if(!m_IpSets.contains(strIp)){
			m_IpSets.add(strIp);
			StructXmlParam stParam = new StructXmlParam(); 
			stParam.setType(23);
			stParam.setContent(strIp);
			m_listStructXmlParam.add(stParam);
			m_adapterXmlParam.notifyDataSetChanged();
			m_stMuxList.getListMapLabelData().add(m_hmLabel); 
		}
	}

	/**
	 * The search is stopped before the page finishes. PARA carries the IP with an IPA prefix, and
	 * HM_DATA carries the full label map reported for that device.
	 */
	private void backActivity(int s32Position){
		onvifSearch(false);
		String strIp = m_listStructXmlParam.get(s32Position).getContent();
		Intent intent = new Intent();
		intent.putExtra("PARA", "IPA,19|" + strIp);
		intent.putExtra("HM_DATA", (Serializable) m_stMuxList.getListMapLabelData().get(s32Position));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {
		// Only the first, non-repeated back key press sends a stop; the key is then handled as
		// usual.
		if (s32KeyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
			onvifSearch(false);
		}
		return super.onKeyDown(s32KeyCode, keyEvent);
	}
}

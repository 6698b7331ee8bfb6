/*
 * Lists a panel's switches page by page from the device and lets the user toggle each one or open
 * its own settings screen. onLoad asks for the next page with a "GetSwitchInfo" request, using the
 * number of rows already held as the offset. m_handler then appends each reply row to two lists
 * that share one index: raw field maps in m_stMutlHashMapList and display items in m_listXmlParam.
 * A toggle in the adapter sends an "OpSwitch" request, and m_bIsSetting refuses further toggles
 * until a successful reply or a 2-second timer clears it. Rows edited in
 * SettingSingleSwitchActivity come back through onActivityResult and replace the entry at the
 * returned position.
 */
package com.activity.panel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMutilHashMapList;
import com.struct.StructMutilList;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.tech.custom.PullableLoadMoreListView;
import com.util.DeviceUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class SettingSmartSwtichActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener{

	private PullableLoadMoreListView    m_lvList        = null;
	private AdapterXmlParam             m_adapterSimpleEdit = null;
	private List<StructXmlParam>        m_listXmlParam      = null;
	/**
	 * Holds the raw rows with the device-reported total and offset; its list size is the offset
	 * sent for the next page.
	 */
	private StructMutilHashMapList      m_stMutlHashMapList = null;

	//单联开关设置
	private String[]                    m_arrayOpSendLabel = null;

	/**
	 * m_bIsLoading is set while a page request is outstanding; m_bIsFirstLoad is set after the
	 * first request, so the first onLoad always sends one.
	 */
	private boolean                     m_bIsLoading   = false;
	private boolean                     m_bIsFirstLoad = false;
	private long                        m_s64DevType   = 0l;         // 设备类型
	/**
	 * Set when an OpSwitch is sent and cleared by a successful reply, the 2-second timer or a row
	 * click; while set, toggles only show a retry tip.
	 */
	private boolean                  	m_bIsSetting  = false;
	/** 设备sn */
	private String          m_strDevId = null;
	/**
	 * Value sent as "Pos" in the most recent OpSwitch request.
	 */
	private int             m_s32Position  = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bypass);
		setBackButton();
		setTitle(R.string.setting_smart);
		Intent intent   = getIntent();
		m_strDevId      = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType    = intent.getLongExtra("IT_DEV_TYPE", 0l);
		m_lvList        = (PullableLoadMoreListView)findViewById(R.id.lv_list);
		m_lvList.setOnLoadListener(this);
		m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);

		m_stMutlHashMapList = new StructMutilHashMapList();
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_adapterSimpleEdit = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterSimpleEdit);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				m_bIsSetting  = false;
				Intent intent = new Intent(SettingSmartSwtichActivity.this,
						SettingSingleSwitchActivity.class);
				intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
				intent.putExtra("POSITION", position);
				// The request code is the row index, and onActivityResult falls back to it when
				// "POSITION" is absent.
				intent.putExtra("IT_HMDATA", (Serializable)(m_stMutlHashMapList.getList().get(position)));
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivityForResult(intent, position);
			}
		});

		m_adapterSimpleEdit.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int nWhat, int nNum, String bEnable)
			{
				if(!m_bIsSetting){
					// Timer(true) runs on a daemon thread, so the flag is cleared off the main
					// thread.
					Timer timer = new Timer(true);

					// 2秒后允许再次操作
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
							m_bIsSetting = false;
						}
					},  2000);
					// Wi-Fi panels address a switch by its "Num" field and other panels by the row
					// index; the "Num" value is read as the reply's "Pos" is.
					if(DeviceUtil.checkIsWiFiPanel(m_s64DevType)){
						try {
							// If reading "Num" throws, the trace is printed and the previously
							// stored m_s32Position is sent.
							m_s32Position = XmlDevice.getS32Value(m_stMutlHashMapList.getList().get(nNum).get("Num"));
						}catch (Exception e){
							e.printStackTrace();
						}
					}else{
						m_s32Position = nNum;
					}
					HashMap<String, String> hmValue = new HashMap<String, String>();
					// Values carry a type prefix before "|", e.g. row 3 on a non-Wi-Fi panel is
					// sent as "S32,0,255|3".
					hmValue.put("Pos", "S32,0,255|"+m_s32Position);
					hmValue.put("En",  "BOL|"+bEnable);
					// m_arrayOpSendLabel fixes the order of the fields written into the request.
					byte[] strXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "OpSwitch", hmValue, m_arrayOpSendLabel);
					// The reply is delivered to m_handler and handled in its "OpSwitch" branch.
					NetManage.getSingleton().reqTap(m_handler, strXml, 41222);
					m_bIsSetting = true;
				}else{
					// Redraws rows from the stored status, so the refused toggle shows the last
					// known state again.
					m_adapterSimpleEdit.notifyDataSetChanged();
					ToastUtil.showTips(R.string.all_ctrl_retry_later);
				}

			}
		});
		onLoad(m_lvList);

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Both lists are replaced at the same index, keeping raw rows and display items
			// aligned.
			int position = data.getIntExtra("POSITION", requestCode);
			@SuppressWarnings("unchecked")
			HashMap<String, String> hmResult = (HashMap<String, String>) data
			.getSerializableExtra("IT_HMDATA");
			if(hmResult != null)
			{
				m_stMutlHashMapList.getList().set(position, hmResult);
				m_listXmlParam.get(position).setSwitchStatusXmlVal(hmResult.get("Status"));
				m_listXmlParam.get(position).setOptionName(XmlDevice.getLabelResult(hmResult.get("Name")));
				m_adapterSimpleEdit.notifyDataSetChanged();
			}
		}

	}
	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// Runs the page check as a message after 1 ms on this thread's looper, not inside the
		// caller.
		new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				int s32NextOffset = m_stMutlHashMapList.getList().size();//下一页位置
				// After the first request, nothing is sent while a page is pending or once every
				// row is held; e.g. with total 10 and 10 rows held, the footer goes to state 2.
				if(m_bIsFirstLoad&&(m_bIsLoading
						|| (s32NextOffset>=m_stMutlHashMapList.getTotal())))
				{
					if(m_bIsLoading)
					{
						m_lvList.changeState(1);
					}else
					{
						m_lvList.changeState(2);
						m_bIsLoading = false;
					}
				}else
				{

					byte[] sendXmlbuff = null;
					// The offset is the count of rows already held, e.g. after 20 rows the next
					// request starts at 20.
					sendXmlbuff = XmlDevice.getList(m_strDevId, s32NextOffset, "GetSwitchInfo");
					NetManage.getSingleton().reqTap(m_handler, sendXmlbuff, 41222);
					m_bIsLoading = true;
					m_bIsFirstLoad = true;
				}
			}
		}.sendEmptyMessageDelayed(0, 1);

	}

	private Handler    m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == NetManage.MSG_XML){
				StructDocument stDocment = (StructDocument)msg.obj;
				Document        Xml = stDocment.getDocument();
				String[]        arrayLabels = stDocment.getArrayLabels();
				// The last label names the request this reply answers.
				String s32Label = arrayLabels[(arrayLabels.length-1)];
				if("GetSwitchInfo".equals(s32Label))
				{
					// 获取到开关信息
					StructMutilList stMutilList = XmlDevice.parseMultilList(Xml, "GetSwitchInfo");
					// If the reply cannot be parsed, no rows are added and the footer goes to
					// state 3.
					if(stMutilList == null) {
						m_lvList.changeState(3);
						return false;
					}else {
						for(int i = 0; i < stMutilList.getList().size(); i++){
							HashMap<String,String> hmTemp = stMutilList.getList().get(i);
							// Every row gets a display item, so both lists keep one index; a row
							// without "Status" shows off.
							StructXmlParam structEditItem = new StructXmlParam();
							structEditItem.setType(14);
							if(hmTemp.containsKey("Status") && hmTemp.get("Status")!= null){
								structEditItem.setSwitchStatusXmlVal(hmTemp.get("Status"));
							}
							m_listXmlParam.add(structEditItem);
						}
						// Raw rows are appended in the same order as the display items added
						// above, so index i matches in both lists.
						m_stMutlHashMapList.getList().addAll(stMutilList.getList());
						m_stMutlHashMapList.setTotal(stMutilList.getTotal());
						m_stMutlHashMapList.setOffset(stMutilList.getOffset());
						m_adapterSimpleEdit.notifyDataSetChanged();
						m_lvList.changeState(2);
						m_bIsLoading = false;
						// Once the rows held equal the reported total, paging ends with state 3.
						if(m_stMutlHashMapList.getTotal() == m_stMutlHashMapList.getList().size()){
							m_lvList.changeState(3);
						}
					}
					return false;
				}else if("OpSwitch".equals(s32Label)){
					if(XmlDevice.parseReqIsSuccess(Xml)){
						HashMap<String, String> hmTemp;
						m_bIsSetting = false;
						hmTemp = XmlDevice.parseThird(Xml);
						// The "Pos" echoed by the device is the index into both lists, except on
						// Wi-Fi panels, which were sent the row's "Num".
						int position = XmlDevice.getS32Value(hmTemp.get("Pos"));
						if(DeviceUtil.checkIsWiFiPanel(m_s64DevType)){
							for(int i = 0; i < m_stMutlHashMapList.getList().size(); i++){
								// Maps the echoed "Num" back to a row index; if no row matches,
								// the echoed value itself is used as the index.
								if(position == XmlDevice.getS32Value(m_stMutlHashMapList.getList().get(i).get("Num"))){
									position = i;
									break;
								}
							}
						}
						String Status = hmTemp.get("Status");
						// A missing or empty "Status" leaves the row unchanged.
						if(!TextUtils.isEmpty(Status)){
							m_stMutlHashMapList.getList().get(position).put("Status", Status);
							m_listXmlParam.get(position).setSwitchStatusXmlVal(Status);
						}
					}else{
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
					// Redraws after both success and failure, so a failed toggle shows the stored
					// status again.
					m_adapterSimpleEdit.notifyDataSetChanged();

				}
			}
			return false;
		}

	} );
}

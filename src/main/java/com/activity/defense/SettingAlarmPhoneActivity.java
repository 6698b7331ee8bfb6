/*
 * Loads the device's alarm phone settings over the network and lets the user edit them one row at
 * a time. onCreate sends a GetPhone request and starts the loading animation. m_handler turns the
 * reply into rows of m_listStructXmlParam: Tel entries come first, then the scalar labels named in
 * DisplayGetPhoneLabel. Tapping a row opens an editor with the row position as the request code.
 * onActivityResult writes the new value into that row and sends a SetPhone request for it.
 * SetPhone replies only show a result toast, and the list is rebuilt only from GetPhone replies.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMuxData;
import com.struct.StructMuxList;
import com.struct.StructXmlParam;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：报警电话设置页面
 */
public class SettingAlarmPhoneActivity extends MaBaseActivity {
	private String m_strDevId;
	private ListView m_lvSettingPhone;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private AdapterXmlParam m_simpleTextAdapter;
	private StructMuxData mMuxData;
	private List<StructXmlParam> m_listStructXmlParam;
	private HashMap<String, String> m_hmEditLabel, m_hmLabel;
	private String[] m_arrayOption, m_arrayLabel;
	/**
	 * False until the first GetPhone reply has been shown. Later replies clear the list first, so
	 * their rows replace the old ones instead of being appended.
	 */
	private boolean m_bIsRecvFinshed;
	private Context m_context;
	private final String m_strSecondLabel = "Client";
	private final String m_strThirdLabelGet = "GetPhone";
	private final String m_strThirdLabelSet = "SetPhone";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_phone);
		setBackButton();
		m_context = this;
		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_lvSettingPhone = (ListView) findViewById(R.id.lv_setting_system);
		mMuxData = new StructMuxData();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_hmEditLabel = new HashMap<String, String>();
		m_hmLabel = new HashMap<String, String>();
		m_simpleTextAdapter = new AdapterXmlParam(SettingAlarmPhoneActivity.this, m_listStructXmlParam);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingPhone.setAdapter(m_simpleTextAdapter);
		
		m_arrayOption = this.getResources().getStringArray(R.array.GetPhoneOption);
		m_arrayLabel = this.getResources().getStringArray(R.array.DisplayGetPhoneLabel);
		// The row position doubles as the request code, so onActivityResult can find the row
		// again. Type 1 rows open a free-text editor seeded with the current value. Type 3 rows
		// open a picker seeded with the selector names and the selected index. A tap on any other
		// type does nothing.
		m_lvSettingPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
				if (m_listStructXmlParam.get(s32Position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
					intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
					intent.setClass(SettingAlarmPhoneActivity.this, MaEditParaActivity.class);
					startActivityForResult(intent, s32Position);
				}
				else if (m_listStructXmlParam.get(s32Position).getType() == 3) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
					intent.putExtra("STRING_LIST", m_listStructXmlParam.get(s32Position).getSelectorNames());
					intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(s32Position).getSelPosition());
					intent.setClass(m_context, SettingSimpleListActivity.class);
					startActivityForResult(intent, s32Position);
				}
			}
		});

		// Offset is the only value put in the request map for GetPhone.
		m_hmEditLabel.put("Offset", "S32,0,255|0");
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, m_hmEditLabel, this.getResources().getStringArray(R.array.GetPhoneLabel));
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);
		// The flag is cleared after sending, but the reply is only delivered through m_handler's
		// message queue after onCreate returns, so the first reply still sees false.
		m_bIsRecvFinshed = false;
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		// PARA is shown in the row and kept in m_hmLabel, while PARA_SAVE is the form sent to the
		// device.
		if (s32ResultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			String strParaSave = intent.getExtras().getString("PARA_SAVE");
			m_listStructXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listStructXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
			// RepeatCnt is sent with its own Type marker. Every other row is sent as a Tel entry
			// together with its slot.
			if (m_listStructXmlParam.get(s32RequestCode).getLabel().equals("RepeatCnt")) {
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,F|0");
				mapLabel.put("RepeatCnt", strParaSave);
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, mapLabel, new String[] {"Type","RepeatCnt"});
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				changeState(1);
			}
			else {
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("Type", "TYP,L|1");
				// Pos is the device slot, kept as the row's selector position when the Tel rows
				// were built. Slot 2 sends "S32,0,255|2".
				mapLabel.put("Pos", "S32,0,255|"+m_listStructXmlParam.get(s32RequestCode).getSelPosition());
				mapLabel.put("Tel", strParaSave);
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, mapLabel, new String[] {"Type","Pos","Tel"});
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				changeState(1);
			}
		}
	}

	/**
	 * Replies are told apart by the last label of their path. GetPhone rebuilds the list and
	 * SetPhone only shows a toast. Any other reply just stops the animation.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == NetManage.MSG_XML) {
				StructDocument stDocument = (StructDocument)msg.obj;
				String labels[] = stDocument.getArrayLabels();
				String strThirdLabel = labels[labels.length - 1];
				changeState(0);
				if (m_strThirdLabelGet.equals(strThirdLabel)) {
					mMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(), m_strSecondLabel, m_strThirdLabelGet);
					if(m_bIsRecvFinshed)
						m_listStructXmlParam.clear();
					if (mMuxData.getListData() != null) {
						StructMuxList stTmpList = mMuxData.getListData();
						// A Tel row's slot is its index in the reply list, and its caption counts
						// from one. For example, the entry at index 0 becomes "telnum 1:" with
						// selector position 0. Entries without a Tel value are skipped but still
						// use up an index.
						for (int i = 0; i < stTmpList.getListMapLabelData().size(); i++) {
							// This local shadows the m_hmLabel field, but only inside the loop.
							HashMap<String, String> m_hmLabel = stTmpList.getListMapLabelData().get(i);
							StructXmlParam structEditItem = new StructXmlParam();
							if (m_hmLabel.containsKey("Tel") && m_hmLabel.get("Tel") != null) {
								structEditItem.setXmlVal(m_hmLabel.get("Tel"));
								structEditItem.setOptionName(getString(R.string.setting_phone_telnum)+ (i+1) + ":");
								structEditItem.setSelPosition(i);
								structEditItem.setLabel("Tel");
								m_listStructXmlParam.add(structEditItem);
							}
						}
					}
					if (mMuxData.getMapLabel() != null) {
						// Outside the loop this is the field. It now holds the reply's scalar
						// labels and is later updated by onActivityResult.
						m_hmLabel = mMuxData.getMapLabel();
						// Scalar rows are only added when the Err label's result is 00. The Tel
						// rows above do not depend on it.
						if (XmlDevice.getLabelResult(m_hmLabel.get("Err")) != null && XmlDevice.getLabelResult(m_hmLabel.get("Err")).equals("00")) {
							// m_arrayLabel and m_arrayOption are read by the same index, so the
							// two resource arrays must line up. A label missing from the reply
							// produces no row.
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if (m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null) {
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
									structEditItem.setOptionName(m_arrayOption[i]);
									structEditItem.setLabel(m_arrayLabel[i]);
									m_listStructXmlParam.add(structEditItem);
								}
							}
						}
					}
					m_simpleTextAdapter.notifyDataSetChanged();
					m_bIsRecvFinshed = true;
				}
				else if (m_strThirdLabelSet.equals(strThirdLabel)) {
					XmlDevice.showXmlResultToastTips(stDocument);
				}
			}
			// Returning false passes the message on to the Handler's own handleMessage, which does
			// nothing here because Handler is not subclassed.
			return false;
		}
	});

	
	/**
	 * 0 stops and hides the loading animation, and 1 shows and starts it. Any other value does
	 * nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0: {// 停止动画
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
		}
		case 1: {// 播放动画
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;
		}
		default:
			break;
		}
	}

}

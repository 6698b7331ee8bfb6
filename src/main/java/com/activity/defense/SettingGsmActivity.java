/*
 * Shows a device's GSM status parameters as an editable list and saves the changes to the device.
 * onCreate sends a "Client"/"GetGsmStatus" XML request through NetManage, and m_handler turns a
 * reply with result "00" into StructXmlParam items and enables editing. An item tap picks an
 * editor by item type: a text editor, a single-choice list or an 8-bit setting screen. Their
 * results, and values the adapter reports through its callback, are written into m_hmLabel. Save
 * sends that map as "SetGsmStatus". changeState switches between the loading animation and the
 * Save button around each request.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.panel.SettingSimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.ButtonUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingGsmActivity extends MaBaseActivity {
	
	/**
	 * Holds the values parsed from the Get reply and collects every edit; it stays null until the
	 * first reply, and Save sends its contents back.
	 */
	private HashMap<String, String>          m_hmLabel;

	private Button									m_btnSave		 = null;
	/**
	 * Keeps a reference to this activity, used as the Context for Intents started from inside the
	 * anonymous listener.
	 */
	private Context									m_context		 = null;
	private String									m_strDevId		 = "";
	/**
	 * Turns true only after a successful Get reply, so item taps before then are ignored.
	 */
	private boolean									m_bIsEdit		 = false;
	private ImageView 								m_ivLoading		 = null;
	private AnimationDrawable 						m_loadAnim		 = null;
	
	/**
	 * m_arrayLabel and m_arrayOption are read by the same index, so option i is the display name
	 * for label i.
	 */
	private String[]								m_arrayLabel;
	
	private String[]								m_arrayOption;
	
	private ListView								m_lvSettingSystem;
	private AdapterXmlParam							m_adapterXmlParam;
	private List<StructXmlParam>						m_listStructXmlParam;
	/**
	 * Always empty; it is only passed as the value map when the Get request is built.
	 */
	private HashMap<String, String>                   m_hmEditLabel;
	private String 								m_strSecondLabel = "Client";
	private String 								m_strThirdLabelSet = "SetGsmStatus";
	private String 								m_strThirdLabelGet="GetGsmStatus";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		
		setTitle(R.string.setting_dev_net_gsm);
		
		setBackButton();
		m_ivLoading 		= (ImageView)findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim 			= (AnimationDrawable) m_ivLoading.getBackground();
		m_btnSave			= ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);
		m_strDevId 			= getIntent().getStringExtra("IT_DEV_ID");
		m_context			= SettingGsmActivity.this;
		m_hmEditLabel		= new HashMap<String, String>();
		m_arrayOption		= getResources().getStringArray(R.array.GetGsm);
		m_arrayLabel		= getResources().getStringArray(R.array.GetGsmLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingSystem 	= (ListView)findViewById(R.id.lv_setting_system);
		m_adapterXmlParam	= new AdapterXmlParam(this, m_listStructXmlParam);
		// Puts the adapter into its number-page mode before the list is attached.
		m_adapterXmlParam.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterXmlParam);
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> a_adapterView, View a_view,
					int a_s32Position, long a_s64Id) {
				
				if (m_bIsEdit) 
				{
					// Type 1 opens the free-text editor with the current value, and the list
					// position serves as the request code.
					if (m_listStructXmlParam.get(a_s32Position).getType() == 1) 
					{
						Intent intentNumberEdit = new Intent();
						intentNumberEdit.putExtra("TITLE", m_listStructXmlParam.get(a_s32Position).getOptionName());
						intentNumberEdit.putExtra("PARA", m_listStructXmlParam.get(a_s32Position).getXmlVal());
						intentNumberEdit.setClass(m_context, MaEditParaActivity.class);
						startActivityForResult(intentNumberEdit, a_s32Position);
					} else if (m_listStructXmlParam.get(a_s32Position).getType() == 3)
					{
						Intent intentSelectParam = new Intent();
						intentSelectParam.putExtra("TITLE", m_listStructXmlParam.get(a_s32Position).getOptionName());
						intentSelectParam.putExtra("STRING_LIST", m_listStructXmlParam.get(a_s32Position).getSelectorNames());
						intentSelectParam.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(a_s32Position).getSelPosition());
                        intentSelectParam.setClass(m_context, SettingSimpleListActivity.class);
						startActivityForResult(intentSelectParam, a_s32Position);
					} else if (m_listStructXmlParam.get(a_s32Position).getType() == 21)
					{
						Intent intentNumberEdit = new Intent();
						intentNumberEdit.putExtra("TITLE", m_listStructXmlParam.get(a_s32Position).getOptionName());
						intentNumberEdit.putExtra("BIT_LENGTH", 8);
						intentNumberEdit.putExtra("PRE_NAME", getString(R.string.wireless_remote));
						intentNumberEdit.putExtra("PARA", m_listStructXmlParam.get(a_s32Position).getXmlVal());
						intentNumberEdit.setClass(m_context, SimpleBitSettingActivity.class);
						startActivityForResult(intentNumberEdit, a_s32Position);
					}
				}
			}
		});
		
		// Values the adapter changes in its own rows arrive here with what 0 and the row position,
		// and they go straight into m_hmLabel under that row's label, so Save includes them.
		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			
			@Override
			public void onVideoCallBack(int s32What, int pos, String Para) {
				switch (s32What) {
				case 0:
				{
					m_hmLabel.put(m_listStructXmlParam.get(pos).getLabel(), Para);
					break;
				}
				}
			}
		});
    	// Requests the current values and shows the loading state until a reply arrives.
    	byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, m_hmEditLabel, m_arrayLabel);
    	NetManage.getSingleton().reqTap(m_handler, data, 41222);
		changeState(1);
	}

	View.OnClickListener		    m_onClickListener 	  = new View.OnClickListener() {
		
		@Override
		public void onClick(View a_v) {
			switch(a_v.getId()) {
			case R.id.btn_right:
				// Does nothing before the first Get reply, because m_hmLabel is still null.
				if (m_hmLabel != null) {
			    	byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, m_hmLabel, m_arrayLabel);
			    	NetManage.getSingleton().reqTap(m_handler, data, 41222);
			    	changeState(1);
				}
				break;
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				
			case NetManage.MSG_XML:
			{
				// Every XML reply ends the loading state, whether it answers the Get or the Set.
				changeState(0);
				StructDocument stDocument = (StructDocument)msg.obj;
				String[] strLabels = stDocument.getArrayLabels();
				// The last label in the reply names the command it answers.
				String strThirdLabel = strLabels[strLabels.length - 1];
				// 获取表信息
				if (strThirdLabel.equals(m_strThirdLabelGet)) {
					m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());

					// Only result "00" rebuilds the list; any other code leaves the list and
					// editing state unchanged.
					if (XmlDevice.getLabelResult(m_hmLabel.get("Err")) != null
						&& XmlDevice.getLabelResult(m_hmLabel.get("Err")).equals("00")) {
						
						m_listStructXmlParam.clear();
						// Labels missing from the reply, or with a null value, are skipped, so
						// list positions can trail the label indexes.
						for (int s32Index = 0; s32Index < m_arrayLabel.length; ++s32Index) {
							if (m_hmLabel.containsKey(m_arrayLabel[s32Index])&&m_hmLabel.get(m_arrayLabel[s32Index]) != null) 
							{
								StructXmlParam stEditItem = new StructXmlParam();
								stEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[s32Index]));
								stEditItem.setOptionName(m_arrayOption[s32Index]);
								stEditItem.setLabel(m_arrayLabel[s32Index]);
								
								// Only the "LineLoss" item gets selector names, taken from the
								// LineCutAlarmType array.
								if (m_arrayLabel[s32Index].equals("LineLoss"))
								{
									stEditItem.setSelectorNames(getResources().getStringArray(R.array.LineCutAlarmType));
								}
								m_listStructXmlParam.add(stEditItem);
							} 
						}
						m_adapterXmlParam.notifyDataSetChanged();
						m_bIsEdit=true;
					}
				} 
				// 保存表信息
				else if (strThirdLabel.equals(m_strThirdLabelSet)) {
					XmlDevice.showXmlResultToastTips(stDocument);
				}
				
			} break;
			}
			// Returning false lets the Handler's own handleMessage run too.
			return false;
		}
	});
	
	@Override
	protected void onActivityResult(int a_s32RequestCode, int a_s32ResultCode, Intent a_intent) {
		super.onActivityResult(a_s32RequestCode, a_s32ResultCode, a_intent);
		
		if (a_s32ResultCode == RESULT_OK) {
			String strPara = a_intent.getExtras().getString("PARA");
			// The request code is the list position recorded when the editor was opened, and the
			// same PARA string goes into both the list and m_hmLabel.
			m_listStructXmlParam.get(a_s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listStructXmlParam.get(a_s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so the spinner and the Save button keep their layout space
	 * while hidden.
	 */
	private void changeState(int a_s32State) {
		switch(a_s32State) {
		case 0:	
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
			
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		
		}
	}

}

/*
 * Shows a device's GPRS settings as an editable list and writes the changes back to the device.
 * onCreate builds a "Client"/"GetGprsPara" XML request from the label array and sends it through
 * NetManage, and m_handler receives the reply on the UI thread. A reply with result "00" fills
 * m_hmLabel and the adapter's list and turns on editing. Tapping an item opens MaEditParaActivity,
 * and its result updates both the shown value and m_hmLabel. Save sends m_hmLabel back as
 * "SetGprsPara", and changeState switches between the loading animation and the Save button.
 */
package com.activity.defense;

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

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.util.ButtonUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingGprsActivity extends MaBaseActivity {
	
	/**
	 * Label-to-value map parsed from the latest Get reply; it stays null until that reply arrives,
	 * and Save sends it as the Set request body.
	 */
	private HashMap<String, String>          m_hmLabel;

	private String									m_strDevId		 = "";
	/**
	 * Stays empty and is only passed as the value map when the Get request is built.
	 */
	private HashMap<String, String> 		       m_hmEditLabel;
	/**
	 * Set to true only once a Get reply with result "00" has filled the list, so taps on items do
	 * nothing before that.
	 */
	private boolean									m_bIsEdit		 = false;
	private ImageView 							m_ivLoading		 = null;
	private Button									m_btnSave		 = null;
	private AnimationDrawable 					m_loadAnim		 = null;
	/**
	 * m_arrayLabel and m_arrayOption are read by the same index, so entry i of the option array is
	 * the display name for label i and both resources must keep the same order.
	 */
	private String[]							m_arrayLabel;
	private String[]							m_arrayOption;
	private ListView							m_lvSettingAlarmGprs;
	private AdapterXmlParam						m_adapterXmlParam;
	private List<StructXmlParam>				m_listStructXmlParam;
	/**
	 * Element names for the request: the second level is shared, and the third level chooses
	 * between reading and writing the parameters.
	 */
	private String 								m_strSecondLabel     = "Client";
	private String 								m_strThirdLabelSet     = "SetGprsPara";
	private String 								m_strThirdLabelGet    = "GetGprsPara";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		
		setTitle(R.string.setting_dev_net_gprs);
		
		setBackButton();
		m_ivLoading 		= (ImageView)findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim 			= (AnimationDrawable) m_ivLoading.getBackground();
		m_btnSave			= ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_save);
		m_strDevId 			= getIntent().getStringExtra("IT_DEV_ID");
		m_arrayOption		= getResources().getStringArray(R.array.GetGprsOption);
		m_arrayLabel		= getResources().getStringArray(R.array.GetGprsLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_hmEditLabel		= new HashMap<String, String>();
		m_lvSettingAlarmGprs = (ListView)findViewById(R.id.lv_setting_system);
		m_adapterXmlParam	= new AdapterXmlParam(SettingGprsActivity.this, m_listStructXmlParam);
		m_lvSettingAlarmGprs.setAdapter(m_adapterXmlParam);
		m_lvSettingAlarmGprs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a_adapterView, View a_view,
					int a_s32Position, long a_s64Id) {
				
				if (m_bIsEdit) {
					// Only items of type 1 open an editor; other types ignore the tap here.
					if (m_listStructXmlParam.get(a_s32Position).getType() == 1) {
						Intent intentNumberEdit = new Intent();
						intentNumberEdit.putExtra("TITLE", m_listStructXmlParam.get(a_s32Position).getOptionName());
						intentNumberEdit.putExtra("PARA", m_listStructXmlParam.get(a_s32Position).getXmlVal());
						intentNumberEdit.setClass(SettingGprsActivity.this, MaEditParaActivity.class);
						// The list position doubles as the request code, and onActivityResult uses
						// it as an index back into m_listStructXmlParam.
						startActivityForResult(intentNumberEdit, a_s32Position);
					}
				}
			}
		});
		
		//获取表信息
    	byte[] data = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelGet, m_hmEditLabel, m_arrayLabel);
    	// Asks for the current values, and changeState(1) hides Save until a reply arrives.
    	NetManage.getSingleton().reqTap(m_handler, data, 41222);
    	changeState(1);
	}

	/**
	 * Save does nothing until m_hmLabel exists, that is, until a Get reply has been parsed.
	 */
	View.OnClickListener		    m_onClickListener 	  = new View.OnClickListener() {
		
		@Override
		public void onClick(View a_v) {
			switch(a_v.getId()) {
			case R.id.btn_right:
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
				StructDocument stDocument = (StructDocument)msg.obj;
				String[] strLabels = stDocument.getArrayLabels();
				// The last label in the reply names the command it answers, which tells a Get
				// reply apart from a Set reply.
				String strThirdLabel = strLabels[strLabels.length - 1];
				// 获取xml参数
				if (strThirdLabel.equals(m_strThirdLabelGet)) {
					changeState(0);
					// Replaces the whole map, so edits made before this reply are dropped.
					m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());

					if (XmlDevice.getLabelResult(m_hmLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(m_hmLabel.get("Err")) != null)
						if (XmlDevice.getLabelResult(m_hmLabel.get("Err")).equals("00")) {
						
						m_listStructXmlParam.clear();
						// Labels with no value in the reply are skipped. For example, with labels
						// {A, B, C} and no B in the reply, A and C end up at list positions 0 and
						// 1 and take their names from option indexes 0 and 2.
						for (int s32Index = 0; s32Index < m_arrayLabel.length; ++s32Index) {
							if (m_hmLabel.containsKey(m_arrayLabel[s32Index])&&m_hmLabel.get(m_arrayLabel[s32Index]) != null) 
							{
								StructXmlParam stEditItem = new StructXmlParam();
								stEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[s32Index]));
								stEditItem.setOptionName(m_arrayOption[s32Index]);
								stEditItem.setLabel(m_arrayLabel[s32Index]);
								m_listStructXmlParam.add(stEditItem);
							}
						}
						m_adapterXmlParam.notifyDataSetChanged();
						m_bIsEdit=true;
					}
					m_btnSave.setVisibility(View.VISIBLE);
				} 
				// 保存xml参数
				else if (strThirdLabel.equals(m_strThirdLabelSet)) {
					changeState(0);
					XmlDevice.showXmlResultToastTips(stDocument);
				}
				
			} break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	@Override
	protected void onActivityResult(int a_s32RequestCode, int a_s32ResultCode, Intent a_intent) {
		super.onActivityResult(a_s32RequestCode, a_s32ResultCode, a_intent);
		
		if (a_s32ResultCode == RESULT_OK) {
			// PARA is the text shown in the list and PARA_SAVE is the form written into m_hmLabel,
			// so the shown value and the saved value can differ.
			String strParaEdit = a_intent.getExtras().getString("PARA");
			String strParaSave = a_intent.getExtras().getString("PARA_SAVE");
			m_listStructXmlParam.get(a_s32RequestCode).setXmlVal(strParaEdit);
			m_hmLabel.put(m_listStructXmlParam.get(a_s32RequestCode).getLabel(), strParaSave);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
	
	/**
	 * State 1 shows and starts the loading animation and hides Save; state 0 reverses this. Other
	 * values change nothing.
	 */
	private void changeState(int a_s32State) {
		switch(a_s32State) {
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
		
		}
	}
}

/*
 * Reads the host's system settings with a "GetSys" request, shows each label the reply contains as
 * a row, and writes all values back with "SetSys" when Save is pressed. m_hmLabel holds the
 * reply's values keyed by label, and it is the map that adapter toggles and the edit screen both
 * change before it is sent whole. m_bIsEdit stays false until the first successful GetSys reply;
 * it gates row clicks and stops later GetSys replies from rebuilding the list. changeState
 * switches between the loading animation and the Save button.
 */
package com.activity.panel;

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

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSystemActivity extends MaBaseActivity{
	
	private ListView              m_lvSettingSystem = null;
	private AdapterXmlParam       m_adapterXmlParam = null;
	private List<StructXmlParam>  m_listXmlParam    = null;
	/** 设备sn */
    private String            m_strDevId    = null;
    /**
     * m_arrayLabel and m_arrayOption are matched by index, one option name per label.
     */
    private String[]          m_arrayLabel  = null;
    private String[]          m_arrayOption = null; 
    /** 是否可以编辑 */
    private boolean           m_bIsEdit     = false;
    /** 菊花 */
    private ImageView         m_ivLoading  = null;
	private AnimationDrawable m_loadAnim   = null;
	/**
	 * Stays null until the first GetSys reply, so Save sends nothing before that.
	 */
	private HashMap<String, String> m_hmLabel = null;  
	private Button            m_btnSave      = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		
		//设置返回按钮事件
		setBackButton();
		setTitle(R.string.setting_system_set);
		m_ivLoading             = (ImageView)findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        /** 设备sn */
        m_strDevId              = getIntent().getStringExtra("IT_DEV_ID");
        //选项
    	m_arrayOption = getResources().getStringArray(R.array.GetSysOption);
    	//label 值
    	m_arrayLabel = getResources().getStringArray(R.array.GetSystemSettingLabel);
        
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_lvSettingSystem = (ListView)findViewById(R.id.lv_setting_system);
        m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
        m_adapterXmlParam.setIsNumberPage(true);
        m_lvSettingSystem.setAdapter(m_adapterXmlParam);
        
        
        m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int s32Position,
					long arg3) {
				if(m_bIsEdit) {
					// Only type 1 rows open the editor, and the request code is the row index used
					// in onActivityResult.
					if(m_listXmlParam.get(s32Position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listXmlParam.get(s32Position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(s32Position).getXmlVal());
						intent.setClass(SettingSystemActivity.this, SettingEditParaActivity.class);
						startActivityForResult(intent, s32Position);
					}
				}
			}
        	
		});
        m_adapterXmlParam.setCallBackListener(new CallBackListener(){

			@Override
			public void onVideoCallBack(int nWhat, int position,String bEnable ) {
				switch (nWhat) {
				case 0:
				{
				    // nWhat 0 stores the toggled value under the row's label; other values are
				    // ignored.
				    m_hmLabel.put( m_listXmlParam.get(position).getLabel(), bEnable);
				}
					break;
				default:
					break;
				}
			}
        });
        
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_hmLabel != null) {
					// "Err" comes from the GetSys reply and is removed so it is not sent back as a
					// setting.
					if(m_hmLabel.containsKey("Err")){
						m_hmLabel.remove("Err");
					}
					
					// Every value in the map is sent, changed or not, in the order given by
					// m_arrayLabel.
					byte[] strXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetSys", m_hmLabel, m_arrayLabel);
					
					NetManage.getSingleton().reqTap(m_handler, strXml, 41222);
					MaApplication.setIsSetPara(true);
					// The animation runs until the SetSys reply arrives.
					changeState(1);
				}
			}
		});
        byte[] strXml = XmlDevice.reqSimpleGet(m_strDevId, "Host", "GetSys", R.array.GetSystemSettingLabel);
		NetManage.getSingleton().reqTap(m_handler, strXml, 41222);
		
		m_bIsEdit = false;
		// The animation runs until the GetSys reply arrives.
		changeState(1);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 if (resultCode == RESULT_OK) {
			 String strPara = data.getExtras().getString("PARA");
			 // The edited text updates both the displayed row and the map that Save sends.
			 m_listXmlParam.get(requestCode).setXmlVal(strPara);
			 m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(),strPara);
			 m_adapterXmlParam.notifyDataSetChanged();
		 }
		
	}
	
	/**
	 * State 0 hides the animation and shows Save; state 1 shows the animation and hides Save;
	 * other states change nothing.
	 */
	private void changeState(int s32State) {
    	switch (s32State) {
		case 0:
		{
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.GONE);
			m_btnSave.setVisibility(View.VISIBLE);
		}
			break;

		case 1:
		{
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.GONE);
			m_loadAnim.start();
		}
		default:
			break;
		}
	}
    private Handler    m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == NetManage.MSG_XML){
				StructDocument stDocment = (StructDocument)msg.obj;
				Document Xml = stDocment.getDocument();
				String[] arrayLabels = stDocment.getArrayLabels();
				String s32Label = arrayLabels[(arrayLabels.length-1)];
				// Any XML reply ends the loading state, whichever request it answers.
				changeState(0);

				// 获取系统设置
				if(s32Label.equals("GetSys")) {
				       // The map is replaced on every GetSys reply, even when the list is not
				       // rebuilt.
				       m_hmLabel = XmlDevice.parseThird(Xml);
					   
					
				       if(XmlDevice.parseReqIsSuccess(stDocment) && !m_bIsEdit) {
				        	m_listXmlParam.clear();
				        	 // Labels that are absent or null are skipped, so row indices can
				        	 // differ from label indices; e.g. if the second label is missing, the
				        	 // third label becomes row 1 with its own option name.
				        	 for(int i = 0; i < m_arrayLabel.length; i++) {
				        		 if(m_hmLabel.containsKey(m_arrayLabel[i]) && 
				        				   m_hmLabel.get(m_arrayLabel[i]) != null) {
					        		     StructXmlParam structEditItem = new StructXmlParam();
					        		     structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
					        		     structEditItem.setOptionName(m_arrayOption[i]);
					        		     structEditItem.setLabel(m_arrayLabel[i]);
					        		     m_listXmlParam.add(structEditItem);
				        		 }
				        	 }
				        	 m_adapterXmlParam.notifyDataSetChanged();
				        	 m_bIsEdit = true;
				        }
					
					return false;
			  }else if(s32Label.equals("SetSys")) {
			      // Shows a toast reporting the result of the SetSys reply.
			      XmlDevice.showXmlResultToastTips(stDocment);
			  }
			}
			return false;
		}
	});
}

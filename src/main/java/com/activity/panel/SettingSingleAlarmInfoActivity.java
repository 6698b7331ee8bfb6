/*
 * Shows and edits one device's Host SendBy settings. onCreate sends a GetSendby request through
 * NetManage, with m_handler as the reply target, and shows the loading animation. The GetSendby
 * reply is parsed into m_hmLabel and turned into list rows, and the adapter callback writes each
 * edited value back into that map. Saving sends the whole map as a SetSendby request, and the
 * reply to it only ends the progress state and shows a success or failure toast.
 */
package com.activity.panel;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSingleAlarmInfoActivity extends MaBaseActivity{
	/**
	 * These are the second and third XML labels. The Get label is compared with the last label of
	 * each reply to tell a fetch reply from a save reply.
	 */
	private static String m_strSecondLabel = "Host";
	private static String m_strThirdLabelSet = "SetSendby";
	private static String m_strThirdLabelGet = "GetSendby";
	private String[] m_arrayOption;
	private String[] m_arrayDisplayLabel;
	private String[] m_arrayLabel;
	private String m_strTitle;
	private String m_strDevId;
	private String m_strCid;
	private Button m_btnSave;
	/**
	 * Set once the rows are built, so a later GetSendby reply does not append a second copy of
	 * every row.
	 */
	private boolean m_bIsEdit;
	/**
	 * Holds the label-to-value map from the last GetSendby reply. It is null until that reply
	 * arrives, which is why the save handler checks it.
	 */
	private HashMap<String, String> m_hmLabel;
	private ListView	m_lvList = null;				
	private List<StructXmlParam> m_listXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		Intent intent = this.getIntent();
		m_strTitle = intent.getStringExtra("TITLE");
		m_strCid = intent.getStringExtra("CID");
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		setBackButton();
		setTitle(m_strTitle);
		
		m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		// m_arrayOption and m_arrayDisplayLabel are read by the same index, so these resource
		// arrays must match in order and length. m_arrayLabel only fixes the order of the fields
		// that are saved.
		m_arrayOption = this.getResources().getStringArray(R.array.GetSendbyOption);
		m_arrayLabel = this.getResources().getStringArray(R.array.GetSendbyLabel);
		m_arrayDisplayLabel = this.getResources().getStringArray(R.array.DisplayGetSendbyLabel);
		
		m_listXmlParam = new ArrayList<StructXmlParam>();
		m_lvList = (ListView)findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterXmlParam);
		m_adapterXmlParam.setCallBackListener(new CallBackListener(){

			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {
				switch (nWhat) {
				// Case 0 stores the row's new value under that row's label. Rows exist only after
				// m_hmLabel is assigned, so the map is present here.
				case 0:
					m_hmLabel.put(m_listXmlParam.get(position).getLabel(), bEnable);
					break;

				default:
					break;
				}
				
			}
			
		});
		
		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(m_hmLabel != null){
					// Err is dropped so it is not sent back to the device as a setting.
					if(m_hmLabel.containsKey("Err")){
						m_hmLabel.remove("Err");
					}
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, m_strSecondLabel, m_strThirdLabelSet, m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					MaApplication.setIsSetPara(true);
					changeState(STATE_PROGRESS);
				}
			}
		});

		// Initial fetch. The save button stays hidden until the reply switches to STATE_SHOW.
		byte[] bytesXml = XmlDevice.getSendby(m_strDevId, m_strCid);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(STATE_PROGRESS);
		
		m_bIsEdit = false;

	}
	
	private Handler m_handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case NetManage.MSG_XML:
				StructDocument stDocument = (StructDocument)msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label of the reply names the request it answers, either GetSendby or
				// SetSendby.
				String strThirdLabel = arrayLabels[arrayLabels.length - 1];
				if(strThirdLabel.equals(m_strThirdLabelGet)){
					changeState(STATE_SHOW);
					m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());
					
					if(XmlDevice.parseReqIsSuccess(stDocument)){
						if(!m_bIsEdit){
							// Adds a row only for a display label present with a non-null value.
							// Skipping a label never shifts the pairing, because m_arrayOption[i]
							// always goes with m_arrayDisplayLabel[i].
							for(int i=0; i<m_arrayDisplayLabel.length; i++){
								if(m_hmLabel.containsKey(m_arrayDisplayLabel[i])){
									if(m_hmLabel.get(m_arrayDisplayLabel[i]) != null){
										StructXmlParam structEditItem = new StructXmlParam();
										structEditItem.setXmlVal(m_hmLabel.get(m_arrayDisplayLabel[i]));
										structEditItem.setOptionName(m_arrayOption[i]);
										structEditItem.setLabel(m_arrayDisplayLabel[i]);
										m_listXmlParam.add(structEditItem);
									}
								}
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					}
				}else if(strThirdLabel.equals(m_strThirdLabelSet)){
					changeState(STATE_SHOW);
					if(XmlDevice.parseReqIsSuccess(stDocument)){
						ToastUtil.showTips(R.string.all_ctrl_success);
					}else{
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				
				break;
			}
			return false;
		}
		
	});
	
	private static final int STATE_SHOW = 0;
	private static final int STATE_PROGRESS = 1;
	
	/**
	 * STATE_PROGRESS shows and starts the loading animation and hides the save button, and
	 * STATE_SHOW does the reverse. INVISIBLE keeps the views' layout space.
	 */
	private void changeState(int nState){
		switch(nState){
		case STATE_SHOW:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case STATE_PROGRESS:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		}
	}
	
}

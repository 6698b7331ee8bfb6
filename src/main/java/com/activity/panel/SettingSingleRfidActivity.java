/*
 * Edits one RFID entry, which the calling screen passes in as a label-to-value map plus its
 * position, and returns the changed map once the device accepts it. onCreate builds one list row
 * for each display label present in the map. Tapping a row opens a text editor or a choice list,
 * using the row position as the request code, and onActivityResult writes the chosen value into
 * both the row and the map. Saving sends the map as a Host SetRfid request. The SetRfid reply in
 * m_handler then either finishes with RESULT_OK or keeps the screen open after a failure toast.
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
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSingleRfidActivity extends MaBaseActivity {

	private String m_strTitle;			//标题
	private String m_strDevId;  		//hostid
	/**
	 * Position of the entry in the caller's list. It defaults to 0 when the extra is absent, is
	 * sent as Pos, and is returned in the result.
	 */
	private int m_s32Position;
	/**
	 * Blocks a second save while a SetRfid request is pending; the reply clears it.
	 */
	private boolean m_bIsSaving;

	private ListView m_lvSetSingleRfid;   //itemlist控件
	private AdapterXmlParam  m_simpleTextAdapter;   //listview 适配器
	private List<StructXmlParam> m_listXmlParam = null;   //item list

	private String[] m_arraySendLabel; 
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private String[] m_arrayFncTypes;
	private HashMap<String, String> m_hmLabel;
	
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private Button m_btnSave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		Intent intent = getIntent();
		m_strTitle = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_arrayFncTypes = intent.getStringArrayExtra("FNC_TYPES");
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_hmLabel = (HashMap<String, String>)intent.getSerializableExtra("HM_DATA");
		// Without the map there is nothing to show, so the screen closes. The rest of setup is
		// skipped and no views are bound.
		if(m_hmLabel == null){
			finish();
		}else{
			setBackButton();
			setTitle(m_strTitle);
			
			m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
			m_ivLoading.setImageResource(android.R.color.transparent);
			m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
			m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
			
			m_lvSetSingleRfid = (ListView)findViewById(R.id.lv_setting_system);
			// m_arraySendLabel sets the field order for saving. m_arrayLabel and m_arrayOption are
			// read by the same index to build the rows, so they must match in order and length.
			m_arraySendLabel = getResources().getStringArray(R.array.SingleRfidLabel);
			m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleRfidLabel);
			m_arrayOption = getResources().getStringArray(R.array.SingleRfidOption);
			m_listXmlParam = new ArrayList<StructXmlParam>();
			for(int i=0; i<m_arrayLabel.length; i++){
				if(m_hmLabel.containsKey(m_arrayLabel[i])){
					if(m_hmLabel.get(m_arrayLabel[i]) != null){
						StructXmlParam structEditItem = new StructXmlParam();
						structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
						structEditItem.setOptionName(m_arrayOption[i]);
						structEditItem.setLabel(m_arrayLabel[i]);
						// Only the Type row gets its choices, taken from the caller's FNC_TYPES
						// array.
						if(m_arrayLabel[i].equals("Type")){
							structEditItem.setSelectorNames(m_arrayFncTypes);
						}
						m_listXmlParam.add(structEditItem);
					}
				}
			}
			m_simpleTextAdapter = new AdapterXmlParam(this,m_listXmlParam);
			m_lvSetSingleRfid.setAdapter(m_simpleTextAdapter);
			m_lvSetSingleRfid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				// The row position doubles as the request code, so onActivityResult can find the
				// row to update.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// type 1 is edited as text, type 3 is picked from a list
					if(m_listXmlParam.get(position).getType() == 1){
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						intent.setClass(SettingSingleRfidActivity.this, SettingEditParaActivity.class);
						startActivityForResult(intent, position);
					}else if(m_listXmlParam.get(position).getType() == 3){
						Intent intent = new Intent();
						intent.putExtra("POSITION", position);
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						intent.setClass(SettingSingleRfidActivity.this, SimpleListActivity.class);
						startActivityForResult(intent, position);
					}
				}
			
			});
			
			m_btnSave = (Button)findViewById(R.id.btn_right);
			m_btnSave.setText(R.string.all_save);
			m_btnSave.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(!m_bIsSaving){
						if(m_hmLabel != null){
							if(m_hmLabel.containsKey("Err")){
								m_hmLabel.remove("Err");
							}
							// Pos is added only for this request; for example, position 5 gives
							// S32,0,255|5. It is removed right after sending, so the map returned
							// to the caller holds only the edited fields.
							m_hmLabel.put("Pos", "S32,0,255|" + m_s32Position);
							byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetRfid", m_hmLabel, m_arraySendLabel);
							NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
							
							m_hmLabel.remove("Pos");
							m_bIsSaving = true;
							MaApplication.setIsSetPara(true);
							changeState(STATE_PROGRESS);
						}
					}
				}
				
			});
			m_bIsSaving = false;
			changeState(STATE_SHOW);
		}
	}
	
	private Handler m_handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case NetManage.MSG_XML:
				StructDocument stDocument = (StructDocument)msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				String strThirdLabel = arrayLabels[arrayLabels.length - 1];
				// Only SetRfid replies are handled; any other reply falls through with no effect.
				if(strThirdLabel.equals("SetRfid")){
					changeState(STATE_SHOW);
					m_bIsSaving = false;
					if(XmlDevice.parseReqIsSuccess(stDocument)){
						ToastUtil.showTips(R.string.all_ctrl_success);
						
						Intent intent = new Intent();
						intent.putExtra("POSITION", m_s32Position);
						// The caller receives the position and the updated map so it can refresh
						// its own copy.
						intent.putExtra("HM_DATA", m_hmLabel);
						setResult(RESULT_OK, intent);
						finish();
					}else{
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			return false;
		}
		
	});
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled editor changes nothing. requestCode is the row index that was set when the
		// editor was started.
		if(resultCode == RESULT_OK){
			String strPara = data.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			m_listXmlParam.get(requestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(requestCode).getLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}
	
	private static final int STATE_SHOW = 0;
	private static final int STATE_PROGRESS = 1;
	
	/**
	 * Same switch as above, except GONE removes the hidden views from the layout instead of
	 * keeping their space.
	 */
	private void changeState(int nState){
		switch(nState){
		case STATE_SHOW:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.GONE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case STATE_PROGRESS:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.GONE);
			m_loadAnim.start();
			break;
		}
	}
}

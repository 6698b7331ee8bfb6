/*
 * Shows and edits the settings of one switch on a panel device, read from a label-to-value map
 * passed in the launching intent, and sends changes to the device as XML requests. onCreate turns
 * the map into adapter rows, adds a type 4 row and a switch status row, and binds them to the
 * list. Row clicks open an editor activity or an hour-minute dialog, and each result is written
 * both into the row and into the map. The save button sends the map as a SetSwitchInfo request,
 * and the adapter callback sends an OpSwitch request. m_handler receives both replies: it updates
 * the status row, or returns the map to the caller and finishes.
 */
package com.activity.panel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.DeviceUtil;
import com.util.ToastUtil;
import com.util.WheelUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSingleSwitchActivity extends MaBaseActivity{
	/**
	 * Starts as the POSITION extra; for WiFi panels it is replaced by the map's "Num" value. It is
	 * sent as "Pos" and handed back to the caller.
	 */
	private int m_s32Position;
	private String m_strTitle;
	/**
	 * Edited in place by the dialogs and the editor result, and returned to the caller on back or
	 * after a successful save.
	 */
	private HashMap<String, String> m_hmLabel;
	private Dialog m_dialogWin;
	private Button m_btnSave;
	/**
	 * Set when a SetSwitchInfo request goes out and cleared when its reply arrives, so extra save
	 * clicks in between are ignored.
	 */
	private boolean m_bIsSaving;
	private ListView m_lvList;		
	private WheelUtil m_wheelUtil;
	private AdapterXmlParam m_adapterSimpleXml;
	/**
	 * Holds the label rows in m_arrayLabel order, then the type 4 row, then the status row, which
	 * the OpSwitch reply handling expects to be last.
	 */
	private List<StructXmlParam> m_list;
	private String[] m_arrayLabel;
	/**
	 * These arrays fix which map entries go into each request and in what order.
	 */
	private String[] m_arraySendLabel,m_arrayOpSendLabel;
	private String[] m_arrayOption;
	private String m_strDevId;
	private HashMap<String, String> m_hmOpSend;
	private long m_s64DevType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
		Intent intent = getIntent();		
		m_strTitle = intent.getStringExtra("TITLE");
		m_s32Position = intent.getIntExtra("POSITION", 0);
		m_hmLabel = (HashMap<String, String>)intent.getSerializableExtra("IT_HMDATA");
		// Without the map there is nothing to show or return, so the activity closes at once.
		if (m_hmLabel == null) {
			finish();
			return;
		}
		setBackButton();		
		setTitle(m_strTitle);	
		m_strDevId =intent.getStringExtra("IT_DEV_ID");
		m_s64DevType =intent.getLongExtra("IT_DEV_TYPE", 0);
		if(DeviceUtil.checkIsWiFiPanel(m_s64DevType)){
			try {
				// If "Num" is missing or not a number, the parse throws and the POSITION extra is
				// kept.
				m_s32Position = Integer.parseInt(m_hmLabel.get("Num")) ;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_arrayOpSendLabel = getResources().getStringArray(R.array.SingleSwitchOperateLabel);
		m_arraySendLabel = getResources().getStringArray(R.array.SingleSwitchInfoLabel);
		m_arrayLabel = getResources().getStringArray(R.array.DisplaySingleSwitchInfoLabel);
		m_arrayOption = getResources().getStringArray(R.array.SingleSwitchInfoOption);
		m_list = new ArrayList<StructXmlParam>();
		// m_arrayOption is read with the same index as m_arrayLabel. Labels that are absent or
		// null in the map are skipped, so a row's index can differ from its label's index.
		for (int i = 0; i < m_arrayLabel.length; i++) {
			if(m_hmLabel.containsKey(m_arrayLabel[i]) && m_hmLabel.get(m_arrayLabel[i]) != null ){
				StructXmlParam structEditItem = new StructXmlParam();	
				structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
				structEditItem.setOptionName(m_arrayOption[i]);			
				structEditItem.setLabel(m_arrayLabel[i]);				
				m_list.add(structEditItem);
			}
		}
		StructXmlParam structEditItem = new StructXmlParam();	
		structEditItem.setType(4);
		m_list.add(structEditItem);
		StructXmlParam structEditItem1 = new StructXmlParam();	
		structEditItem1.setType(12);
		structEditItem1.setSwitchStatusXmlVal(m_hmLabel.get("Status"));	
		structEditItem1.setOptionName(getString(R.string.smart_switch_status));	
		m_list.add(structEditItem1);
		m_lvList = (ListView) findViewById(R.id.lv_setting_system);			
		m_adapterSimpleXml = new AdapterXmlParam(this, m_list);
		m_lvList.setAdapter(m_adapterSimpleXml);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Row indices are used as they stand: row 0 opens the text editor only when its
				// type is 1, and rows 1 and 2 open the time dialog.
				if (position == 0 && m_list.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_list.get(position).getOptionName());
					intent.putExtra("PARA", m_list.get(position).getXmlVal());
					intent.setClass(SettingSingleSwitchActivity.this, SettingEditParaActivity.class);
					// The row index is passed as the request code, so onActivityResult can find
					// the row again.
					startActivityForResult(intent, position);
				}else if(position == 2 || position == 1){
					showUserDialog(m_list.get(position).getOptionName(), position);					
				}
			}
		});
		
		m_hmOpSend = new HashMap<String, String>();
		// "Pos" is fixed here, and each callback only changes "En". For position 3 this gives
		// "S32,0,255|3".
		m_hmOpSend.put("Pos", "S32,0,255|"+m_s32Position );
		m_adapterSimpleXml.setCallBackListener(new CallBackListener(){
			@Override
			public void onVideoCallBack(int s32What, int s32Num, String strEnable){
				// Each enable change from the adapter immediately sends an OpSwitch request that
				// carries this position.
				m_hmOpSend.put("En", "BOL|"+strEnable);				
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host","OpSwitch", m_hmOpSend, m_arrayOpSendLabel);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
			}
		});	
		m_btnSave = (Button)findViewById(R.id.btn_right);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_bIsSaving || m_hmLabel == null) {
					return;
				}
				// Removes any "Err" entry from the map before it is sent and later returned.
				if(m_hmLabel.containsKey("Err")){
					m_hmLabel.remove("Err");
				}
				// "Pos" is added only for this request and removed right after, so the map handed
				// back never carries it.
				m_hmLabel.put("Pos", "S32,0,255|"+m_s32Position );
				
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host","SetSwitchInfo", m_hmLabel, m_arraySendLabel);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);	
				m_hmLabel.remove("Pos");
				m_bIsSaving = true;
				return;
			}
		});
		m_bIsSaving = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bd = data.getExtras();
			String strPara = bd.getString("PARA");
			// requestCode is the row index, so the returned PARA replaces that row's value and the
			// map entry under the row's label.
			m_list.get(requestCode).setXmlVal(strPara);
			m_hmLabel.put(m_list.get(requestCode).getLabel(), strPara);
			m_adapterSimpleXml.notifyDataSetChanged();			
		}
	}
	
	/**
	 * 0 shows the save button and 1 hides it; only 0 is used here.
	 */
	private void changeState(int iType){
		switch (iType) {
		case 0:
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super. Back therefore leaves only through backToActivity,
		// which returns the map with any unsaved local edits.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToActivity();
		}
		return false;
	}
	private void backToActivity(){		
		Intent intent = new Intent();		
		intent.putExtra("POSITION", m_s32Position);
		intent.putExtra("IT_HMDATA", m_hmLabel);
        setResult(RESULT_OK, intent);  		    
	    finish();
		return;
	}
	
	/**
	 * The wheels start at 00:00. OK writes the pick as "HMA,5|hh:mm" (7 and 5 give "HMA,5|07:05")
	 * into the row and the map. Nothing is sent until save.
	 */
	private void showUserDialog(String string, final int type){
		LayoutInflater inflater = getLayoutInflater();	
		View layout = inflater.inflate(R.layout.dialog_hour_minute, null);
		TextView tv = (TextView)layout.findViewById(R.id.tv_channel);
		tv.setText(string);
		m_wheelUtil = new WheelUtil(layout);	
		m_wheelUtil.setCurrentHour(0);
		m_wheelUtil.setCurrentMinute(0);
		m_wheelUtil.initHourMinute();
		Button btnOk = (Button)layout.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				m_dialogWin.dismiss();
				int hour = m_wheelUtil.gethours();
				int min = m_wheelUtil.getmins();
				
				String txtContent = String.format("HMA,5|%02d:%02d",hour, min);
				
				m_list.get(type).setXmlVal(txtContent);
				m_hmLabel.put( m_list.get(type).getLabel(), txtContent);
				m_adapterSimpleXml.notifyDataSetChanged();	
			}
		});
		Button btnNo = (Button)layout.findViewById(R.id.btn_no);
		btnNo.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				m_dialogWin.dismiss();
			}
		});		
		
		// A new dialog is built on every call. m_dialogWin keeps the latest one, which is the one
		// onStop dismisses.
		m_dialogWin = new Dialog(this, R.style.myDialogTheme); 
		m_dialogWin.setContentView(layout);
		m_dialogWin.show();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		if (m_dialogWin != null && m_dialogWin.isShowing()) {
			m_dialogWin.dismiss();
		}
	}
	/**
	 * Replies are told apart by the last entry of their label path.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {			
			switch (msg.what) {
			case NetManage.MSG_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();               
                String lastLabel = arrayLabels[arrayLabels.length - 1];
                
                if (lastLabel.equals("SetSwitchInfo")) {
                	// The saving flag is cleared whatever the result, so a failed save can be
                	// retried.
                	changeState(0);
                	m_bIsSaving = false;
                	if (XmlDevice.parseReqIsSuccess(document)) {
                		ToastUtil.showTips(R.string.all_ctrl_success);	                		
                		Intent intent = new Intent();  		     		
                		intent.putExtra("POSITION", m_s32Position);
                		intent.putExtra("IT_HMDATA", m_hmLabel);
		                setResult(RESULT_OK, intent);  		    
		                finish();
                	} else {
                		ToastUtil.showTips(R.string.all_ctrl_fail);
                	}
				}else if(lastLabel.equals("OpSwitch")){
					changeState(0);
					if (XmlDevice.parseReqIsSuccess(document)) {
						// The new status is applied only when the reply's Pos value equals this
						// switch's position. It goes into the last row and the map.
						HashMap<String, String> hsLabel = XmlDevice.parseThird(document);
						if(XmlDevice.getLabelResult(hsLabel.get("Pos"))!=null){
							if(XmlDevice.getLabelResult(hsLabel.get("Pos")).equals(String.valueOf(m_s32Position))){
								if(hsLabel.get("Status")!=null){
									m_list.get(m_list.size() - 1).setSwitchStatusXmlVal(hsLabel.get("Status"));
									m_hmLabel.put("Status", hsLabel.get("Status"));
								}
							}
						}
                	} else {
                		ToastUtil.showTips(R.string.all_ctrl_fail);
                	}
					// The list refreshes after success or failure alike.
					m_adapterSimpleXml.notifyDataSetChanged();	
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
}

/*
 * Android screen for editing one zone's parameters on a panel. It receives a map from parameter
 * label to encoded value, and shows a row for each known label that has a value. Tapping a row
 * opens an editor or picker; the edited value is written back into both the row and the map. Save
 * sends the whole map as a SetZone request. On start it also asks for the IP camera bound to this
 * zone and appends a row for it once the reply arrives. Every network reply comes through
 * m_handler, which picks its branch by the reply's last label.
 */
package com.activity.panel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.panel.b2c.MaBindDevActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.DeviceUtil;
import com.util.SharedPreferencesUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 单防区参数
 */
public class SettingSingleZoneAreaActivity extends MaBaseActivity
{
	private ListView 						m_lvList;
	private long 							m_s64DevType;
	private String 							m_strDevId;
	private Button 							m_btnSave;
	private ImageView 						m_ivLoading;
	private AnimationDrawable 				m_loadAnim;
	/**
	 * Zone index from the caller. It is sent as Zone and Pos, and handed back as POSITION in the
	 * result.
	 */
	private int 							m_s32Position;
	/**
	 * Blocks repeated taps on save from sending more SetZone requests until the reply clears it.
	 */
	private boolean 						m_bIsSaving;
	
	/**
	 * Id and channel of the camera bound to this zone. The channel is kept one higher than the raw
	 * value in the reply, as it is shown.
	 */
	private String 							m_strBindDevId;
	private int 							m_s32BindDevCh;
	private String[]						m_arrayZoneTypeSelectors;
	private String[]						m_arrayAlarmTypeSelectors;
	
	private List<StructXmlParam> 			m_listXmlParam;
	private AdapterXmlParam 				m_simpleTextAdapter;
	/**
	 * Current parameter values keyed by label, in the encoded form XmlDevice produces. It is
	 * edited in place and returned to the caller on a successful save.
	 */
	private HashMap<String, String> 		m_hmLabel;
	/**
	 * Display labels and option names are parallel arrays read with the same index.
	 * m_arraySendLabel fixes the order of fields in the SetZone request.
	 */
	private String[] 						m_arrayLabel;
	private String[] 						m_arraySendLabel;
	private String[] 						m_arrayOption;
	
	@SuppressLint("ResourceAsColor")
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        
        Intent intent		= getIntent();
        m_strDevId			= intent.getStringExtra("IT_DEV_ID");
        m_s64DevType		= intent.getLongExtra("IT_DEV_TYPE", 0);
        String strTitle		= intent.getStringExtra("TITLE");
        m_s32Position		= intent.getIntExtra("POSITION", 0);

        m_ivLoading			= (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim			= (AnimationDrawable) m_ivLoading.getBackground();

		m_arrayZoneTypeSelectors	= intent.getStringArrayExtra("ZONE_TYPES");
		m_arrayAlarmTypeSelectors	= intent.getStringArrayExtra("ALARM_TYPES");
        m_hmLabel						= (HashMap<String, String> )intent.getSerializableExtra("IT_HMDATA");
        // Without the parameter map there is nothing to show or save, so the screen closes at
        // once.
        if (m_hmLabel == null) {
        	finish();
        	return;
		}
		
		this.setTitle(strTitle);
		
		m_lvList		= (ListView) findViewById(R.id.lv_setting_system);
		
		// Max panels use the extended label and option sets. Every other device type uses the
		// basic sets.
		if(DeviceUtil.checkIsMaxPanel(m_s64DevType)) {//判断是否Max控制器
			m_arraySendLabel	= getResources().getStringArray(R.array.SingleZoneAreaExLabel);
			m_arrayLabel		= getResources().getStringArray(R.array.DisplaySingleZoneAreaExLabel);
			m_arrayOption		= getResources().getStringArray(R.array.SingleZoneAreaExOption);
		}else {
			m_arraySendLabel	= getResources().getStringArray(R.array.SingleZoneAreaLabel);
			m_arrayLabel		= getResources().getStringArray(R.array.DisplaySingleZoneAreaLabel);
			m_arrayOption		= getResources().getStringArray(R.array.SingleZoneAreaOption);
		}
		m_listXmlParam	= new ArrayList<StructXmlParam>();
		// Only labels that are present in the map with a non-null value get a row. List positions
		// can therefore differ from indices into the label arrays.
		for (int i = 0; i < m_arrayLabel.length; i++) {
			if(m_hmLabel.containsKey(m_arrayLabel[i])) {
				if(m_hmLabel.get(m_arrayLabel[i]) != null) {
					StructXmlParam structEditItem	= new StructXmlParam();
					structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
					structEditItem.setOptionName(m_arrayOption[i]);
					structEditItem.setLabel(m_arrayLabel[i]);
					if(m_arrayLabel[i].equals("Type")) {
						structEditItem.setSelectorNames(m_arrayZoneTypeSelectors);
					}else if(m_arrayLabel[i].equals("Voice")) 
					{
						structEditItem.setSelectorNames(m_arrayAlarmTypeSelectors);
					}else if(m_arrayLabel[i].equals("Bell"))
					{
						structEditItem.setType(2);
					}

					m_listXmlParam.add(structEditItem);
				}
			}
		}
		m_simpleTextAdapter	= new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_simpleTextAdapter);
		m_lvList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent	= new Intent();
				// Row type picks the editor. Types 1 and 21 open a text editor, type 3 a selector
				// list, and any other type, such as the Bell row set to 2, opens nothing here. The
				// row position is used as the request code so onActivityResult can find the row
				// again.
				switch (m_listXmlParam.get(position).getType())
				{
				case 1:
				case 21:
				{
					// The camera row opens the binding screen with the current binding instead of
					// a text editor.
					if(m_listXmlParam.get(position).getLabel().equals("IPC")){
						intent			= new Intent(SettingSingleZoneAreaActivity.this, MaBindDevActivity.class);
						intent.putExtra("BIND_DEV_ID", m_strBindDevId);
						intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
						intent.putExtra("BIND_DEV_AREA", m_s32Position);
						intent.putExtra("IT_DEV_ID", m_strDevId);
						SettingSingleZoneAreaActivity.this.startActivityForResult(intent, position);
					}else {
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						intent.setClass(SettingSingleZoneAreaActivity.this, SettingEditParaActivity.class);
						SettingSingleZoneAreaActivity.this.startActivityForResult(intent, position);
					}
					break;
				}
				case 3:
				{ 
					intent.putExtra("POSITION", position);
					intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
					intent.putExtra("STRING_LIST", m_listXmlParam.get(position).getSelectorNames());
					intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
					intent.setClass(SettingSingleZoneAreaActivity.this, SimpleListActivity.class);
					SettingSingleZoneAreaActivity.this.startActivityForResult(intent, position);
					break;
				}
				default:
					break;
				}
			}
		});
		m_simpleTextAdapter.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int nWhat, int nPosition, String strParam)
			{         
				switch (nWhat)
				{
				// Checkbox changes arrive from the adapter. They go straight into the map, while
				// the row itself is left as is.
				case 0:  //checkbox
				{
					if(strParam != null){
						m_hmLabel.put(m_listXmlParam.get(nPosition).getLabel(), strParam);
					}
					break;
				}
				default:
				{
					break;
				}
				
				}
			}
		});
		
		m_btnSave					= (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(!m_bIsSaving) {
					// Err is dropped from the map before it is serialised, so it is never sent
					// back with SetZone.
					if(m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					// Pos is added only while the request bytes are built and removed right after.
					// As a result, the map returned to the caller never contains it.
					m_hmLabel.put("Pos", "S32,0,255|"+m_s32Position);
					byte[] bytesXml		= XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", "SetZone",  m_hmLabel, m_arraySendLabel);
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					m_hmLabel.remove("Pos");
					// The flag and the loading state stay set until the SetZone reply reaches
					// m_handler.
					m_bIsSaving		= true;
					MaApplication.setIsSetPara(true);
					changeState(1);
				}
			}
			
		});
		reqGetRelateIpc();//请求Ipc
    }
	private void reqGetRelateIpc(){
		// Shows the loading animation and hides save until the GetRelateIpc reply arrives.
		changeState(1);

		HashMap<String, String> editMapLabel		= new HashMap<String, String>();
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Zone", XmlDevice.setS32Value(m_s32Position));

		byte[] bytesXml		= XmlDevice.setSimplePara("Pat", "GetRelateIpc", editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 2562);
	}
	private Handler m_handler			= new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			if(msg.what == NetManage.MSG_XML) {
				StructDocument stDocument		= (StructDocument) msg.obj;
				Document document				= stDocument.getDocument();
				String[] arrayLabels			= stDocument.getArrayLabels();
				// Replies are told apart only by the last label of their path.
				String lastLabel				= arrayLabels[arrayLabels.length - 1];
				if("SetZone".equals(lastLabel)) {
					// Failure only shows a toast, so the user can edit again and retry.
					changeState(0);
					m_bIsSaving			= false;
					if(XmlDevice.parseReqIsSuccess(document)) {
						ToastUtil.showTips(R.string.all_ctrl_success);
						Intent intent	= new Intent();
						intent.putExtra("POSITION", m_s32Position);
						// The returned map holds any edits made through the editors or checkboxes.
						// It does not hold the camera binding.
						intent.putExtra("IT_HMDATA", m_hmLabel);
						setResult(RESULT_OK, intent);
						finish();
					}else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
		            }
				}else if("GetRelateIpc".equals(lastLabel)) {
					changeState(0);
					if(XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, String> hmIpcLabel		= XmlDevice.parseThird(document);
						m_strBindDevId							= XmlDevice.getStrResult(hmIpcLabel.get("IpcId"));
						// The reply's channel is raised by one for display. For example, Channel 0
						// is shown as CH1.
						m_s32BindDevCh							= XmlDevice.getS32Value(hmIpcLabel.get("Channel")) + 1;
						StructXmlParam structEditItem	= new StructXmlParam();
						structEditItem.setOptionName(getResources().getString(R.string.setting_bind_device));
						structEditItem.setLabel("IPC");
						// An empty id means no camera is bound, so the row shows the unbound text
						// instead of id-CHn.
						if(TextUtils.isEmpty(m_strBindDevId)){//如果未获取到绑定IPC
							structEditItem.setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
						}else {
							structEditItem.setXmlVal(XmlDevice.setStrValue(m_strBindDevId+ "-CH" + m_s32BindDevCh));
						}
						// The camera row is added last, after the parameter rows. Its request code
						// is therefore the last list position.
						m_listXmlParam.add(structEditItem);
						m_simpleTextAdapter.notifyDataSetChanged();
					} 
				}
			}
			return false;
		}
	});
	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
	{
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		// Cancelled editors change nothing.
		if(s32ResultCode == RESULT_OK) {
			String strPara		= intent.getExtras().getString("PARA");
			// The request code is the list position of the tapped row.
			if(m_listXmlParam.get(s32RequestCode).getLabel().equals("IPC")) {//如果是绑定IPC
				String strResult									= XmlDevice.getStrResult(strPara);
				// An empty result means the binding was removed. Clearing the id and setting the
				// channel to -1 marks that state for the next visit to the binding screen.
				if(TextUtils.isEmpty(strResult)) {//如果未绑定IPC
					m_strBindDevId									= "";
					m_s32BindDevCh									= -1;
					m_listXmlParam.get(s32RequestCode).setXmlVal(XmlDevice.setStrValue(getResources().getString(R.string.setting_unbounded)));
				}else {//绑定了IPC
					m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
					// A result such as ABC-CH2 splits into id ABC and channel 2. If the id itself
					// contains a dash, the split does not give two parts and the stored binding is
					// left unchanged.
					String[] strings								= strResult.split("-");
					if(strings.length == 2) {
						m_strBindDevId							= strings[0];
						m_s32BindDevCh							= Integer.parseInt(strings[1].replace("CH", ""));
					}
				}
			}else {
				// Both the row and the map are updated, so the next save sends the new value.
				m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
				m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			}
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	} 
	private void changeState(int s32State)
	{
		// State 0 ends loading and shows the save button, and state 1 does the reverse. Any other
		// value is ignored.
		switch (s32State)
		{
		case 0://finish
		{
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		}
		case 1://start
		{
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		}
		default:
			break;
		}
	}
}

/*
 * Edits the same device fields as the spinner-based screen, but the recording binding is picked in
 * MaBindDevActivity and may name another device's channel. When the incoming channel is not a
 * local one, initView asks the server with GetRelateIpc and shows the binding it returns. A result
 * from the bind screen is saved at once through reqEditDevInfo. changeState(1) swaps the save
 * button for a loading animation before each request, and any XML reply swaps them back. An
 * EditDev reply only shows a result toast and does not close the screen.
 */
package com.activity.defense;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.activity.panel.b2c.MaBindDevActivity;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.ButtonUtil;
import com.util.SharedPreferencesUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaEditPeripheralDevInfoFishEyeActivity extends MaBaseActivity {
	private TextView m_tvBindDev = null;
	private ImageView m_ivLoading = null;
	private Button m_btnSave = null;

	private EditText m_etDevName = null;
	private ImageView m_ivAlarmTone = null;
	private ImageView m_ivUploadRd = null;

	private int m_s32DevNo = 0;
	private String m_strDevName = "";
	private String m_strDevId = "";
	private int m_s32DevChs = 1;
	private int m_s32AlarmType = 2;
	private String[] m_arraySendAlarmType;
	private String m_strAlarmType = "";
	private int m_s32AlarmTone = 0;
	private int m_s32UploadRd = 0;
	private boolean m_bIsAlarmToneIsOn = false;
	private boolean m_bIsUploadRdIsOn = false;

	/**
	 * Starts as the clamped extra (0..m_s32DevChs-1, or m_s32DevChs for unbound); after a bind
	 * result it is only 0 or 255.
	 */
	private int m_s32RecordCh = 0;
	
	private AnimationDrawable m_loadAnim = null;

	/**
	 * Bound device id and 1-based channel as shown ("id-CHn"); an empty id with channel -1 means
	 * unbound.
	 */
	private String m_strBindDevId;
	private int m_s32BindDevCh;

	/**
	 没有任何通道：255
	 有一个或者以上的通道：主机的通道号（0是主机通道）
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_add_peripheral_dev_info_fish_eye);

		setTitle(R.string.edit_dev_info);
		setBackButton();

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
		m_strDevName = intent.getStringExtra("Name");
		m_s32DevNo = intent.getIntExtra("DevNo", 0);
		m_s32AlarmType = intent.getIntExtra("AlarmType", 2);
		m_s32AlarmTone = intent.getIntExtra("AlarmTone", 0);
		m_s32UploadRd = intent.getIntExtra("UploadRd", 0);

		m_s32RecordCh = intent.getIntExtra("RecordCh", m_s32DevChs);
		if (m_s32RecordCh > 63 || m_s32RecordCh < 0 || m_s32RecordCh > (m_s32DevChs - 1)) {
			// 默认为不绑定
			m_s32RecordCh = m_s32DevChs;
		}

		initView();
	}

	private RadioGroup.OnCheckedChangeListener m_onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getId()) {
			case R.id.rg_alarm_type:
				int s32Index = group.indexOfChild(group.findViewById(checkedId));
				m_strAlarmType = m_arraySendAlarmType[s32Index];
				break;
			}
		}
	};

	private View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right:
				reqEditDevInfo();
				break;
			case R.id.iv_alarmtone:
				if (m_bIsAlarmToneIsOn) {
					// 当前为开,切换到关
					m_ivAlarmTone.setImageResource(R.drawable.switch_off);
					m_bIsAlarmToneIsOn = false;
				} else {
					m_ivAlarmTone.setImageResource(R.drawable.switch_on);
					m_bIsAlarmToneIsOn = true;
				}
				break;
			case R.id.iv_upload_rd:
				if (m_bIsUploadRdIsOn) {
					// 当前为开,切换到关
					m_ivUploadRd.setImageResource(R.drawable.switch_off);
					m_bIsUploadRdIsOn = false;
				} else {
					m_ivUploadRd.setImageResource(R.drawable.switch_on);
					m_bIsUploadRdIsOn = true;
				}
				break;
			// Passes the current binding, this device's id and DevNo as the area; the reply comes
			// back in onActivityResult under request code 0.
			case R.id.ll_bind_dev:
				// 绑定消息
				Intent intent = new Intent(MaEditPeripheralDevInfoFishEyeActivity.this, MaBindDevActivity.class);
				intent.putExtra("BIND_DEV_ID", m_strBindDevId);
				intent.putExtra("BIND_DEV_CH", m_s32BindDevCh);
				intent.putExtra("BIND_DEV_AREA", m_s32DevNo);
				intent.putExtra("IT_DEV_ID", m_strDevId);
				startActivityForResult(intent, 0);
				break;
			}
		}
	};

	private void initView() {
		RadioGroup rgAlarmType = (RadioGroup) findViewById(R.id.rg_alarm_type);
		rgAlarmType.setOnCheckedChangeListener(m_onCheckedChangeListener);

		m_etDevName = (EditText) findViewById(R.id.et_dev_name);
		m_ivAlarmTone = (ImageView) findViewById(R.id.iv_alarmtone);
		m_ivAlarmTone.setOnClickListener(m_onClickListener);
		m_ivUploadRd = (ImageView) findViewById(R.id.iv_upload_rd);
		m_ivUploadRd.setOnClickListener(m_onClickListener);
		
		// The AnimationDrawable is taken from the background set here and is used by changeState,
		// so this must run before reqGetRelateIpc at the end of initView.
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		
		m_tvBindDev = (TextView) findViewById(R.id.tv_bind_dev);
		ViewUtil.setViewListener(this, R.id.ll_bind_dev, m_onClickListener);

		m_arraySendAlarmType = getResources().getStringArray(R.array.SendAlarmType);

		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setText(R.string.all_commit);

		m_etDevName.setText(m_strDevName);

		if (m_s32AlarmType > m_arraySendAlarmType.length - 1) {
			m_s32AlarmType = 2;
		}
		int i = 0;
		for (i = 0; i < rgAlarmType.getChildCount(); i++) {
			if (m_s32AlarmType == i) {
				RadioButton childView = (RadioButton) rgAlarmType.getChildAt(i);
				childView.setChecked(true);
			}
		}
		m_strAlarmType = m_arraySendAlarmType[m_s32AlarmType];

		// 开关界面设置
		m_bIsAlarmToneIsOn = m_s32AlarmTone == 1 ? true : false;
		if (m_bIsAlarmToneIsOn) {
			m_ivAlarmTone.setImageResource(R.drawable.switch_on);
		} else {
			m_ivAlarmTone.setImageResource(R.drawable.switch_off);
		}

		m_bIsUploadRdIsOn = m_s32UploadRd == 1 ? true : false;
		if (m_bIsUploadRdIsOn) {
			m_ivUploadRd.setImageResource(R.drawable.switch_on);
		} else {
			m_ivUploadRd.setImageResource(R.drawable.switch_off);
		}
		
		// 绑定到哪个设备，哪个通道
		if (m_s32RecordCh > -1 && m_s32RecordCh < m_s32DevChs) {
			m_strBindDevId = m_strDevId;
			m_s32BindDevCh = m_s32RecordCh + 1;
			m_tvBindDev.setText(m_strDevId + "-CH" + m_s32BindDevCh);
		} else {
			m_tvBindDev.setText(R.string.setting_unbounded);
			reqGetRelateIpc();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// PARA is decoded by getStrResult. An empty value means unbind. Otherwise the form
			// "id-CHn" must split on "-" into exactly two parts, so an id that itself holds "-" is
			// treated as unbound.
			String strPara = data.getExtras().getString("PARA");
			String strResult = XmlDevice.getStrResult(strPara);
			if (TextUtils.isEmpty(strResult)) {
				// 不绑定
				m_strBindDevId = "";
				m_s32BindDevCh = -1;
				m_tvBindDev.setText(R.string.setting_unbounded);
			} else {
				String[] strings = strResult.split("-");
				if (strings.length == 2) {
					m_strBindDevId = strings[0];
					m_s32BindDevCh = Integer.parseInt(strings[1].replace("CH", ""));
					
					m_tvBindDev.setText(strResult);
				} else {
					// 不绑定
					m_strBindDevId = "";
					m_s32BindDevCh = -1;
					m_tvBindDev.setText(R.string.setting_unbounded);
				}
			}
			// RecordCh is 0 only when the binding is this device's CH1. Every other choice,
			// including other devices, other channels and unbound, is sent as 255; e.g. this
			// device with "CH2" gives 255.
			if (m_strDevId.equals(m_strBindDevId) && ((m_s32BindDevCh - 1) == 0)) {
				m_s32RecordCh = 0;
			} else {
				m_s32RecordCh = 255;
			}
			// The save happens right after the bind screen returns, with no commit click.
			reqEditDevInfo();
		}
	}
	
	private void reqGetRelateIpc() {
		changeState(1);
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// Uses the three-argument setSimplePara form with no target device id; the device id and
		// DevNo go inside the labels as DevId and Zone.
		editMapLabel.put("Token", XmlDevice.setStrValue("APP"));
		editMapLabel.put("ReqAccount", XmlDevice.setStrValue(SharedPreferencesUtil.getAccount()));
		editMapLabel.put("DevId", XmlDevice.setStrValue(m_strDevId));
		editMapLabel.put("Zone", XmlDevice.setS32Value(m_s32DevNo));
		byte[] bytesXml = XmlDevice.setSimplePara("Pat", "GetRelateIpc", editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xa02);
	}

	private void reqEditDevInfo() {
		changeState(1);
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		hmLabel.put("Name", XmlDevice.setStrValue(m_etDevName.getText().toString()));
		hmLabel.put("AreaNo", XmlDevice.setS32Value(1));
		hmLabel.put("AlarmType", m_strAlarmType);
		// Sent without the 255 mapping of the spinner screen, because onActivityResult has already
		// set 0 or 255.
		hmLabel.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
		if (m_bIsAlarmToneIsOn) {
			hmLabel.put("AlarmTone", "TYP,TONE|1");
		} else {
			hmLabel.put("AlarmTone", "TYP,MUTE|0");
		}
		if (m_bIsUploadRdIsOn) {
			hmLabel.put("UploadRd", "TYP,ON|1");
		} else {
			hmLabel.put("UploadRd", "TYP,OFF|0");
		}
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev", hmLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xA106);
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NetManage.MSG_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String endLabel = arrayLabels[arrayLabels.length - 1];
				// The loading state ends for any XML reply, before the label is checked.
				changeState(0);
				if ("EditDev".equals(endLabel)) {
					XmlDevice.showXmlResultToastTips(document);
				} else if ("GetRelateIpc".equals(endLabel)) {
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, String> hmIpcLabel = XmlDevice.parseThird(document);
						m_strBindDevId = XmlDevice.getStrResult(hmIpcLabel.get("IpcId"));
						// The server channel is 0-based and is shown 1-based, e.g. Channel 0
						// becomes "id-CH1". On failure the "unbounded" text stays.
						m_s32BindDevCh = XmlDevice.getS32Value(hmIpcLabel.get("Channel")) + 1;
						m_tvBindDev.setText(m_strBindDevId + "-CH" + m_s32BindDevCh);
					}
				}
				break;
			}
			return false;
		}
	});
	
	/**
	 * 0 stops the animation and shows the save button, 1 does the reverse, and other values change
	 * nothing.
	 */
	private void changeState(int s32State) {
		switch (s32State) {
		case 0:
			// 停止
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			// 开始
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.INVISIBLE);
			m_loadAnim.start();
			break;
		}
	}
}

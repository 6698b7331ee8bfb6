/*
 * Lets the user edit a peripheral device's name, alarm type, alarm-tone switch, record-upload
 * switch and bound recording channel, then sends one EditDev request for the device. onCreate
 * reads the current values from Intent extras and puts the channel in range, then initView fills
 * the widgets. The listeners keep the fields in step with the widgets. reqEditDevInfo turns the
 * fields into a label map and sends it through NetManage with m_handler as the reply target. The
 * handler closes the screen with RESULT_OK only when the device reports success.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.ButtonUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaEditPeripheralDevInfoActivity extends MaBaseActivity {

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
	 * Spinner position: 0 to m_s32DevChs-1 picks a channel, and m_s32DevChs picks the last
	 * "unbounded" entry, which is sent as 255.
	 */
	private int m_s32RecordCh = 0;

	/**
	 没有任何通道：255
	 有一个或者以上的通道：主机的通道号（0是主机通道）
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_add_peripheral_dev_info);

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
		
		// With no extra, the default m_s32DevChs selects "unbounded".
		m_s32RecordCh = intent.getIntExtra("RecordCh", m_s32DevChs);
		// Any value outside 0..min(63, m_s32DevChs-1) falls back to unbound; e.g. with 4 channels
		// a stored 255 becomes 4, the last spinner item.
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
				// The position of the checked button among the group's children picks the send
				// string, so the button order in the layout must match the order of the
				// SendAlarmType array.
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
				// A switch click only flips the image and flag; the value goes to the device only
				// when the commit button sends it.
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
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		m_arraySendAlarmType = getResources().getStringArray(R.array.SendAlarmType);
		
		Button btnSubmit = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setText(R.string.all_commit);

		m_etDevName.setText(m_strDevName);

		// Caps an out-of-range index before it is used on the array; e.g. a 3-entry array with
		// AlarmType 5 falls back to 2.
		if (m_s32AlarmType > m_arraySendAlarmType.length - 1) {
			m_s32AlarmType = 2;
		}
		int i = 0;
		// Checks the button whose position equals the index; setChecked also fires
		// m_onCheckedChangeListener, and the line after the loop sets the same string directly.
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

		// Builds m_s32DevChs+1 labels, e.g. 2 channels give {"CH1", "CH2", unbounded}, so a
		// spinner position maps straight onto m_s32RecordCh.
		String[] arrayChs = new String[m_s32DevChs + 1];
		for (i = 0; i < m_s32DevChs; i++) {
			arrayChs[i] = "CH" + (i + 1);
		}
		arrayChs[m_s32DevChs] = getString(R.string.setting_unbounded);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrayChs);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(m_s32RecordCh);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				m_s32RecordCh = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void reqEditDevInfo() {
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		// AreaNo is always 1, and AlarmType goes out as the raw array string rather than through
		// an XmlDevice wrapper.
		hmLabel.put("DevNo", XmlDevice.setS32Value(m_s32DevNo));
		hmLabel.put("Name", XmlDevice.setStrValue(m_etDevName.getText().toString()));
		hmLabel.put("AreaNo", XmlDevice.setS32Value(1));
		hmLabel.put("AlarmType", m_strAlarmType);
		// The "unbounded" position becomes 255; any other position is sent as the 0-based channel,
		// e.g. CH1 is sent as 0.
		if (m_s32RecordCh == m_s32DevChs) {
			hmLabel.put("RecordCh", XmlDevice.setS32Value(255));
		} else {
			hmLabel.put("RecordCh", XmlDevice.setS32Value(m_s32RecordCh));
		}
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
	
	/**
	 * Only MSG_XML replies are handled, and the last label of the reply path tells which request
	 * it answers. On EditDev success the result is set and the activity finishes; on failure it
	 * stays open with a toast.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NetManage.MSG_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				String endLabel = arrayLabels[arrayLabels.length - 1];
				if ("EditDev".equals(endLabel)) {
					if (XmlDevice.parseReqIsSuccess(document)) {
						setResult(RESULT_OK, new Intent());
						finish();
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			return false;
		}
	});
}

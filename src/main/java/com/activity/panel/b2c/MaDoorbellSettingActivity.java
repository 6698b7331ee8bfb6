/*
 * Loads a Code value from the device named by IT_DEV_ID into an edit field and sends the edited
 * value back. onCreate sends GetDoorBell at once, and Save sends SetDoorBell with the field's
 * text. Both replies arrive in m_handler, which hides the loader and either fills the field or
 * shows the result as a toast. changeState switches between the loader and the Save button while a
 * request is pending.
 */
package com.activity.panel.b2c;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.activity.defense.MaBaseActivity;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.ButtonUtil;
import com.util.XmlDevice;

import java.util.HashMap;

public class MaDoorbellSettingActivity extends MaBaseActivity {

	private Button m_btnSave;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	private EditText m_etCode;

	private String m_strDevId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_doorbell_setting);
		setBackButton();
		setTitle(R.string.setting_doorbell_setting);

		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		// m_btnSave must be set before changeState runs at the end of onCreate, since changeState
		// shows and hides it.
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right,
				m_onClickListener);
		m_btnSave.setText(R.string.all_save);

		m_etCode = (EditText) findViewById(R.id.et_code);
		
		//请求获取
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host",
				"GetDoorBell", new HashMap<String, String>(), new String[] { "Code" });
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		// The screen stays busy until the GetDoorBell reply arrives. Save stays hidden, so no
		// SetDoorBell goes out before the field is filled.
		changeState(1);
	}

	private void changeState(int s32State) {
		switch (s32State) {
		// State 0 is idle and 1 is busy, and other values are ignored. GONE removes the hidden
		// view from the layout.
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
		default:
			break;
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			if (NetManage.MSG_XML == message.what) {
				StructDocument stDocument = (StructDocument) message.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				final String strLastLabel = arrayLabels[arrayLabels.length - 1];
				// Only GetDoorBell and SetDoorBell replies end the busy state; other labels leave
				// the loader running.
				if (strLastLabel.equals("GetDoorBell")) {
					changeState(0);
					HashMap<String, String> hmLabel = XmlDevice
							.parseThird(stDocument.getDocument());
					String strCode = XmlDevice.getStrValue(hmLabel.get("Code"));
					m_etCode.setText(strCode);
				} else if(strLastLabel.equals("SetDoorBell")) {
					changeState(0);
					XmlDevice.showXmlResultToastTips(stDocument);
				}
			}
			return false;
		}
	});

	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_right:
				// The text is trimmed, so surrounding spaces are never sent. An empty field still
				// sends an empty Code.
				String strCode = m_etCode.getText().toString().trim();
				HashMap<String, String> hmLabel = new HashMap<String, String>();
				hmLabel.put("Code", XmlDevice.setStrValue(strCode));
				byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
						"Host", "SetDoorBell", hmLabel, new String[] { "Code" });
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
				changeState(1);
				break;
			default:
				break;
			}
		}
	};

}

/*
 * Shows and edits a device's network parameters. onCreate sends a GetNet request through
 * NetManage, and the handler turns the reply into one list row per known label while keeping the
 * values in m_hmLabel. Rows change either through an inline adapter callback or through
 * SettingEditParaActivity. Both paths write to the row and to m_hmLabel, so the two stay in step.
 * Save sends m_hmLabel back as SetNet, and the same handler reports that result. changeState
 * switches between the loading animation and the Save button around each request.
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
import com.util.LogUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingNetWorkActivity extends MaBaseActivity {

	/**
	 * Parallel arrays from resources: m_arrayOption[i] is the display name for the XML label
	 * m_arrayLabel[i]. m_arrayLabel also fixes the row order and the order in which SetNet writes
	 * the labels.
	 */
	private String[] m_arrayOption, m_arrayLabel;
	private List<StructXmlParam> m_listXmlParam;

	private ListView m_lvList;
	private Button m_btnSave;
	private AdapterXmlParam m_adapterXmlParam;

	/**
	 * Label-to-value map from the last GetNet reply. It stays null until a reply arrives, which is
	 * why Save checks it, and edits are written into it before it is sent back.
	 */
	private HashMap<String, String> m_hmLabel;
	private String m_strDevId;
	/**
	 * False until the first successful GetNet builds the rows. While false, row taps are ignored;
	 * once true, later GetNet replies no longer rebuild the list.
	 */
	private boolean m_bIsEdit;

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == NetManage.MSG_XML) {

				StructDocument stDocument = (StructDocument) msg.obj;

				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the command this reply answers, which tells a GetNet reply
				// from a SetNet one.
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				// Loading ends on any reply, even a failed one, so the animation does not keep
				// running after an error result.
				changeState(0);

				if (lastLabel.equals("GetNet")) {

					m_hmLabel = XmlDevice.parseThird(stDocument.getDocument());

					// Only an Err result of "00" counts as success. Any other value, or a missing
					// result, leaves the list as it was.
					if (XmlDevice.getLabelResult(m_hmLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(m_hmLabel.get("Err")).equals("00")) {

						if (m_bIsEdit == false) {

							m_listXmlParam.clear();

							// For device type 1, a type-17 tips row is put first, so every label
							// row sits one position later in the list.
							if (MaApplication.getDevType() == 1) {
								StructXmlParam structEditItem = new StructXmlParam();
								structEditItem.setType(17);
								structEditItem.setOptionName(getString(R.string.setting_param_tips));
								m_listXmlParam.add(structEditItem);
							}

							// Rows follow resource order, not reply order. A label that is absent
							// from the reply, or mapped to null, gets no row; for example, labels
							// A, B and C with only A and C in the reply give two rows.
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if (m_hmLabel.containsKey(m_arrayLabel[i])) {
									if (m_hmLabel.get(m_arrayLabel[i]) != null) {
										StructXmlParam structEditItem = new StructXmlParam();
										structEditItem.setXmlVal(m_hmLabel.get(m_arrayLabel[i]));
										structEditItem.setOptionName(m_arrayOption[i]);
										structEditItem.setLabel(m_arrayLabel[i]);
										m_listXmlParam.add(structEditItem);
									}
								}
							}
							m_adapterXmlParam.notifyDataSetChanged();
							m_bIsEdit = true;

							// With no rows, Save is hidden but keeps its space. A tips row alone
							// prevents this, since the size is then 1.
							if (m_listXmlParam.size() < 1) {
								m_btnSave.setVisibility(View.INVISIBLE);
							}
						}
					}
				} else if (lastLabel.equals("SetNet")) {
					MaApplication.setIsSetPara(true);
					XmlDevice.showXmlResultToastTips(stDocument);
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);

		setBackButton();
		setTitle(R.string.setting_network);

		m_ivLoading = (ImageView) findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_arrayOption = getResources().getStringArray(R.array.GetNetOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetNetLabel);

		m_listXmlParam = new ArrayList<StructXmlParam>();

		m_lvList = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterXmlParam = new AdapterXmlParam(this, m_listXmlParam);
		m_lvList.setAdapter(m_adapterXmlParam);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Taps work only after the rows exist and only on type-1 rows. The row position is
				// passed as the request code, which onActivityResult uses to find the row to
				// update.
				if (m_bIsEdit == true) {
					if (m_listXmlParam.get(position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
						intent.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
						intent.setClass(SettingNetWorkActivity.this, SettingEditParaActivity.class);
						startActivityForResult(intent, position);
					}
				}
			}
		});

		m_adapterXmlParam.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nWhat, int position, String bEnable) {

				switch (nWhat) {
				case 0:
					// Case 0 is an in-row edit reported by the adapter. The new value goes into
					// both m_hmLabel and the row, so Save sends what is shown.
					m_hmLabel.put(m_listXmlParam.get(position).getLabel(), bEnable);
					m_listXmlParam.get(position).setXmlVal(bEnable);
					break;
				}
				m_adapterXmlParam.notifyDataSetChanged();
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_right);
		m_btnSave.setText(R.string.all_save);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (m_hmLabel != null) {

					// Err came from the GetNet reply and is dropped so it is not sent back as a
					// parameter.
					if (m_hmLabel.containsKey("Err")) {
						m_hmLabel.remove("Err");
					}
					// SetNet is built from the edited map, with the label order taken from
					// m_arrayLabel.
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host",
							"SetNet", m_hmLabel, m_arrayLabel);
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					changeState(1);
				}
			}
		});

		// The first GetNet asks for every label in the GetNetLabel array, and m_bIsEdit is cleared
		// so that this reply builds the rows.
		byte[] bytesXml = XmlDevice.reqSimpleGet(m_strDevId, "Host",
				"GetNet", R.array.GetNetLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		m_bIsEdit = false;
		changeState(1);
	}

	@Override
	protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
		super.onActivityResult(s32RequestCode, s32ResultCode, intent);
		LogUtil.d("onActivityResult = " + s32RequestCode);
		// Only a RESULT_OK return applies the edited PARA value: to the row at the request-code
		// position, and to m_hmLabel under that row's label.
		if (s32ResultCode == RESULT_OK) {
			String strPara = intent.getExtras().getString("PARA");
			LogUtil.d("strPara = " + strPara);
			m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
			m_hmLabel.put(m_listXmlParam.get(s32RequestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	/**
	 * State 0 shows the data and the Save button. State 1 removes Save and runs the loading
	 * animation, so Save cannot be pressed while a request is pending.
	 */
	private void changeState(int s32State) {
		switch (s32State) {

		case 0:// 数据显示
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.GONE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;

		case 1:// 数据加载
			m_ivLoading.setVisibility(View.VISIBLE);
			m_btnSave.setVisibility(View.GONE);
			m_loadAnim.start();
			break;
		}
	}

}

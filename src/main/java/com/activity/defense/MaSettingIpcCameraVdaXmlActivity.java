/*
 * Reads and writes camera parameters by XML exchange for the device whose id comes from the
 * IT_DEV_ID intent extra. onCreate builds a GetCameraPara request with an Offset entry and the
 * labels from GetCameraParaLabel in order, sends it through reqTap with command 0xA106, and shows
 * the spinner. A successful reply adds an MdSwitch row and a Mirror row for each record that has
 * them, copies their values into m_hmSetLabel and turns on editing. Edits reach the map by the
 * adapter callback for toggles, or by the SimpleListActivity result for selector rows, keyed by
 * each row's label. Save sends SetCameraPara with Pos 0, MdSwitch and Mirror in that order, and
 * the reply is shown as a toast.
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

import com.activity.panel.SimpleListActivity;
import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMuxList;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.ButtonUtil;
import com.util.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSettingIpcCameraVdaXmlActivity extends MaBaseActivity
{
	private ListView m_lvSetting;

	private Button m_btnSave;
	// 设备详情
	private String m_strDevId;


	/**
	 * Maps a label to the value string sent on save. It is seeded from the GET reply, so labels
	 * the user never touched are still sent with their read values.
	 */
	private HashMap<String, String> m_hmSetLabel;
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterXmlParam;
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	/**
	 * Stays false until a GET reply has been parsed, so row clicks before that do nothing.
	 */
	private boolean m_bIsEdit;
	private String[] m_arrayMirrorTypeName;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_dev_video);
		setBackButton();

		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
		m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();


		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setText(R.string.all_save);
		m_hmSetLabel = new HashMap<String, String>();

		m_arrayOption = this.getResources().getStringArray(R.array.GetCameraParaOption);
		m_arrayLabel = this.getResources().getStringArray(R.array.GetCameraParaLabel);
		m_arrayMirrorTypeName = this.getResources().getStringArray(R.array.GetIpcScreenOption);

		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_adapterXmlParam);

		m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
			{

				// Only rows of type 3 open the picker. The row position is used as the request
				// code, so onActivityResult can find the same row again.
				if (m_bIsEdit && m_listStructXmlParam.get(s32Position).getType() == 3)
				{
					Intent intent = new Intent(MaSettingIpcCameraVdaXmlActivity.this, SimpleListActivity.class);
					intent.putExtra("POSITION", s32Position);
					intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
					intent.putExtra("STRING_LIST", m_listStructXmlParam.get(s32Position).getSelectorNames());
					intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
					startActivityForResult(intent, s32Position);
				}
			}
		});
		m_adapterXmlParam.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int nWhat, int s32Position, String bEnable)
			{
				switch(nWhat)
				{
				case 0: 
					// Code 0 stores the toggled value under the row's label, and other codes are
					// ignored. The list itself is not changed here.
					m_hmSetLabel.put(m_listStructXmlParam.get(s32Position).getLabel(), bEnable);
					break;
				}
				
			}
		});
		
		HashMap<String, String> hmLabel = new HashMap<String, String>();
		hmLabel.put("Offset", "S32,0,65535|0");

		// The label array fixes the order of the labels in the request.
		byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "GetCameraPara", hmLabel, m_arrayLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xA106);
		changeState(1);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled picker leaves both the row and the map unchanged. On success, the request
		// code is the row index, and the new value goes into both so the display and the save data
		// agree.
		if (resultCode == RESULT_OK)
		{
			String strPara = data.getExtras().getString("PARA");
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_hmSetLabel.put(m_listStructXmlParam.get(requestCode).getLabel(), strPara);
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}
	
	private void changeState(int s32State)
	{
		switch(s32State)
		{
			case 0:// 默认状态
				m_loadAnim.stop();
				m_ivLoading.setVisibility(View.GONE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;
				
			case 1 :// 加载状态
				m_ivLoading.setVisibility(View.VISIBLE);
				m_btnSave.setVisibility(View.GONE);
				m_loadAnim.start();
				break;
		}
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_right:
				if (m_hmSetLabel != null)
				{
					// Pos is always sent as 0, next to the two editable labels.
					m_hmSetLabel.put("Pos", XmlDevice.setS32Value(0));
					byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Client", "SetCameraPara", m_hmSetLabel,
							new String[] { "Pos", "MdSwitch", "Mirror" });
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 0xA106);
					changeState(1);
				}
				break;
			}
		}
	};

	Handler m_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == NetManage.MSG_XML)
			{
				StructDocument stDocument = (StructDocument)msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// A reply is matched to its request by the last entry of its label path.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// Any XML reply hides the spinner; other message codes leave it showing.
				changeState(0);
				if (lastLabel.equals("GetCameraPara"))
				{
					// A failed or unparsable reply leaves the list empty and editing off.
					if (XmlDevice.parseReqIsSuccess(stDocument))
					{
						StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(stDocument.getDocument(), "Client", "GetCameraPara");
						if (stMutilList != null)
						{
							// Each record may add up to two rows, and rows are appended to what is
							// already in the list.
							for (int i = 0; i < stMutilList.getListMapLabelData().size(); i++)
							{
								HashMap<String, String> hmLabel = stMutilList.getListMapLabelData().get(i);

								if (hmLabel.containsKey("MdSwitch") && hmLabel.get("MdSwitch") != null)
								{
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(hmLabel.get("MdSwitch"));
									structEditItem.setOptionName(m_arrayOption[0]);
									structEditItem.setLabel("MdSwitch");
									m_hmSetLabel.put("MdSwitch", hmLabel.get("MdSwitch"));
									m_listStructXmlParam.add(structEditItem);
								}
								
								
								if (hmLabel.containsKey("Mirror") && hmLabel.get("Mirror") != null)
								{
									StructXmlParam structEditItem = new StructXmlParam();
									structEditItem.setXmlVal(hmLabel.get("Mirror"));
									structEditItem.setOptionName(m_arrayOption[1]);
									structEditItem.setLabel("Mirror");
									// Only the Mirror row gets selector names, and the picker
									// lists them.
									structEditItem.setSelectorNames(m_arrayMirrorTypeName);
									m_hmSetLabel.put("Mirror", hmLabel.get("Mirror"));
									m_listStructXmlParam.add(structEditItem);
								}
								
							}

							m_adapterXmlParam.notifyDataSetChanged();
							// Editing turns on only after a non-null parse.
							m_bIsEdit = true;
						}
						
					}
				}
				else if (lastLabel.equals("SetCameraPara"))
				{
					// The toast shows the result of the save request.
					XmlDevice.showXmlResultToastTips(stDocument);
				}
			}
		}
	};

}

/*
 * Shows one on/off row for motion detection, taken from the first channel of the camera VDA
 * parameters, and sends the edited structure back on Save. onCreate requests the parameters
 * through NetManage and shows the spinner. The GET reply builds the row and copies channel 0's
 * switch byte into m_s8Switch. The adapter callback then updates m_s8Switch when the row is
 * toggled, and savePara copies it into channel 0 before marking the change and sending. Every
 * reply hides the spinner, and a set reply shows a success or failure tip.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructCameraVdaPara;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MaSettingIpcCameraVdaActivity extends MaBaseActivity
{
	private Button m_btnSave;
	private String m_strLabelName;
	private List<StructXmlParam> m_listStructXmlParam;
	private ListView m_lvSetting;
	private AdapterXmlParam m_adapterXmlParam;

	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private StructCameraVdaPara m_stCameraVdaPara;
	/**
	 * The byte written to channel 0 on save. It starts as the device's raw value and becomes 1 or
	 * 0 once the row is toggled.
	 */
	private byte m_s8Switch;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_motion_detection);
		setBackButton();

		m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();

		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setText(R.string.all_save);

		m_lvSetting = (ListView)this.findViewById(R.id.lv_setting_system);
		m_strLabelName = this.getString(R.string.setting_motion_detection);

		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);

		m_lvSetting.setAdapter(m_adapterXmlParam);
		m_adapterXmlParam.setCallBackListener(new CallBackListener()
		{
			@Override
			public void onVideoCallBack(int s32What, int s32Position, String bEnable)
			{
				switch (s32What)
				{
				// Code 0 is a toggle of the row. The adapter reports the same value string the row
				// was given, so "BOL|T" gives 1 and any other string gives 0.
				case 0:	
					if(bEnable.equals("BOL|T"))
					m_s8Switch = 1;
					else 
						m_s8Switch = 0;
						break;

				}
			}
		});
		NetManage.getSingleton().reqGetCameraVdaPara(m_handler);
		this.changeState(1);
	}

	private void changeState(int s32State)
	{
		switch (s32State)
		{
		case 0:// 默认状态
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.GONE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;

		case 1:// 加载状态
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
			case R.id.btn_right: // 保存设置
				savePara();
				break;
			}
		}
	};

	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			boolean bIsDhcp = true;
			// The spinner is hidden for any message, including ones this handler does not handle.
			MaSettingIpcCameraVdaActivity.this.changeState(0);
			switch (msg.what)
			{
			case NetManage.MSG_GET_PARA:
			{
				// Clearing first means a repeated reply replaces the single row instead of adding
				// a second one.
				m_listStructXmlParam.clear();
				m_stCameraVdaPara = (StructCameraVdaPara)msg.obj;
				// Only channel 0 is shown and saved.
				StructCameraVdaPara.MdSetup[] mdChn = m_stCameraVdaPara.getMdChn();
				byte mdSwitch = mdChn[0].getMDSwitch();
				m_s8Switch = mdSwitch;
				StructXmlParam structEditItem = new StructXmlParam();
				structEditItem.setOptionName(m_strLabelName);
				// Only a byte of exactly 1 shows as on. Any other byte, for example 2, shows as
				// off, but m_s8Switch keeps the 2, so saving without a toggle sends 2 back
				// unchanged.
				if (mdSwitch == 1)
					bIsDhcp = true;
				else
					bIsDhcp = false;

				if (bIsDhcp)
					structEditItem.setXmlVal("BOL|T");
				else
					structEditItem.setXmlVal("BOL|F");

				m_listStructXmlParam.add(structEditItem);
				m_adapterXmlParam.notifyDataSetChanged();
			}
				break;

			case NetManage.MSG_SET_PARA:
				// arg1 of 0 means success, and any other value shows the failure tip.
				if (msg.arg1 == 0)
					ToastUtil.showTips(R.string.all_ctrl_success);

				else
					ToastUtil.showTips(R.string.all_ctrl_fail);
				break;

			}
		}

	};

	// 设备保存设置
	private void savePara()
	{
		// Works on the array from the last GET reply and hands it back through setMdChn after
		// changing channel 0.
		StructCameraVdaPara.MdSetup[] arrayMdChn = m_stCameraVdaPara.getMdChn();
		arrayMdChn[0].setMDSwitch(m_s8Switch);
		LogUtil.d("m_s8Switch="+m_s8Switch);
		m_stCameraVdaPara.setMdChn(arrayMdChn);

		int s32ChangeInfo = m_stCameraVdaPara.getChangeinfo1();
		// Setting bit 0 keeps any other change bits, so a value of 2 becomes 3 before sending.
		m_stCameraVdaPara.setChangeinfo1(s32ChangeInfo |1);
		NetManage.getSingleton().reqSetCameraVdaPara(m_handler, m_stCameraVdaPara);
		this.changeState(1);
	}

}

/*
 * Shows the option names from GetIpcScreenOption as a single-choice list and stores the chosen row
 * index as the mirror value of the camera's first channel. onCreate builds the list and adapter,
 * asks NetManage for the camera parameters with m_handler as the reply target, and shows the
 * loading spinner. The handler adds one row per option name and selects the row whose index equals
 * the current mirror value. Row clicks move that single selection, and Save writes it back, marks
 * the change and sends the whole parameter object.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructCameraPara;
import com.struct.StructEditItem;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MaSettingIpcCameraActivity extends MaBaseActivity
{
	private ListView m_lvSimpleList;
	private List<StructEditItem> m_listStructData;
	private AdapterSimpleEdit m_simpleTextAdapter;

	/**
	 * Holds both the selected row index and the channel 0 mirror value, so the two must stay the
	 * same number; it is 0 until a reply arrives.
	 */
	private int m_s32SelectedPos;


	private Button m_btnSave;
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	private String[] m_arrayName;
	private StructCameraPara m_stCameraPara;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting_system);
		setTitle(R.string.setting_video_screen);
		setBackButton();

		m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();

		m_btnSave = ButtonUtil.setButtonListener(this, R.id.btn_right, m_onClickListener);
		m_btnSave.setText(R.string.all_save);

		m_arrayName = this.getResources().getStringArray(R.array.GetIpcScreenOption);
		m_lvSimpleList = (ListView)findViewById(R.id.lv_setting_system);
		m_listStructData = new ArrayList<StructEditItem>();

		m_simpleTextAdapter = new AdapterSimpleEdit(this, m_listStructData);
		m_lvSimpleList.setAdapter(m_simpleTextAdapter);
		m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The stored position comes from the device and can be past the last row, for
				// example mirror 5 with 4 rows, so it is only cleared when it indexes a real row;
				// in that case the first click just selects.
				if (m_s32SelectedPos < m_listStructData.size())
				{
					m_listStructData.get(m_s32SelectedPos).setSelected(false);
				}
				m_s32SelectedPos = position;
				m_listStructData.get(m_s32SelectedPos).setSelected(true);
				m_simpleTextAdapter.notifyDataSetChanged();
			}
		});

		// The reply comes back through m_handler, which hides the spinner again.
		NetManage.getSingleton().reqGetCameraPara(m_handler);
		this.changeState(1);
	}

	/**
	 * State 0 stops the animation, hides the spinner and shows Save; state 1 does the reverse, so
	 * Save cannot be pressed while a request is pending; any other value does nothing.
	 */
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
			case R.id.btn_right:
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
			// The spinner is hidden for every message, before checking which reply it is.
			MaSettingIpcCameraActivity.this.changeState(0);
			switch (msg.what)
			{
			case NetManage.MSG_GET_PARA:
			{
				int j;
				m_stCameraPara = (StructCameraPara)msg.obj;
				// A null object adds no rows.
				if (m_stCameraPara != null)
				{
					StructCameraPara.ChannelPara[] channelPara = m_stCameraPara.getChannelPara();
					m_s32SelectedPos = channelPara[0].getMirror();
					for (j = 0; j < m_arrayName.length; j++)
					{
						StructEditItem structEditItem = new StructEditItem(m_arrayName[j], "", 8);
						m_listStructData.add(structEditItem);
					}
					// Only a mirror value below the option count selects a row, so an out-of-range
					// value shows every row unselected.
					if (m_s32SelectedPos < m_arrayName.length)
					{
						m_listStructData.get(m_s32SelectedPos).setSelected(true);
					}
					LogUtil.d("get=" + m_s32SelectedPos);
					m_simpleTextAdapter.notifyDataSetChanged();
				}
				break;
			}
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

	private void savePara()
	{
		m_stCameraPara.getChannelPara()[0].setMirror(m_s32SelectedPos);
		int s32changeInfo = m_stCameraPara.getChangeInfo1();
		// Setting bit 0 keeps the other change bits, so a change value of 4 becomes 5.
		m_stCameraPara.setChangeInfo1(s32changeInfo | 1);
		LogUtil.d("set=" + m_s32SelectedPos);
		NetManage.getSingleton().reqSetCameraPara(m_handler, m_stCameraPara);
		this.changeState(1);
		
	}
}

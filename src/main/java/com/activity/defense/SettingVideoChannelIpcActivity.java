/*
 * Edit form for one IP channel, built from the intent as a fixed sequence of items: channel (shown
 * one-based), enable flag and IP (both depending on whether an IP was passed), port, user,
 * password, a separator and a save row. Editable rows open MaEditParaActivity, and the top-right
 * icon opens SettingChOnvifSearchActivity; both results are written back in onActivityResult. On
 * save, the adapter callback builds an OnvifEdit request from the items plus the chosen search
 * result. m_handler closes the wait dialog, and on success finishes with RESULT_OK so the caller
 * refetches its list.
 */
package com.activity.defense;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructXmlParam;
import com.tech.custom.CallBackListener;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingVideoChannelIpcActivity extends MaBaseActivity {
	private Context m_context;
	private ListView m_lvSetting;// 列表

	/**
	 * Item index i matches entry i of m_arrayOption and m_arrayLabel; the save loop relies on that
	 * order.
	 */
	private List<StructXmlParam> m_listStructXmlParam = new ArrayList<StructXmlParam>();// 列表数据
	private AdapterXmlParam m_adapterXmlParam;
	private String[] m_arrayOption;// 选项名称
	private String[] m_arrayLabel;// 参数label
	private String m_strDevId;// 设备id
	private HashMap<String, String> m_hmEditLabel = new HashMap<String, String>();// 编辑参数
	/**
	 * Stays null until a search result returns HM_DATA; saving is refused while it is null.
	 */
	private HashMap<String, String> m_hmSearchLabel;// 搜索

	private ImageView m_ivMore;// title右侧更多详细信息
	/**
	 * Both the request name for saving and the label matched in replies.
	 */
	private String EDIT_LABEL = "OnvifEdit";// 编辑参数
	private LoadingDialog m_dialogWait;

	private String mStrDefaultUser = "admin";// 用户名
	private int mS32DefaultPort = 554;// 端口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		m_context = SettingVideoChannelIpcActivity.this;

		// 标题设置
		setTitle(R.string.setting_video_channel);

		// 返回按钮
		setBackButton();

		// 通道设置列表
		m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
		// 获取界面参数
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		String strIp = intent.getStringExtra("IP");

		// The iv_loading view is reused as the search button.
		m_ivMore = (ImageView) ViewUtil.setViewListener(this,
				R.id.iv_loading, m_clickListener);
		m_ivMore.setVisibility(View.VISIBLE);
		m_ivMore.setImageResource(R.drawable.select_time);

		// 参数键值

		m_arrayOption = getResources().getStringArray(R.array.EditChannelIpcName);
	
	
		m_arrayLabel = getResources().getStringArray(
				R.array.EditChannelIpcDisplayLabel);
	
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSetting.setAdapter(m_adapterXmlParam);

		m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int s32Position, long id) {
				// Only type-1 rows open the text editor, and row 0 (the channel) is excluded. The
				// request code is the row index, so the result is written back to that same row.
				if (m_listStructXmlParam.get(s32Position).getType() == 1) {

					if (s32Position != 0) {

						Intent intent = new Intent();
						intent.putExtra("TITLE",
								m_listStructXmlParam.get(s32Position)
										.getOptionName());
						intent.putExtra("PARA",
								m_listStructXmlParam.get(s32Position)
										.getXmlVal());
						intent.setClass(m_context,
								MaEditParaActivity.class);

						startActivityForResult(intent, s32Position);
					}
				}
			}
		});

		m_adapterXmlParam.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int s32What,
					int s32Position, String bEnable) {

				// Callback 0 updates one item's value in place; callback 1 sends the save request.
				switch (s32What) {

				// 编辑事件回调
				case 0:
					if (bEnable != null) {
						m_listStructXmlParam.get(s32Position)
								.setXmlVal(bEnable);
					}
					break;

				case 1:
					if (m_hmEditLabel != null) {
						m_hmEditLabel.clear();
						// 参数label
						for (int i = 0; i < m_arrayLabel.length; i++) {
							m_hmEditLabel.put(
									m_arrayLabel[i],
									m_listStructXmlParam.get(i).getXmlVal());

						}

						// StreamType is always sent as main stream 0, whatever the IP.
						m_hmEditLabel.put("StreamType", "TYP,MAIN|0");//不管ip，默认为0

						if (m_hmSearchLabel != null) {

							// 地址编码
							if (m_hmSearchLabel.containsKey("Uuid")) {
								m_hmEditLabel
										.put("Uuid",
												m_hmSearchLabel
														.get("Uuid"));
							}

							// IP连接
							if (m_hmSearchLabel.containsKey("SvrUrl")) {
								m_hmEditLabel.put("SvrUrl",
										m_hmSearchLabel.get("SvrUrl"));
							}
							
							// Undoes the +1 added for display in onCreate, so a shown 3 is sent as
							// 2.
							String strCh = m_hmEditLabel.get("Ch");
							int s32Ch = XmlDevice.getS32Value(strCh) - 1;
							m_hmEditLabel.put("Ch",XmlDevice.setS32Value(s32Ch));

							// EditChannelIpcLabel sets the field order in the request, which is
							// separate from the display labels.
							byte[] bytesXml = XmlDevice.setSimpleParaOrderly(
									m_strDevId, "Client", EDIT_LABEL,
									m_hmEditLabel, m_context.getResources()
											.getStringArray(R.array.EditChannelIpcLabel));

							NetManage.getSingleton().reqTap(m_handler,
									bytesXml, 41222);
							// The dialog stays up until any MSG_XML reply arrives or the activity
							// stops.
							m_dialogWait.show();

						} else {
							// 未选择搜索结果
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}

					break;
				}
			}
		});

		// item0 通道
		StructXmlParam structEditItem = new StructXmlParam();
		String strCh = intent.getStringExtra("CH");
		// The channel is shown one-based; the save path subtracts the 1 again.
		int s32Ch = XmlDevice.getS32Value(strCh)+1;
		structEditItem.setXmlVal(XmlDevice.setS32Value(s32Ch));
		structEditItem.setOptionName(m_arrayOption[0]);
		structEditItem.setLabel(m_arrayLabel[0]);
		m_listStructXmlParam.add(structEditItem);

		// item1 启用
		structEditItem = new StructXmlParam();
		
		// The channel counts as enabled only when the caller passed an IP.
		if(strIp ==null){
			structEditItem.setXmlVal("BOL|F");
		}else{
			structEditItem.setXmlVal("BOL|T");
		}
		
		structEditItem.setOptionName(m_arrayOption[1]);
		structEditItem.setLabel(m_arrayLabel[1]);
		m_listStructXmlParam.add(structEditItem);

		// item2 IP地址
		structEditItem = new StructXmlParam();

		if (strIp == null) {
			// A fixed typed address string is used when no IP was passed.
			structEditItem.setXmlVal("IPA,19|192.168.001.168");
		} else {
			structEditItem.setXmlVal(strIp);
		}
		structEditItem.setOptionName(m_arrayOption[2]);
		structEditItem.setLabel(m_arrayLabel[2]);
		m_listStructXmlParam.add(structEditItem);

		// item3 端口
		structEditItem = new StructXmlParam();
		// The port uses the typed S32 form with range 0 to 65535, defaulting to mS32DefaultPort.
		structEditItem.setXmlVal("S32,0,65535|" + mS32DefaultPort);
		structEditItem.setOptionName(m_arrayOption[3]);
		structEditItem.setLabel(m_arrayLabel[3]);
		m_listStructXmlParam.add(structEditItem);

		// item4 用户名
		structEditItem = new StructXmlParam();

		structEditItem.setXmlVal("STR,16|" + mStrDefaultUser);

		structEditItem.setOptionName(m_arrayOption[4]);
		structEditItem.setLabel(m_arrayLabel[4]);
		m_listStructXmlParam.add(structEditItem);

		// item5 密码
		structEditItem = new StructXmlParam();
		// The password starts empty with a 16-character limit.
		structEditItem.setXmlVal("PWD,16|");
		structEditItem.setOptionName(m_arrayOption[5]);
		structEditItem.setLabel(m_arrayLabel[5]);
		m_listStructXmlParam.add(structEditItem);

		// item6 分割
		structEditItem = new StructXmlParam();

		// The separator item has no option name or label, so it sits outside the label-mapped
		// range.
		structEditItem.setType(4);
		m_listStructXmlParam.add(structEditItem);

		// item7 保存
		structEditItem = new StructXmlParam();
		structEditItem.setType(16);
		structEditItem.setOptionName(getString(R.string.all_save));
		m_listStructXmlParam.add(structEditItem);

		m_adapterXmlParam.notifyDataSetChanged();

		// 等待提示
		m_dialogWait = new LoadingDialog(this);
		// Created after the list is built; the save callback shows it.
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Dismissed when the activity stops so it is not left showing.
		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}

	}

	/**
	 * 功能描述：编辑及搜索结果回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			// requestCode is either a row index from a list click or 2 from the search icon, so a
			// search result's PARA always lands in item 2, the IP address row.
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);

			// This entry is temporary: the save callback clears the map and rebuilds it from the
			// items.
			m_hmEditLabel.put(m_listStructXmlParam.get(requestCode).getLabel(),
					strPara);

			if (requestCode == 2) {
				HashMap<String, String> hmSearch = (HashMap<String, String>) data.getExtras()
						.getSerializable("HM_DATA");
				// A result without HM_DATA keeps any earlier search selection.
				if (hmSearch != null) {
					m_hmSearchLabel = hmSearch;
				}
			}
			// 刷新列表
			m_adapterXmlParam.notifyDataSetChanged();
		}
	}

	public final View.OnClickListener m_clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 搜索
			case R.id.iv_loading:
				Intent intent = new Intent();
				intent.putExtra("IT_DEV_ID", m_strDevId);// 设备Id
				intent.setClass(m_context,SettingChOnvifSearchActivity.class);
				startActivityForResult(intent, 2);
				break;
			}
		}
	};

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 事件回调
			case NetManage.MSG_XML:

				
				//停止等待框
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				
				StructDocument stDocument = (StructDocument) msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				String lastLabel = arrayLabels[arrayLabels.length - 1];

				// 编辑
				if (lastLabel.equals(EDIT_LABEL)) {
					// Success returns RESULT_OK, which makes SettingVideoChannelActivity refetch
					// its channel list; failure keeps the form open.
					if (XmlDevice.parseReqIsSuccess(stDocument)) {
						// 保存成功！
						ToastUtil.showTips(R.string.all_ctrl_success);
						setResult(RESULT_OK, new Intent());
						finish();
					} else {
						// 保存失败！
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			}
			return false;
		}
	});

}

/*
 * Shows one device's hard disk list and lets the user format an entry by long-pressing it.
 * onCreate sends a GetHardDiskList request, and every reply reaches m_handler, which passes list
 * replies to processGetHdd and answers FormatHardDisk replies with a dialog or a toast.
 * processGetHdd adds rows and, while fewer entries than the reported total have arrived, requests
 * the next page. The paging and format requests share m_stEditMapLabel, and each clears it before
 * filling it.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterXmlParam;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructMuxList;
import com.struct.StructXmlParam;
import com.util.DeviceUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingHddActivity extends MaBaseActivity {

	private LoadingDialog m_dialogWait;
	private String m_strDevId;
	private LinearLayout m_llRoot;//整个区域的根视图
	private TextView m_tvPrompt;
	private long m_s64DevType;

	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetHardDiskList";
	private ListView m_lvSettingSystem;
	private List<StructXmlParam> m_listStructXmlParam;// 新建列表
	/**
	 * Holds the values for the next paging or format request; each path clears it first, so no key
	 * from one request leaks into the other.
	 */
	private HashMap<String, String> m_stEditMapLabel;// 要设置的条目参数
	/**
	 * Collects the entries of every page received, along with the total and offset of the latest
	 * page.
	 */
	private StructMuxList m_stMutlHashMapList;// 获取到的列表信息
	private AdapterXmlParam m_adapterXmlParam; //适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		setTitle(R.string.setting_save_info);
		setBackButton();

		Intent intentPara = getIntent();
		m_strDevId = intentPara.getStringExtra("IT_DEV_ID");
		m_s64DevType = intentPara.getLongExtra("IT_DEV_TYPE", 0);

		// 初始化参数
		m_stEditMapLabel = new HashMap<String, String>();
		m_stMutlHashMapList = new StructMuxList();
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_llRoot = (LinearLayout) findViewById(R.id.ll_root);
		View view = LayoutInflater.from(this).inflate(R.layout.item_head_three_column, null);
		// The header takes position 0, so data rows start at 1; the long-click listener recognises
		// the header by its negative id.
		m_lvSettingSystem.addHeaderView(view);

		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingSystem.setAdapter(m_adapterXmlParam);

		m_lvSettingSystem.setOnItemLongClickListener(mLongClickListener);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// Stays up until m_handler receives its first XML reply, which dismisses it.
		m_dialogWait.show();

		// Built here but added to the layout only when the first list reply arrives; the text
		// differs for IPC device types.
		m_tvPrompt = new TextView(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(20, 0, 20, 0);
		m_tvPrompt.setLayoutParams(layoutParams);
		if (DeviceUtil.checkIsIpc(m_s64DevType)) {
			m_tvPrompt.setText(R.string.setting_tf_card_info_prompt);
		} else {
			m_tvPrompt.setText(R.string.setting_hdd_long_formatint);
		}
		m_tvPrompt.setGravity(Gravity.CENTER);
		m_tvPrompt.setTextSize(14);
		m_tvPrompt.setBackgroundResource(R.color.transparent);

		// 传入获取硬盘信息的节点和参数
		HashMap<String, String> mapPara = new HashMap<String, String>();
		// The first page starts at offset 0; processGetHdd requests later pages from the count
		// received so far.
		mapPara.put("Offset", "S32,0,0|0");
		// 要验证的属性
		String[] arrayTag = { "Total", "Offset", "Ln" };
		byte[] byReqData = XmlDevice.setSimplePara(m_strDevId,
				m_strSecondLabel, m_strThirdLabelGet, mapPara, arrayTag); // 组合XML
		// All three requests use the same code, so m_handler tells the replies apart by their last
		// label.
		NetManage.getSingleton().reqTap(m_handler, byReqData,
				41222);// 传入消息处理；获取硬盘列表
	}

	private void showPromptDralog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(R.string.setting_hdd_formatint);
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// 硬盘信息
	private void processGetHdd (StructDocument parseXml) {

		// A null parse result returns early, so no rows are added and no further page is
		// requested.
		StructMuxList stMutilList = XmlDevice.parseListDataFourLabel(
				parseXml.getDocument(), m_strSecondLabel, m_strThirdLabelGet);
		if (stMutilList == null) {
			return;
		}
		// 硬盘状态
		String[] hddStatusName = getResources().getStringArray(R.array.HddStatusName);

		// Only entries that carry TotalVol become rows, but every entry is copied into
		// m_stMutlHashMapList below, so the two lists can differ in length.
		for (int i = 0; i < stMutilList.getListMapLabelData().size(); i++) {

			HashMap<String, String> hmLabel = stMutilList.getListMapLabelData().get(i);
			StructXmlParam structEditItem = new StructXmlParam();
			// 总容量
			if (hmLabel.containsKey("TotalVol") && hmLabel.get("TotalVol") != null) {
				structEditItem.setTitle(XmlDevice.getStrResult(hmLabel.get("TotalVol")));
				if (hmLabel.containsKey("UnusedVol") && hmLabel.get("UnusedVol") != null) {
					// 剩余空间
					structEditItem.setContent(XmlDevice.getStrResult(hmLabel.get("UnusedVol")));
				}
				if (hmLabel.containsKey("Status")
						&& hmLabel.get("Status") != null) {
					// 状态
					int iStatus = XmlDevice.getS32Value(hmLabel.get("Status"));
					// The status text is set only when the parsed value is below the length of
					// HddStatusName.
					if (iStatus < hddStatusName.length) {
						structEditItem.setContent2(hddStatusName[iStatus]);
					}
				}
				
				// 组合数据
				structEditItem.setType(24);
				m_listStructXmlParam.add(structEditItem);
			}
		}
		m_stMutlHashMapList.getListMapLabelData().addAll(stMutilList.getListMapLabelData());
		m_stMutlHashMapList.setTotal(stMutilList.getTotal());
		m_stMutlHashMapList.setOffset(stMutilList.getOffset());
		// The next offset is this page's offset plus its entry count: offset 0 with 4 entries and
		// a total of 10 gives 4, so another request follows. A page at offset 8 with 2 entries
		// gives 10, which is not below 10, so paging stops.
		int iSize = stMutilList.getListMapLabelData().size() + stMutilList.getOffset();
		if (iSize < stMutilList.getTotal()) {// 还有数据未传完
			m_stEditMapLabel.clear();
			m_stEditMapLabel.put("Offset", "S32,0,65535|" + iSize);
			// 要验证的属性
			String[] arrayTag = { "Offset" };
			byte[] byReqData = XmlDevice
					.setSimplePara(m_strDevId, m_strSecondLabel,
							m_strThirdLabelGet, m_stEditMapLabel, arrayTag); // 组合XML
			NetManage.getSingleton().reqTap(m_handler, byReqData,
					41222); // 传入消息处理
		}
		m_adapterXmlParam.setContentEditMode(false);
		m_adapterXmlParam.notifyDataSetChanged();
	}

	AdapterView.OnItemLongClickListener mLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int s32Position, long id) {
			// The header row has a negative id, so long-pressing it opens no dialog and returns
			// false.
			if (id < 0) {
				return false;
			}
			// The adapter's item id, not the raw list position, becomes the disk position used in
			// the format request.
			showUserDialog(parent.getAdapter().getItemId(s32Position));
			return true;
		}
	};

	/**
	 * The message shows the position plus one, so position 0 reads as 1; only the confirm button
	 * calls reqHddFormat.
	 */
	private void showUserDialog(long s32Position) {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.setting_hdd_tips_format) + " "
				+ (s32Position + 1) + "?");
		builder.setNegativeButton(R.string.all_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						reqHddFormat(s32Position);
					}
				});
		builder.create().show();
	}

	private void reqHddFormat(long s32Position) {

		if (m_stEditMapLabel == null) {
			return;
		}

		m_stEditMapLabel.clear();
		// Pos carries the chosen position; because the map was cleared just before, no paging
		// Offset is sent with it.
		m_stEditMapLabel.put("Pos", "S32,0,65535|" + s32Position);
		// 要验证的属性
		String[] arrayTag = { "Pos" };
		byte[] byReqData = XmlDevice.setSimplePara(m_strDevId,
				m_strSecondLabel, "FormatHardDisk", m_stEditMapLabel, arrayTag); // 组合XML
		NetManage.getSingleton().reqTap(m_handler, byReqData,
				41222); // 传入消息处理
		m_dialogWait.show();
	}

	private Handler m_handler = new Handler(new Handler.Callback() { // 处理消息队列
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case NetManage.MSG_XML:
				StructDocument parseXml = (StructDocument) msg.obj;
				String[] arrayLabels = parseXml.getArrayLabels();
				String strThirdLabel = arrayLabels[arrayLabels.length - 1];

				// Dismissed for every XML reply, including paging replies and replies with labels
				// that match neither branch.
				m_dialogWait.dismiss();
				if (strThirdLabel.equals(m_strThirdLabelGet)) {// 查询硬盘列表
					// Every page reply passes here, and the parent check keeps the prompt from
					// being added a second time, which Android rejects.
					if (m_tvPrompt.getParent() == null) {
						m_llRoot.addView(m_tvPrompt, 1);// 添加提示文字到根布局的第二个位置
					}
					processGetHdd(parseXml);
				} else if (strThirdLabel.equals("FormatHardDisk")) {// 格式化硬盘
					if (XmlDevice.parseReqIsSuccess(parseXml)) {
						showPromptDralog();
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
}

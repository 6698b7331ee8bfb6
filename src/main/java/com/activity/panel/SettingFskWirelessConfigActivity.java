/*
 * Lists the wireless devices learned by a panel and lets the user learn a new one, open one's
 * status screen or delete one. Each action is an XML request whose reply comes back to one
 * Handler. Loading pages the list with GetWlsList requests starting at offset zero, each reply
 * asking for the next offset until the panel reports no more. Only then is learning enabled.
 * Learning sends a start request and shows a wait dialog; the FskStudy reply adds the device and
 * cancels that dialog, which stops learning and reloads the list, with rows deduplicated by device
 * code through a set of seen codes.
 */
package com.activity.panel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterDeviceConfig;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructFskWirelessDev;
import com.struct.StructMainPanelParaMux;
import com.struct.StructSettingWirelessAutoCode;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class SettingFskWirelessConfigActivity extends MaBaseActivity
{
	/**
	 * Rows handed to the adapter; every change to this list is followed by notifyDataSetChanged.
	 */
	private ArrayList<StructMainPanelParaMux> m_listStructMainPanelParaMux;
	/**
	 * Row chosen by the last long click; a successful delete reply removes this row from the list.
	 */
	private StructMainPanelParaMux m_stMainPanelParaMux;
	
	/**
	 * Accumulates every entry of every GetWlsList page, duplicates included; only its size is
	 * read, to decide whether the finished load needs a refresh.
	 */
	private StructFskWirelessDev m_stFskWirelessDev;
	private AdapterDeviceConfig m_adapterDeviceConfig;
	private String[] m_arrayDevTypes;
	
	private CustomDialog.Builder m_dialogBuilder;
	/** 添加图标 */
	private ImageView m_ivLoading;
	private AnimationDrawable m_loadAnim;
	/**
	 * Panel id from the IT_DEV_ID extra, sent in every request and forwarded to the status screen.
	 */
	private String m_strDevId;
	private ListView m_lvList;
	/**
	 * False until the last list page arrives; before then a click on the add icon does nothing.
	 */
	private boolean m_bIsAdd;
	private boolean m_bIsDeleting;
	/**
	 * Latest dialog built by showCodeDialog, kept so a FskStudy or delete reply can cancel it.
	 */
	private Dialog m_dialog;
	/**
	 * Zone number of the long-pressed row, passed to the delete dialog as the device position.
	 */
	private int m_s32DevPosition;
	/**
	 * Codes already turned into rows; a code seen again on a later page or a reload is skipped.
	 */
	private Set<String> m_hsIds;

	private final int DIALOG_TYPE_WAIT = 0;
	private final int DIALOG_TYPE_CHECK = 1;
	private final int DIALOG_TYPE_WRONG = 2;
	private final int DIALOG_TYPE_TIMEOUT = 3;
	private final int DIALOG_TYPE_REMOTE = 4;
	private final int DIALOG_TYPE_DELETE = 5;
	/**
	 * Last label of a delete reply, used to route that reply in m_handler.
	 */
	private final String m_strDeleteLabel = "DelWlsDev";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_device_config);
		setBackButton();
		setTitle(R.string.device_config_title);

		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_ivLoading = (ImageView)findViewById(R.id.iv_loading);
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setVisibility(View.VISIBLE);
		m_ivLoading.setOnClickListener(m_onClickListener);
		m_lvList = (ListView)findViewById(R.id.lv_list);

		// The header takes adapter position 0, so device rows start at position 1, and both
		// listeners read rows through parent.getAdapter() so the header's position is skipped by
		// the null check.
		View ll_bypassHeadView = LayoutInflater.from(this).inflate(R.layout.item_setting_fsk_wireless_head, null);
		m_lvList.addHeaderView(ll_bypassHeadView);
		m_listStructMainPanelParaMux = new ArrayList<StructMainPanelParaMux>();
		m_stMainPanelParaMux = new StructMainPanelParaMux();

		m_adapterDeviceConfig = new AdapterDeviceConfig(this, m_listStructMainPanelParaMux);
		m_lvList.setAdapter(m_adapterDeviceConfig);
		m_lvList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Long clicks are ignored while a delete request is pending. Any delete reply
				// clears the flag.
				if (!m_bIsDeleting)
				{
					// 列表头没有对应的设备
					StructMainPanelParaMux stMainPanelParaMux = (StructMainPanelParaMux)parent.getAdapter().getItem(position);
					if (stMainPanelParaMux != null)
					{
						m_stMainPanelParaMux = stMainPanelParaMux;
						m_s32DevPosition = m_stMainPanelParaMux.getZoneNum();
						showCodeDialog(DIALOG_TYPE_DELETE, null, null, m_s32DevPosition);
					}
				}
				// Returning true consumes the long click so the item click does not also open the
				// status screen.
				return true;
			}
		});

		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
			{
				StructMainPanelParaMux stMainPanelParaMux = (StructMainPanelParaMux)parent.getAdapter().getItem(s32Position);
				if (stMainPanelParaMux != null)
				{
					// Opens the status screen for the tapped device with its zone number and code.
					Intent intent = new Intent(SettingFskWirelessConfigActivity.this, SettingFskSingleStatusActivity.class);
					intent.putExtra("ZONE_NUM", stMainPanelParaMux.getZoneNum());
					intent.putExtra("ZONE_ID", stMainPanelParaMux.getZoneID());
					intent.putExtra("IT_DEV_ID", m_strDevId);
					startActivity(intent);
				}
			}
		});

		ViewUtil.setViewListenerEx(this, R.id.btn_sure, m_onClickListener);
		m_stFskWirelessDev = new StructFskWirelessDev();
		m_arrayDevTypes = getResources().getStringArray(R.array.FskWirelessDevType);
		m_loadingDialog = new LoadingDialog(this);

	    m_hsIds = new HashSet<String>();
        
		// Starts the paged load; this also runs changeState(1), which has to happen before any
		// reply because changeState(0) stops the animation that case 1 creates.
		reqGetWlsList(0);
	}

	/**
	 * 加载对话框
	 */
	private LoadingDialog m_loadingDialog;

	/**
	 * 显示提示对话框
	 */
	public void showCodeDialog(int nDialogType, String strDeviceId, final String strDeviceName, final int zoneType)
	{
		// A new builder and dialog on every call; only the latest is kept in m_dialog. A type
		// without its own branch gets just the title.
		m_dialogBuilder = new CustomDialog.Builder(this);
		m_dialogBuilder.setTitle(R.string.all_tips);
		if (nDialogType == DIALOG_TYPE_WAIT)
		{
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_tips));
			m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			// Runs whenever the wait dialog is cancelled, by its OK button or by m_handler on a
			// FskStudy reply: it tells the panel to stop learning and reloads the list from offset
			// zero, relying on m_hsIds to skip rows already shown.
			m_dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{
					byte[] bytesXml = XmlDevice.startFskWirelessStudy(m_strDevId, false);
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					reqGetWlsList(0);
				}
			});
		}
		else if (nDialogType == DIALOG_TYPE_WRONG)
		{
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_worng));
			m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
		}
		else if (nDialogType == DIALOG_TYPE_TIMEOUT)
		{
			m_dialogBuilder.setMessage(getString(R.string.device_config_dialog_timeout));
			m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
		}
		else if (nDialogType == DIALOG_TYPE_DELETE)
		{
			m_dialogBuilder.setTitle(R.string.setting_delete_device);
			m_dialogBuilder.setMessage(getString(R.string.dialog_message_delete_dev));
			m_dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// zoneType carries the zone number of the long-pressed row here, so the panel
					// deletes by that position.
					byte[] bytesXml = XmlDevice.deleteFskWirelessDev(m_strDevId, zoneType);
					NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
					// Set after the request is queued. It blocks further long clicks until a
					// reply.
					m_bIsDeleting = true;
					dialog.cancel();
					m_loadingDialog.setText(getString(R.string.all_please_wait));
					m_loadingDialog.show();
				}
			});
			m_dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});

		}

		m_dialog = m_dialogBuilder.create();
		m_dialog.show();
	}

	/**
	 * 获取无线设备列表
	 * @param s32Offset
	 */
	private void reqGetWlsList(int s32Offset)
	{
		// Shows the loading animation and makes the add icon unclickable until m_handler gets a
		// reply.
		changeState(1);
		byte[] bytesXml = XmlDevice.getList(m_strDevId, s32Offset, "GetWlsList");
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		changeState(1);
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_sure:
					finish();
					break;

				case R.id.iv_loading:
					// Learning is offered only after the list has fully loaded; the wait dialog
					// shown next ends learning when cancelled.
					if (m_bIsAdd)
					{
						byte[] bytesXml = XmlDevice.startFskWirelessStudy(m_strDevId, true);
						NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
						showCodeDialog(DIALOG_TYPE_WAIT, null, null, 0);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 处理所有的命令请求数据,并根据指令分类转到不同的解析类解析相应的指令
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == NetManage.MSG_XML)
			{
				StructDocument stDocument = (StructDocument)msg.obj;
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label names the request this reply answers and selects the branch
				// below.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// Any reply restores the add icon, whichever request it answers.
				changeState(0);
				//只要返回就dismiss掉弹窗
				m_loadingDialog.dismiss();
				if (lastLabel.equals("GetWlsList"))
				{
					StructFskWirelessDev stSettingWireless = XmlDevice.parseFskWirelessDevList(stDocument.getDocument());
					if (stSettingWireless != null)
					{
						//字符串数组里面下标就是本地设备的type
						for (int i = 0; i < stSettingWireless.getList().size(); i++)
						{
							StructSettingWirelessAutoCode stDev = stSettingWireless.getList().get(i);
							if (stDev != null && stDev.getCode() != null) {
                                String strZoneId = stDev.getCode();
                                
                                // 对ZoneId进行去重处理
                                if (!m_hsIds.contains(strZoneId))
                                {
                                    m_hsIds.add(strZoneId);
                                    
                                    //然后记得添加到m_listStructMainPanelParaMux
                                    StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
                                    stMainPanelParaMux.setDevType(1);
                                    String strName = null;
                                    int s32Type = stDev.getType();
                                    int j;
                                    // Maps the device type to a name: a positive type inside the
                                    // array uses that entry, while type 0 and any type outside the
                                    // array use the last entry. Example with five names: type 3
                                    // gives entry 3; type 0, 7 or -1 gives entry 4.
                                    for (j = 0; j < m_arrayDevTypes.length; j++)
                                    {
                                        if (s32Type == j)
                                        {
                                            if (s32Type > 0)
                                            {
                                                strName = m_arrayDevTypes[s32Type];
                                            }
                                            else
                                            {
                                                strName = m_arrayDevTypes[m_arrayDevTypes.length - 1];
                                            }
                                            break;
                                        }
                                    }
                                    if (j >= m_arrayDevTypes.length)
                                    {
                                        strName = m_arrayDevTypes[m_arrayDevTypes.length - 1];
                                    }
                                    stMainPanelParaMux.setZoneName(strName);
                                    stMainPanelParaMux.setZoneID(strZoneId);
                                    stMainPanelParaMux.setZoneNum((stDev.getPosition()));
                                    m_listStructMainPanelParaMux.add(stMainPanelParaMux);
                                }
                            }
						}
                        
						// 写好之后copy到m_stFskWirelessDev对象去
						m_stFskWirelessDev.getList().addAll(stSettingWireless.getList());
                        
						// More pages remain: refresh what has arrived and request the next page at
						// the offset the panel returned; m_bIsAdd stays false meanwhile.
						if (stSettingWireless.isbReqContinue())
						{
							m_adapterDeviceConfig.notifyDataSetChanged();
							reqGetWlsList(stSettingWireless.getS32ReqOffset());
						}
						else
						{
							// Last page: learning is enabled either way, and the adapter is
							// refreshed only if any entry was received.
							if (m_stFskWirelessDev.getList().size() > 0)
							{
								m_adapterDeviceConfig.notifyDataSetChanged();
								m_bIsAdd = true;
							}
							else
							{
								m_bIsAdd = true;
							}
						}
					}
				} else if (lastLabel.equals("FskStudy")) {
                    // Cancelling the wait dialog here runs its cancel listener, which stops
                    // learning and reloads the list.
                    if (m_dialog != null) {
                        m_dialog.cancel();
                    }
					
					StructSettingWirelessAutoCode stWirelessAutoCode = XmlDevice.parseFskWlsStudy(stDocument.getDocument());
					// Status 0 means learned and 1 means timed out; any other status, a non-zero
					// error number or a reply that fails to parse counts as failure.
					if (stWirelessAutoCode != null && stWirelessAutoCode.getErrNo() == 0) {
						if (stWirelessAutoCode.getStatus() == 0) {
							StructMainPanelParaMux stMainPanelParaMux = new StructMainPanelParaMux();
							stMainPanelParaMux.setDevType(1);
							stMainPanelParaMux.setZoneID(stWirelessAutoCode.getCode());
							stMainPanelParaMux.setZoneNum(stWirelessAutoCode.getPosition());

							String strName = null;
							int s32Type = stWirelessAutoCode.getType();
							int i;
							// Same type-to-name rule as the list branch: type 0 or an out-of-range
							// type takes the last name.
							for (i = 0; i < m_arrayDevTypes.length; i++) {
								if (s32Type == i) {
									if (s32Type > 0) {
										strName = m_arrayDevTypes[s32Type];
									} else {
										strName = m_arrayDevTypes[m_arrayDevTypes.length - 1];
									}
									break;
								}
							}
							if (i == m_arrayDevTypes.length) {
								strName = m_arrayDevTypes[m_arrayDevTypes.length - 1];
							}
							stMainPanelParaMux.setZoneName(strName);
							m_listStructMainPanelParaMux.add(stMainPanelParaMux);
							// Recording the code makes the reload started by the dialog cancel
							// skip this device.
							m_hsIds.add(stWirelessAutoCode.getCode());

							// 去除位号重复的设备
							filtedByRepeatCode();
							m_adapterDeviceConfig.notifyDataSetChanged();
							ToastUtil.showTips(R.string.all_ctrl_success);
						} else if (stWirelessAutoCode.getStatus() == 1) { // 超时
							ToastUtil.showTips(R.string.all_network_timeout);
						} else {
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} else {
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}

				} else if (lastLabel.equals(m_strDeleteLabel)) {
                    if (m_dialog != null) {
                        m_dialog.cancel();
                    }
					
					HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
					// Success needs the Err label to map to "00"; the deleting flag is cleared on
					// both outcomes so long clicks work again.
					if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
						m_listStructMainPanelParaMux.remove(m_stMainPanelParaMux);
						m_bIsDeleting = false;
						m_adapterDeviceConfig.notifyDataSetChanged();
						ToastUtil.showTips(R.string.all_ctrl_success);
					} else {
						m_bIsDeleting = false;
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
			}
			return false;
		}
	});

	/**
	 * 对位号进行去重
	 */
	private void filtedByRepeatCode() {
		// Loops over a snapshot so removals from the live list do not shift the outer iteration.
		ArrayList<StructMainPanelParaMux> tmpList = new ArrayList<StructMainPanelParaMux>();
		tmpList.clear();
		tmpList.addAll(m_listStructMainPanelParaMux);
        
		for (int i = 0; i < tmpList.size(); i++)
		{
			StructMainPanelParaMux stDevice = tmpList.get(i);
			int cnt = 0;
			// Counts live rows of device type 1 whose zone id equals the snapshot row's; the first
			// match is kept and each later one removed, with j stepped back so the row that slides
			// into slot j is still checked. Example: codes A, B, A: for snapshot A, slot 0 counts
			// 1, slot 2 counts 2 and is removed, leaving A, B.
			for (int j = 0; j < m_listStructMainPanelParaMux.size(); j++)
			{
				StructMainPanelParaMux stMuxDevice = m_listStructMainPanelParaMux.get(j);
				if ( (stDevice != null && stMuxDevice != null) &&
	                 (stMuxDevice.getDevType() == stDevice.getDevType()) &&
                     (stMuxDevice.getDevType() == 1) &&
                     (stMuxDevice.getZoneID() != null && stDevice.getZoneID() != null) &&
                     (stDevice.getZoneID().equals(stMuxDevice.getZoneID())) )
                {
					cnt++;
					if (cnt > 1) {
                        m_listStructMainPanelParaMux.remove(j);
						j--;
					}
				}
			}
		}
	}
    
	/**
	 * loadAnim动画  加载过程中添加按钮不可点击
	 */
	private void changeState(int s32State) {
		// Case 0 relies on m_loadAnim having been set by an earlier case 1 call; other values
		// change nothing.
		switch (s32State) {
		case 0: // 加载完毕之后改变成添加按钮样式
			m_loadAnim.stop();
			m_ivLoading.setClickable(true);
			m_ivLoading.setBackgroundResource(android.R.color.transparent);
			m_ivLoading.setImageResource(R.drawable.all_add);
			break;

		case 1: // 正在加载  添加按钮处于不可点击状态
			m_ivLoading.setClickable(false);
			m_ivLoading.setImageResource(android.R.color.transparent);
			m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
			// The animation is read back from the background just set so that case 0 can stop it
			// later.
			m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
			m_loadAnim.start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		// Dismissed here so a pending "please wait" dialog does not outlive the visible screen.
		if (m_loadingDialog != null) {
			m_loadingDialog.dismiss();
		}
		super.onStop();
	}
}

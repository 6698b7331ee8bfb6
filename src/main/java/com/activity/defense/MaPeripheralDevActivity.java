/*
 * Shows the peripheral devices attached to the host device named in the launching intent, and lets
 * the user add, edit, delete or switch them. onCreate builds the device list and an
 * Edit/Delete/Cancel popup, then asks for the device list. Each request puts its parameters in the
 * shared m_hmEditLabel map and sends them through NetManage.reqTap. Replies arrive in m_handler,
 * which branches on the reply's last label. A DevList reply is filtered and regrouped by
 * classifyDeviceByTypeEx into m_listData. The adapter callback and popup actions then read
 * m_listData by the row position the adapter reports.
 */
package com.activity.defense;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.tech.custom.PopupView;
import com.tech.struct.StructDeviceClassify;
import com.util.DeviceUtil;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;
import com.view.CustomDialog;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

public class MaPeripheralDevActivity extends MaBaseActivity
{
	/**
	 * The only operation code the popup listener acts on; set when the adapter reports cmd 1.
	 */
	private final int SELECT_OPERATE_DEVICE = 1;

	/**
	 * Parameters for the next request, keyed by XML label. Request methods add keys and m_handler
	 * clears the whole map on every XML reply, so keys from an earlier request stay until a reply
	 * arrives.
	 */
	private HashMap<String, String> m_hmEditLabel;
	private LoadingDialog m_dialogWait;
	private AdapterSmartDeviceClassifyEx m_smartDeviceAdapter;
	private List<StructDeviceClassify> m_listData;
	private PopupView m_popupView;
	private View m_viewMask;
	private int m_s32SeletOperation;
	/**
	 * Index into m_listData, which holds header and device rows, not into the raw device list.
	 */
	private int m_s32SelectDeviceIndex;
	private long m_s64DevType;
	private String m_strDevId;
	private int m_s32DevChs;
	/**
	 * CtlType value of devices that m_handler leaves out of the list.
	 */
	private final String TYPE_GPIO_10 = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_peripheral_dev);

		setBackButton();
		setTitle(R.string.peripheral_dev_add_peripheral_device);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// Missing extras fall back to 1 channel and type 0; type 0 is what
		// DeviceUtil.checkIsFishEye then receives.
		m_s32DevChs = intent.getIntExtra("IT_DEV_CH", 1);
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		ImageView ivMore = (ImageView) findViewById(R.id.iv_more);
		ivMore.setVisibility(View.VISIBLE);
		ivMore.setImageDrawable(getResources().getDrawable(R.drawable.all_add_white));
		ivMore.setOnClickListener(m_onClickListener);

		ListView lvDevice = (ListView) findViewById(R.id.lv_device);
		m_viewMask = findViewById(R.id.view_mask);
		m_hmEditLabel = new HashMap<String, String>();
		m_dialogWait = new LoadingDialog(this);
		m_listData = new ArrayList<StructDeviceClassify>();
		m_smartDeviceAdapter = new AdapterSmartDeviceClassifyEx(this, m_listData, m_dapterCallBackListener);
		lvDevice.setAdapter(m_smartDeviceAdapter);

		LinearLayout layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);
		m_popupView = new PopupView(this, R.layout.layout_popup_listview);
		m_popupView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layoutPopup.addView(m_popupView);
		initPopupOperateView();

		// First load; the reply fills the list through m_handler's DevList branch.
		reqDeviceList();
	}

	private void initPopupOperateView()
	{
		// The popup rows are Edit, Delete and Cancel at positions 0, 1 and 2. The listener handles
		// only 0 and 1, so Cancel just dismisses.
		ListView popupListView = (ListView) m_popupView.getView().findViewById(R.id.lv_list);

		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", getString(R.string.all_edit));
		itemList.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", getString(R.string.all_del));
		itemList.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", getString(R.string.all_cancel));
		itemList.add(map2);

		SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text, new String[]{"name"}, new int[]{R.id.tv_name});
		popupListView.setAdapter(adapter);

		popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				switch (parent.getId())
				{
					case R.id.lv_list:
						// Dismissed before any branch, so every choice, Cancel included, closes
						// the popup and hides the mask.
						m_popupView.dismiss();

						if (m_s32SeletOperation == SELECT_OPERATE_DEVICE)
						{
							switch (position)
							{
								case 0:
								{
									// The row's device map holds the XML values as strings;
									// getS32Value turns them into the ints the edit screen
									// receives.
									StructDeviceClassify stDeviceClassify = m_listData.get(m_s32SelectDeviceIndex);
									String strName = XmlDevice.getStrValue((String) stDeviceClassify.getDevMap().get("Name"));
									int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));
									int s32AlarmType = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("AlarmType"));
									int s32AlarmTone = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("AlarmTone"));
									int s32UploadRd = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("UploadRd"));
									int s32RecordCh = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("RecordCh"));

									Intent intent = new Intent();
									intent.putExtra("Name", strName);
									intent.putExtra("DevNo", s32DevNo);
									intent.putExtra("AlarmType", s32AlarmType);
									intent.putExtra("AlarmTone", s32AlarmTone);
									intent.putExtra("UploadRd", s32UploadRd);
									intent.putExtra("RecordCh", s32RecordCh);
									intent.putExtra("IT_DEV_CH", m_s32DevChs);
									intent.putExtra("IT_DEV_ID", m_strDevId);
									// Fisheye hosts get a separate edit screen. Both screens use
									// request code 100, so a RESULT_OK return reloads the list in
									// onActivityResult.
									if (DeviceUtil.checkIsFishEye(m_s64DevType))
									{
										intent.setClass(MaPeripheralDevActivity.this, MaEditPeripheralDevInfoFishEyeActivity.class);
									}
									else
									{
										intent.setClass(MaPeripheralDevActivity.this, MaEditPeripheralDevInfoActivity.class);
									}
									MaPeripheralDevActivity.this.startActivityForResult(intent, 100);
								}
								break;

								case 1:
									showSureDialog(m_s32SelectDeviceIndex);
									break;
							}
						}
						break;

					default:
						break;
				}
			}
		});

		// Keeps the dimming mask visible exactly while the popup is shown.
		m_popupView.setOnStatusListener(new PopupView.onStatusListener()
		{
			@Override
			public void onShow()
			{
				m_viewMask.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDismiss()
			{
				m_viewMask.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Asks for confirmation before deleting the device at a row of m_listData. DevNo and name are
	 * read when the dialog is built, so confirming deletes that device even if m_listData is
	 * replaced while the dialog is open.
	 */
	public void showSureDialog(int position)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		StructDeviceClassify stDeviceClassify = m_listData.get(position);
		final int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));;
		final String strName = XmlDevice.getStrValue((String) stDeviceClassify.getDevMap().get("Name"));;
		builder.setMessage(getString(R.string.all_del) + " " + strName);

		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int s32WhichButton)
			{
				dialog.cancel();
				// The DelDev reply is handled in m_handler, which reloads the list only when the
				// reply reports success.
				m_hmEditLabel.put("DevNo", XmlDevice.setS32Value(s32DevNo));
				byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DelDev", m_hmEditLabel);
				NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);

				// m_handler dismisses this dialog when any XML reply arrives.
				m_dialogWait.show();
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int s32WhichButton)
			{
				dialog.cancel();
			}
		});

		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// The request code is not checked, so RESULT_OK from either the add screen or the edit
		// screen reloads the list.
		if (resultCode == RESULT_OK)
		{
			reqDeviceList();
		}
	}

	/**
	 * Turns the flat device list into header rows (type 0) and device rows (type 1), grouped by
	 * DevType. A device whose type has no group yet appends a header and then its row. Otherwise
	 * its row is inserted before the first row already in that group. Example: A(5), B(7), C(5)
	 * gives [H5, A] then [H5, A, H7, B] then [H5, C, A, H7, B]. A header reuses its first device's
	 * map and gets no device index.
	 */
	private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listAreaDev)
	{
		/*获取设备类型列表*/
		List<StructDeviceClassify> listTypeDevice = new ArrayList<StructDeviceClassify>();

		boolean bIsHas =	false;
		int s32Index = 0;
		for (int s32NumDev = 0; s32NumDev < listAreaDev.size(); s32NumDev++)
		{
			HashMap<String, Object> hmDevNo = listAreaDev.get(s32NumDev);
			bIsHas = false;
			s32Index = 0;
			// Both flags are reset above so a match from an earlier device cannot carry over.
			int s32DevType = XmlDevice.getS32Value((String) hmDevNo.get("DevType"));
			for (int i = 0; i < listTypeDevice.size(); i++)
			{
				StructDeviceClassify stDevCla = listTypeDevice.get(i);
				int s32DevTypeCla = XmlDevice.getS32Value((String) stDevCla.getDevMap().get("DevType"));
				// Header rows are skipped, so the match is the first device row of the same type,
				// and the new row goes right after that group's header.
				if (stDevCla.getType() != 0 && s32DevTypeCla == s32DevType)
				{
					bIsHas = true;
					s32Index = i;
					break;
				}
			}

			if (bIsHas == true)
			{
				StructDeviceClassify stDevCla = new StructDeviceClassify();
				stDevCla.setType(1);
				stDevCla.setDevMap(hmDevNo);
				// Stores the index into listAreaDev, the filtered list, not the position in the
				// returned list.
				stDevCla.setDeviceInfo(s32NumDev);
				listTypeDevice.add(s32Index, stDevCla);
			}
			else
			{
				StructDeviceClassify stDevCla = new StructDeviceClassify();
				stDevCla.setType(0);
				stDevCla.setDevMap(hmDevNo);
				listTypeDevice.add(stDevCla);

				stDevCla = new StructDeviceClassify();
				stDevCla.setType(1);
				stDevCla.setDevMap(hmDevNo);
				stDevCla.setDeviceInfo(s32NumDev);
				listTypeDevice.add(stDevCla);
			}
		}
		return listTypeDevice;
	}

	/**
	 * Opens the add screen with request code 100, so a successful add reloads the list.
	 */
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
				case R.id.iv_more:
					Intent intent = new Intent(MaPeripheralDevActivity.this, MaAddPeripheralDevActivity.class);
					intent.putExtra("IT_DEV_ID", m_strDevId);
					startActivityForResult(intent, 100);
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Sends a CtrlDev request: ctrl becomes OnOffStatus and index becomes Index. The reply only
	 * shows a result toast and does not reload the list.
	 */
	private void reqCtrlDev(int devNo, int index, int ctrl)
	{
		m_dialogWait.show();
		m_hmEditLabel.put("Index", XmlDevice.setS32Value(index));
		m_hmEditLabel.put("DevNo", XmlDevice.setS32Value(devNo));
		m_hmEditLabel.put("OnOffStatus", XmlDevice.setS32Value(ctrl));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", m_hmEditLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}


	/**
	 * m_handler answers this request's reply by asking for the device list.
	 */
	private void reqAreaList()
	{
		m_dialogWait.show();
		m_hmEditLabel.put("Offset", XmlDevice.setS32Value(0));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaList", m_hmEditLabel, new String[]{"Total", "Ln","Offset"});
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}

	/**
	 * Requests the device list from offset 0. Called from onCreate, onActivityResult, after a
	 * successful delete, and after an AreaList reply.
	 */
	private void reqDeviceList()
	{
		m_dialogWait.show();
		m_hmEditLabel.put("Offset", XmlDevice.setS32Value(0));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "DevList", m_hmEditLabel, new String[]{"Total", "Ln","Offset"});
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}

	/**
	 * Handles actions reported by the adapter for the row at position in m_listData. Codes 8, 9
	 * and 10 all send a control request, with arg1 as the on/off status and arg2 as the index.
	 * Code 1 opens the popup, and code 0 opens a detail screen.
	 */
	AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener()
	{
		@Override
		public void onListenerCallBack(int cmd, int position, int arg1, int arg2)
		{
			switch (cmd)
			{
				case 8:
				{
					StructDeviceClassify stDeviceClassify = m_listData.get(position);
					int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));;
					reqCtrlDev(s32DevNo, arg2, arg1);
				}
				break;

				case 9:
				{
					StructDeviceClassify stDeviceClassify = m_listData.get(position);
					int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));
					reqCtrlDev(s32DevNo, arg2, arg1);
				}
				break;

				case 10:
				{
					StructDeviceClassify stDeviceClassify = m_listData.get(position);
					int s32DevNo = XmlDevice.getS32Value((String) stDeviceClassify.getDevMap().get("DevNo"));;
					reqCtrlDev(s32DevNo, arg2, arg1);
				}
				break;

				case 1:
					// The selection is stored for the popup listener, which reads it after the
					// user chooses an item.
					m_popupView.show();
					m_s32SelectDeviceIndex = position;
					m_s32SeletOperation = SELECT_OPERATE_DEVICE;
					break;

				case 0:
				{
					Intent intent = null;
					StructDeviceClassify stDeviceClassify = m_listData.get(position);
					// Only DevType 21 opens a screen. Type 19 does nothing, and other types are
					// just logged.
					int s32Type = XmlDevice.getS32Value((String)stDeviceClassify.getDevMap().get("DevType"));
					switch (s32Type)
					{
						//设置单个可调光灯
						case 21:
						{
							intent = new Intent(MaPeripheralDevActivity.this, MaDevColorTempLedActivity.class);
							StructDeviceClassify devCla = m_listData.get(position);
							int s32DevNo = XmlDevice.getS32Value((String)devCla.getDevMap().get("DevNo"));
							String strDevName = XmlDevice.getStrValue((String)devCla.getDevMap().get("Name"));
							intent.putExtra("IT_DEV_ID", m_strDevId);
							intent.putExtra("DEVICE_NUMBER", s32DevNo);
							intent.putExtra("TITLE",strDevName);
						}
						break;

						case 19:
							break;

						default:
						{
							LogUtil.d("unknow s32Type="+s32Type);
						}
						break;
					}
					// The intent is still null for every type except 21, so nothing starts.
					if(null != intent)
					{
						startActivity(intent);
					}
				}
				break;

				default:
					LogUtil.e("m_dapterCallBackListener callback cmd = " + cmd);
					break;
			}
		}
	};


	/**
	 * Handles every network reply for this screen on the main thread. Each XML reply dismisses the
	 * wait dialog and clears m_hmEditLabel before the branch for its label runs.
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == NetManage.MSG_XML)
			{
				if (m_dialogWait.isShowing())
				{
					m_dialogWait.dismiss();
				}
				m_hmEditLabel.clear();
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The reply's label path ends with the command name that was sent, such as DevList
				// or DelDev, and that name picks the branch.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if("AreaList".equals(lastLabel))
				{
					reqDeviceList();
				}
				else if("DevList".equals(lastLabel))
				{
					// Returns the device records keyed by DevNo; a null result leaves the current
					// list on screen.
					HashMap<String,Object> hashMapData = XmlDevice.parseLnSnList(document, arrayLabels, "DevNo");
					if(null == hashMapData)
					{
						LogUtil.e("updataDeviceAdapterEx wrong");
					}
					else
					{
						List<HashMap<String, Object>> listAreaDev = new ArrayList<HashMap<String, Object>>();
						// The records come from a HashMap, so the order of devices within a type
						// group follows its iteration order, not the reply's order.
						Iterator<Map.Entry<String, Object>> iter = hashMapData.entrySet().iterator();
						while (iter.hasNext())
						{
							Map.Entry<String, Object> entry = iter.next();
							HashMap<String, Object> hmDev = (HashMap<String, Object>) entry.getValue();
							String strCtlType = XmlDevice.getStrResult((String)hmDev.get("CtlType"));
							/*不显示内部设备*/
							if(!TYPE_GPIO_10.equals(strCtlType))
							{
								listAreaDev.add(hmDev);
							}
						}

						// m_listData is replaced by a new list and handed to the adapter, so the
						// positions the adapter reports match the new rows.
						m_listData = classifyDeviceByTypeEx(listAreaDev);
						m_smartDeviceAdapter.notifyDataSetChanged(m_listData);
					}
				}
				else if("DelDev".equals(lastLabel))
				{
					// On failure only a toast is shown and the current list is kept.
					if (XmlDevice.parseReqIsSuccess(document) == true)
					{
						ToastUtil.showTips(R.string.all_ctrl_success);
						reqDeviceList();
					}
					else
					{
						ToastUtil.showTips(R.string.all_ctrl_fail);
					}
				}
				else if("CtrlDev".equals(lastLabel))
				{
					// A CtrlDev result only produces a toast; the row's state is not refreshed
					// from the device.
					XmlDevice.showXmlResultToastTips(document);
				}
				else
				{
					LogUtil.d("lastLabel is " + lastLabel);
				}
			}
			return false;
		}
	});
}

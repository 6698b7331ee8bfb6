/*
 * Shows up to eight smoke-switch slots for one device and lets a long press open either a control
 * dialog or a rename dialog for the matching row. onCreate picks the list request from the source
 * extra: sources 0 and 1 use the XML AreaDevList request, and any other source uses the structured
 * smoke-group request and sets m_bIsGSM. Replies arrive on m_handler, which fills m_listData.
 * showName maps each row whose CtlType is "10" onto the next slot in list order, and the
 * long-press handler reverses that same mapping, so both must keep counting only those rows. The
 * loading animation runs from each request until its reply reaches the handler.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.util.LogUtil;
import com.util.ToastUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 *  设置·烟感开关界面
 **/
public class SettingSmokeSwichActivity extends MaBaseActivity {
	
	/**
	 * Device id from the IT_DEV_ID extra; it goes into every XML request and is handed to
	 * NetManage before the structured request.
	 */
	private String m_strDevId;
	/**
	 * Rows of the last device list reply, keyed by labels such as CtlType, Name and DevNo; it is
	 * empty until the first reply and is replaced as a whole on each AreaDevList reply.
	 */
	private List<HashMap<String, Object>> m_listData;
	private ImageView m_ivLoading;// 正在载入中动画
	private AnimationDrawable m_loadAnim;
	/**
	 * Holds whichever edit dialog was opened last; the click listener dismisses it first on every
	 * click, and opening the rename dialog replaces the reference.
	 */
	private AlertDialog m_dialog;
	private EditText m_etEditName;// 修改名字对话框的EditText
	/**   控件相关   **/
	private LinearLayout m_llSwich0;
	private LinearLayout m_llSwich1;
	private LinearLayout m_llSwich2;
	private LinearLayout m_llSwich3;
	private LinearLayout m_llSwich4;
	private LinearLayout m_llSwich5;
	private LinearLayout m_llSwich6;
	private LinearLayout m_llSwich7;
	
	/**
	 * Name label inside each slot row; showName sets slot n's row and label together.
	 */
	private TextView m_tvSwich0;
	private TextView m_tvSwich1;
	private TextView m_tvSwich2;
	private TextView m_tvSwich3;
	private TextView m_tvSwich4;
	private TextView m_tvSwich5;
	private TextView m_tvSwich6;
	private TextView m_tvSwich7;
	
	/**
	 * Only rows with this CtlType are shown in slots and counted when a slot is mapped back to a
	 * row.
	 */
	private final String TYPE_GPIO_10 = "10";// IO控制类型
	/**
	 * Set only by reqAreaDevListStruct; when true, the rename action is hidden and control goes
	 * through reqCtrlSmoke instead of an XML CtrlDev request.
	 */
	private boolean m_bIsGSM = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_smoke_swich);
		setBackButton();
		setTitle(R.string.setting_smoke_switch);
		m_ivLoading = (ImageView) findViewById(R.id.iv_more);
		// Clears the foreground image so only the background shows; the background is then read
		// back as the AnimationDrawable that changeState starts and stops.
		m_ivLoading.setImageResource(android.R.color.transparent);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
		// 接收上一界面传递的参数
		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// A missing extra defaults to 0, which takes the XML path below.
		int s32DevSource = intent.getIntExtra("IT_DEV_SOURCE", 0);
		
		m_listData = new ArrayList<HashMap<String, Object>>();
		// ViewUtil returns each slot row with the shared long-click listener attached; that
		// listener uses the row id to work out the slot number.
		m_llSwich0 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_0, m_onLongClickListener);
		m_llSwich1 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_1, m_onLongClickListener);
		m_llSwich2 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_2, m_onLongClickListener);
		m_llSwich3 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_3, m_onLongClickListener);
		m_llSwich4 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_4, m_onLongClickListener);
		m_llSwich5 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_5, m_onLongClickListener);
		m_llSwich6 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_6, m_onLongClickListener);
		m_llSwich7 = (LinearLayout) ViewUtil.setViewLongListener(this, R.id.ll_swich_7, m_onLongClickListener);
		
		m_tvSwich0 = (TextView) findViewById(R.id.tv_swich_0);
		m_tvSwich1 = (TextView) findViewById(R.id.tv_swich_1);
		m_tvSwich2 = (TextView) findViewById(R.id.tv_swich_2);
		m_tvSwich3 = (TextView) findViewById(R.id.tv_swich_3);
		m_tvSwich4 = (TextView) findViewById(R.id.tv_swich_4);
		m_tvSwich5 = (TextView) findViewById(R.id.tv_swich_5);
		m_tvSwich6 = (TextView) findViewById(R.id.tv_swich_6);
		m_tvSwich7 = (TextView) findViewById(R.id.tv_swich_7);
		// 设备来源为0或1时请求XML协议
		if ((0 == s32DevSource)
				|| (1 == s32DevSource)) {
			reqAreaDevListXml();
		} else {
			reqAreaDevListStruct();
		}
	}
	
	/**
	 *  请求分区设备列表（不查找类型）
	 **/
	private void reqAreaDevListXml() {
		// Starts the loading animation; the handler stops it when the reply arrives.
		changeState(1);
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		// Asks for area 1 only, and passes the labels AreaNo, Total, Offset and Ln to XmlDevice
		// with the request; the handler later reads the reply's Ln entry as the row list.
		editMapLabel.put("AreaNo", XmlDevice.setS32Value(1));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "AreaDevList",
				editMapLabel, new String[]{"AreaNo", "Total", "Offset", "Ln"});
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 *  请求烟感开关设备组
	 **/
	private void reqAreaDevListStruct() {
		// Set before the request so later dialogs and the control request take the structured
		// path.
		m_bIsGSM = true;
		changeState(1);
		// The device id is set on the NetManage singleton before the group request is sent.
		NetManage.getSingleton().setDeviceInfo(m_strDevId);
		NetManage.getSingleton().reqGetSmokeDevGroup(m_handler);
	}
	
	/**
	 * 长点击监听
	 **/
	View.OnLongClickListener m_onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			HashMap<String, Object> hm = null;
			// -1 marks a view that is not one of the eight slot rows, and then nothing is opened.
			int s32Index = -1;
			switch (v.getId()) {
			case R.id.ll_swich_0:
				s32Index = 0;
				break;
				
			case R.id.ll_swich_1:
				s32Index = 1;
				break;
				
			case R.id.ll_swich_2:
				s32Index = 2;
				break;
				
			case R.id.ll_swich_3:
				s32Index = 3;
				break;
				
			case R.id.ll_swich_4:
				s32Index = 4;
				break;
				
			case R.id.ll_swich_5:
				s32Index = 5;
				break;
				
			case R.id.ll_swich_6:
				s32Index = 6;
				break;
				
			case R.id.ll_swich_7:
				s32Index = 7;
				break;
				
			default:
				break;
			}
			if (s32Index != -1) {
				// No list has arrived yet, so there is no row to map the slot to.
				if (0 == m_listData.size()) {
					return false;
				}
				// Slots show the smoke rows only, in list order.
				for (HashMap<String, Object> hmRow : m_listData) {
					// Because of the short-circuit, the post-decrement runs only for type 10 rows,
					// so s32Index counts down across smoke rows and reaches zero exactly at the
					// slot's row, matching showName. Example: for rows of types 10, 5, 10 and slot
					// 1, the first row compares 0 with 1 and leaves 0, the type 5 row is skipped,
					// and the third row compares 0 with 0 and is chosen; after that the counter is
					// negative and nothing else matches.
					if (TYPE_GPIO_10.equals(hmRow.get("CtlType")) && 0 == s32Index--) {
						hm = hmRow;
					}
				}
				if (hm != null) {
					editDeviceDialog(hm);
				}
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
	
	/**
	 *  设备长按弹出的对话框
	 **/
	protected void editDeviceDialog(HashMap<String, Object> hmData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_sw_device_edit, null);
		TextView tvCtrlDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_ctrl_dev, m_onClickListener);
		TextView tvEditDev = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_dev, m_onClickListener);
		// GSM的不能修改名称
		if (m_bIsGSM) {
			tvEditDev.setVisibility(View.GONE);
		}
		// Both actions carry the chosen row as their tag, and the click listener reads it back to
		// get DevNo.
		tvCtrlDev.setTag(hmData);
		tvEditDev.setTag(hmData);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
		m_dialog = builder.create();
		// Zero spacing on all sides lets the inflated layout fill the dialog.
		m_dialog.setView(view, 0, 0, 0, 0);
		m_dialog.show();
	}
	
	/**
	 *  修改设备名称对话框
	 **/
	protected void editNameDialog(HashMap<String, String> hmData) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.dialog_device_edit_name, null);
		TextView tvSureEditName = (TextView) ViewUtil.setViewListener(view, R.id.tv_sure, m_onClickListener);
		m_etEditName = (EditText) view.findViewById(R.id.et_edit_name);
		// The row travels with the confirm button so that its DevNo is sent with the new name.
		tvSureEditName.setTag(hmData);
		ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
		m_dialog = builder.create();
		m_dialog.setView(view, 0, 0, 0, 0);
		m_dialog.show();
	}
	
	/**
	 *  点击监听
	 **/
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Closes the dialog that owns the clicked view before any follow-up dialog opens;
			// cancel buttons do nothing more and fall to the default branch.
			m_dialog.dismiss();
			switch (view.getId()) {
			case R.id.tv_ctrl_dev:// 控制
				HashMap<String, String> hmData = (HashMap<String, String>) view.getTag();
				// DevNo from the row is converted to an int and used as the device number in the
				// control request.
				ctrlDialog(XmlDevice.changeStrToS32(hmData.get("DevNo")));
				break;
				
			case R.id.tv_edit_dev:// 编辑
				hmData = (HashMap<String, String>) view.getTag();
				editNameDialog(hmData);
				break;
				
			case R.id.tv_sure:
				String strName = m_etEditName.getText().toString();
				int s32NameLen = 0;
				try {
					// Length is counted in UTF-8 bytes, not characters: 16 ASCII letters pass, but
					// six characters of 3 bytes each give 18 and are rejected.
					s32NameLen = strName.getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (s32NameLen > 16) {
					String strTmp = getString(R.string.setting_edit_input_length_tips);
					// The rename dialog was already dismissed above, so after this tip the user
					// starts again from the long press.
					ToastUtil.showTips(String.format(strTmp, 16));
					return;
				}
				hmData = (HashMap<String, String>) view.getTag();
				// Sends the rename; the EditDev reply triggers a fresh list request so the slot
				// labels update.
				reqEditDevName(XmlDevice.changeStrToS32(hmData.get("DevNo")), strName);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 点击打开弹出的对话框
	 **/
	private void ctrlDialog(final int s32Index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.setting_smoke_switch_open_sure);
		builder.setTitle(R.string.all_tips);
		builder.setPositiveButton(R.string.all_sure, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int s32Which) {
				// Only the confirm button sends the open command for this device number.
				reqCtrlSmokeSwich(s32Index);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int s32Which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 *  修改设备名称
	 **/
	@SuppressWarnings("rawtypes")
	private void reqEditDevName(int s32Index, String strDevName) {
		changeState(1);
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("DevNo", XmlDevice.setS32Value(s32Index));
		editMapLabel.put("Name", XmlDevice.setStrValue(strDevName));
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "EditDev",
				editMapLabel, null);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}
	
	/**
	 *  控制烟感开关
	 **/
	private void reqCtrlSmokeSwich(int s32Index) {
		changeState(1);
		if (m_bIsGSM) {
			// The structured path sends the device number with value 1, the same open state that
			// the XML branch sends as OnOffStatus.
			NetManage.getSingleton().reqCtrlSmoke(m_handler, s32Index, 1);
		} else {
			HashMap<String, String> editMapLabel = new HashMap<String, String>();
			editMapLabel.put("DevNo", XmlDevice.setS32Value(s32Index));
			editMapLabel.put("OnOffStatus", XmlDevice.setS32Value(1));// 1-打开
			byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev",
					editMapLabel, null);
			// The reply comes back as an XML message whose last label is CtrlDev, and that shows
			// the result tip.
			NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
		}
	}
	
	/**
	 *  获取数据线程处理
	 **/
	private Handler m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message message) {
			int s32Cmd = message.what;
			// XML请求
			if (s32Cmd == NetManage.MSG_XML) {
				StructDocument stDocument = (StructDocument) message.obj;
				Document document = stDocument.getDocument();
				String arrayLabels[] = stDocument.getArrayLabels();
				// The last label of the request path tells which request this reply answers.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				// The animation stops for every XML reply before the label is checked, including
				// labels not handled below.
				changeState(0);
				
				if ("CtrlDev".equals(lastLabel)) {
					XmlDevice.showXmlResultToastTips(document);
				} else if ("AreaDevList".equals(lastLabel)) {
					m_listData.clear();
					HashMap<String, Object> hm = XmlDevice.parseLnListNoType(document, arrayLabels);
					// The parsed Ln list replaces m_listData, so a long press uses the same rows
					// that showName has just displayed.
					m_listData = (List<HashMap<String, Object>>) hm.get("Ln");
					showName();
				} else if ("EditDev".equals(lastLabel)) {
					XmlDevice.showXmlResultToastTips(document);
					// Reloads the list after a rename so the new name appears in its slot.
					reqAreaDevListXml();
				} else {
					LogUtil.d("lastLabel=" + lastLabel);
				}
			}
			// 如果msg为smoke控制回调
			else if (NetManage.MSG_SMOKE_CTRL == s32Cmd) {
				changeState(0);
				// arg1 of 0 means success; any other value is shown as failure.
				if (message.arg1 == 0) {/** 请求成功 **/
					ToastUtil.showTips(R.string.all_ctrl_success);
				} else {
					ToastUtil.showTips(R.string.all_ctrl_fail);
				}
			} else {
				LogUtil.d("message.what=" + s32Cmd);
			}
			// Returning false lets the Handler also run its own handleMessage.
			return false;
		}
	});
	
	/**
	 *  0-隐藏动画，1-播放动画
	 **/
	private void changeState(int s32State) {
		// Values other than 0 and 1 are ignored.
		switch (s32State) {
		case 0:
			m_loadAnim.stop();
			m_ivLoading.setVisibility(View.INVISIBLE);
			break;
			
		case 1:
			m_ivLoading.setVisibility(View.VISIBLE);
			m_loadAnim.start();
			break;

		default:
			break;
		}
	}
	
	/**
	 *  显示名称
	 **/
	@SuppressWarnings("rawtypes")
	protected void showName() {
		// Counts only type 10 rows, so slot numbers follow the order of smoke rows in the list;
		// rows past the eighth fall to default and are not shown.
		int s32Index = 0;
		for (HashMap<String, Object> hm : m_listData) {
			String strCtlType = (String) hm.get("CtlType");
			// 烟感开关
			if (TYPE_GPIO_10.equals(strCtlType)) {
				String strName = (String) hm.get("Name");
				switch (s32Index) {

				case 0:
					m_llSwich0.setVisibility(View.VISIBLE);
					m_tvSwich0.setText(strName);
					break;
					
				case 1:
					m_llSwich1.setVisibility(View.VISIBLE);
					m_tvSwich1.setText(strName);
					break;
					
				case 2:
					m_llSwich2.setVisibility(View.VISIBLE);
					m_tvSwich2.setText(strName);
					break;
					
				case 3:
					m_llSwich3.setVisibility(View.VISIBLE);
					m_tvSwich3.setText(strName);
					break;
					
				case 4:
					m_llSwich4.setVisibility(View.VISIBLE);
					m_tvSwich4.setText(strName);
					break;
					
				case 5:
					m_llSwich5.setVisibility(View.VISIBLE);
					m_tvSwich5.setText(strName);
					break;
					
				case 6:
					m_llSwich6.setVisibility(View.VISIBLE);
					m_tvSwich6.setText(strName);
					break;
					
				case 7:
					m_llSwich7.setVisibility(View.VISIBLE);
					m_tvSwich7.setText(strName);
					break;

				default:
					break;
				}
				s32Index++;
			}
		}
	}
	
}

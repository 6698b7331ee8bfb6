/*
 * Controls a dimmable, colour-temperature LED identified by the device ID and number in the
 * intent. On create it requests the device's action list, and the reply fills the command numbers
 * for on, off, level and colour temperature; these stay 0 until it arrives. The open and close
 * buttons send an on/off CtrlDev request with a wait dialog. The seek bar and colour view send
 * level or colour-temperature requests through ctrlLedValue, which lets at most one through per 50
 * ms; the final seek bar value is always sent on release. All requests reuse one label map, and
 * all replies return to m_handler.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;

import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDeviceAction;
import com.struct.StructDocument;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.util.XmlDevice;
import com.view.ColorWarmView;
import com.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaDevColorTempLedActivity extends MaBaseActivity {
	/**
	 * These two values select whether ctrlLedValue calls ctrlLedBright or ctrlLedTemp.
	 */
	private final int CTRL_TYPE_BRIGHT = 0;// 灯光、色温的控制类型
	private final int CTRL_TYPE_COLOR_WARM = 1;

	private ColorWarmView m_colorPickerView;// 色温
	private SeekBar m_sbLight;// 亮度

	private String m_strDevId;// 设备ID
	private int m_s32DevNo;// 设备号

	private LoadingDialog m_dialogWait;// 操作等待条
	/**
	 * Each request builder clears this shared map first, so keys from one request, such as
	 * MoveToLevel, are not carried into the next.
	 */
	private HashMap<String, String> m_editMapLabel;// 保存要请求的Map（便于复用重置）
	private String[] m_strArrayGetDevActLabel;// 获取设备支持的动作参数
	/**
	 * Filled only from the GetDevActList reply; controls used before it arrives send command 0.
	 */
	private int m_s32cmdOpen, m_s32cmdClose, m_s32cmdBright, m_s32cmdTempColor;// 开、关、亮度、色温命令
	private int m_s32BrightPercent;// 亮度（百分比）
	private int m_s32ColorWarmPercent;// 色温（百分比）
	/**
	 * Set to true by ctrlLedValue when a request is sent and reset to false by a timer thread 50
	 * ms later; while it is true, further slider or colour changes are dropped.
	 */
	private boolean m_bIsSetting;// 当前是否在请求控制（请求频率控制）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_color_temp_led);

		setBackButton();

		m_editMapLabel = new HashMap<String, String>();

		m_sbLight = (SeekBar) findViewById(R.id.sb_light);
		m_sbLight.setProgress(0);
		m_sbLight.setOnSeekBarChangeListener(m_onSeekBarChangeListener);

		m_colorPickerView = (ColorWarmView) findViewById(R.id.colorWarmView);

		// Sets the colour view's starting colour before the listener is attached.
		m_colorPickerView.setColor(0xff4488cc);
		m_colorPickerView.setListener(new ColorWarmView.OnColorSelectedListener() {
			@Override
			public void colorSelected(Integer percent) {
				// The percent is stored before ctrlLedValue so that the request built in
				// ctrlLedTemp sends it.
				m_s32ColorWarmPercent = percent;
				ctrlLedValue(CTRL_TYPE_COLOR_WARM);
			}
		});
		ButtonUtil.setButtonListenerEx(this, R.id.btn_open, m_onClickListener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_close, m_onClickListener);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		// A missing DEVICE_NUMBER extra yields -1 and closes the screen; finish only schedules
		// closing, so the rest of onCreate still runs.
		m_s32DevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		if (m_s32DevNo == -1) {
			finish();
		}
		setTitle(intent.getStringExtra("TITLE"));
		m_strArrayGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);

		m_dialogWait = new LoadingDialog(this);
		getActions();
	}

	/**
	 * 获取设备支持的动作(开、关、亮度、温度等)
	 */
	private void getActions() {
		m_editMapLabel.clear();
		m_editMapLabel.put("DevNo", "S32,0,255|" + m_s32DevNo);
		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "GetDevActList", m_editMapLabel, m_strArrayGetDevActLabel);
		// The reply is routed to m_handler, where the GetDevActList branch fills the command
		// fields.
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_open:
				// Uses the on and off commands learned from the action list.
				reqCtrlDev(m_s32cmdOpen);
				break;
			case R.id.btn_close:
				reqCtrlDev(m_s32cmdClose);
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener m_onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The last value of a drag is sent even when the 50 ms limit held it back.
			ctrlLedBright(m_s32cmdBright);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			m_s32BrightPercent = progress;
			// Each progress change goes through the 50 ms limit, so changes that arrive inside a
			// window are dropped.
			ctrlLedValue(CTRL_TYPE_BRIGHT);
		}
	};

	/**
	 * led灯控制(加入50ms频率延迟以限制控制发送频率)
	 */
	private void ctrlLedValue(final int ctrlType) {
		// Example: progress 10 at 0 ms is sent, 20 at 20 ms is dropped because the flag is still
		// set, and 30 at 60 ms is sent. Each accepted call starts a new daemon Timer that only
		// clears the flag.
		if (m_bIsSetting == false) {
			new Timer(true).schedule(new TimerTask() {
				@Override
				public void run() {
					m_bIsSetting = false;
				}
			}, 50);
			m_bIsSetting = true;
			if (ctrlType == CTRL_TYPE_COLOR_WARM) {// 设置色温
				ctrlLedTemp(m_s32cmdTempColor);
			} else if (ctrlType == CTRL_TYPE_BRIGHT) {// 设置亮度
				ctrlLedBright(m_s32cmdBright);
			}
		}
	}

	/**
	 * led灯设置色温
	 * 
	 * @param s32Ctrl
	 *            如m_s32cmdTempColor
	 */
	private void ctrlLedTemp(int s32Ctrl) {
		m_editMapLabel.clear();
		// Index is always 0, and DevNo is the number from the intent.
		m_editMapLabel.put("Index", "S32,0,255|" + 0);
		m_editMapLabel.put("DevNo", "S32,0,255|" + m_s32DevNo);
		// OnOffStatus carries the command number passed in, here the colour-temperature command.
		m_editMapLabel.put("OnOffStatus", "S32,0,255|" + s32Ctrl);
		// The percent is sent within the 0 to 100 bound written in the prefix.
		m_editMapLabel.put("MoveToColorTemp", "S32,0,100|" + m_s32ColorWarmPercent);

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", m_editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);// 0xA106
	}

	/**
	 * led灯设置亮度
	 * 
	 * @param s32Ctrl
	 *            如m_s32cmdBright
	 */
	private void ctrlLedBright(int s32Ctrl) {
		m_editMapLabel.clear();
		m_editMapLabel.put("Index", "S32,0,255|" + 0);
		m_editMapLabel.put("DevNo", "S32,0,255|" + m_s32DevNo);
		m_editMapLabel.put("OnOffStatus", "S32,0,255|" + s32Ctrl);
		// Same request shape as ctrlLedTemp, but the level percent is sent under MoveToLevel.
		m_editMapLabel.put("MoveToLevel", "S32,0,100|" + m_s32BrightPercent);

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", m_editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);// 0xA106
	}

	/**
	 * 控制led灯开关
	 * 
	 * @param s32Ctrl
	 *            如m_s32cmdOpen、m_s32cmdClose
	 */
	private void reqCtrlDev(int s32Ctrl) {
		// Only on/off requests show the wait dialog; the handler dismisses it when the reply
		// arrives.
		m_dialogWait.show();
		m_editMapLabel.clear();
		m_editMapLabel.put("Index", "S32,0,255|" + 0);
		m_editMapLabel.put("DevNo", "S32,0,255|" + m_s32DevNo);
		m_editMapLabel.put("OnOffStatus", "S32,0,255|" + s32Ctrl);

		byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Home", "CtrlDev", m_editMapLabel);
		NetManage.getSingleton().reqTap(m_handler, bytesXml, 41222);// 0xA106
	}

	/**
	 * 处理消息
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == NetManage.MSG_XML) {
				// Any XML reply closes the dialog, including the action list and slider replies.
				if (m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label shows which request the document answers.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("GetDevActList".equals(lastLabel)) {
					if (XmlDevice.parseReqIsSuccess(document)) {
						StructDeviceAction stDevAction = XmlDevice.parseDeviceInfoList(document, "GetDevActList");
						List<StructDeviceAction.DeviceAction> actionList = stDevAction.getActionList();
						// Actions are matched by name; unknown or null names are skipped, and a
						// name that appears twice keeps its later command.
						for (int i = 0; i < actionList.size(); i++) {
							StructDeviceAction.DeviceAction devAction = actionList.get(i);
							if (devAction.getActionName() != null && devAction.getActionName().equals("DevOn")) {
								m_s32cmdOpen = devAction.getActionCmd();
							} else if (devAction.getActionName() != null && devAction.getActionName().equals("DevOff")) {
								m_s32cmdClose = devAction.getActionCmd();
							} else if (devAction.getActionName() != null && devAction.getActionName().equals("MoveToLevel")) {
								m_s32cmdBright = devAction.getActionCmd();
							} else if (devAction.getActionName() != null && devAction.getActionName().equals("MoveToColorTemp")) {
								m_s32cmdTempColor = devAction.getActionCmd();
							}
						}
					} else {
						LogUtil.d("refresh data fail");
					}
				} else if ("CtrlDev".equals(lastLabel)) {
					// A result tip is shown for every CtrlDev reply, including each slider request
					// that was sent.
					XmlDevice.showXmlResultToastTips(document);
				}
			}
		};
	};
}

/*
 * Shows and changes several settings of the connected BLE wristband: time format, dominant hand,
 * sedentary reminder, wrist-raise screen wake, plus a find-device button. On resume the screen
 * reads the device's current values one at a time: each query's reply updates the UI, then posts a
 * message to m_handler, which issues the next query (sedentary reminder, dominant hand, quick
 * view, time format). A query is only sent after the previous reply, so a missing reply stops the
 * rest of the chain. Time format and hand are chosen from a bottom dialog whose two rows are read
 * through s32OperateTag; the two switches flip local state and send the new value at once.
 */
package com.activity.defense;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.callback.CRPDeviceDominantHandCallback;
import com.crrepa.ble.conn.callback.CRPDeviceQuickViewCallback;
import com.crrepa.ble.conn.callback.CRPDeviceSedentaryReminderCallback;
import com.crrepa.ble.conn.callback.CRPDeviceTimeSystemCallback;
import com.util.LogUtil;
import com.util.ViewUtil;

public class MaOtherSettingsActivity extends MaBaseActivity {
	/**
	 * TIME_FORMAT and LEFT_HAND_SWITCH are dialog tags stored in s32OperateTag; the CMD_ values
	 * are message codes for the query chain in m_handler, so the two groups never meet.
	 */
	private final int TIME_FORMAT			= 1;
	private final int LEFT_HAND_SWITCH		= 2;
	private final int CMD_SEDENTARY_REMINDER 	= 3;
	private final int CMD_DOMINANT_HAND 	= 4;
	private final int CMD_QUICK_VIEW 		= 5;
	
	private Dialog     m_dialog;			/*************底部点击弹出选择栏****/
	private CRPBleConnection m_BleConnection;
	/**
	 * Set by showOperateDialog and read when a dialog row is tapped to decide which setting that
	 * row changes.
	 */
	private int 	   s32OperateTag;		/*************用户点击功能选择标记***/
	private TextView   m_tvOne;				/*************选择框*****************/
	private TextView   m_tvTwo;		
	private TextView   m_tvCancel;
	private View 	   m_inflate;			/*************底部选择栏*************/
	/**
	 * Filled from the device reply in onResume and flipped locally on each tap, so the next tap
	 * sends the opposite of the last known value.
	 */
	private boolean    m_IsSedentary;		/*************久坐提醒的开关状态*****/
	private boolean    m_IsQuickView;		/*************亮屏时间的开关状态*****/
	private ImageView  m_ivSedentaryRemind;	/*************久坐提醒开关按钮*******/
	private ImageView  m_ivPalmingBrightScreen;
	private TextView   m_tvTimeFormat;		/*************时间格式界面***********/
	private TextView   m_tvLeftHandSwitch;	/*************左右手切换界面*********/
	private boolean    m_isSendState = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_other_settings);
		/***************界面标题************************/
		setTitle(R.string.live_health_other_settings);
		setBackButton();
		/***************界面初始化**********************/
		initView();
		/**************获取ble对象**********************/
		m_BleConnection = MaApplication.getCRPBleConnection();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/**********查询久坐提醒*****************/
		final CRPDeviceSedentaryReminderCallback SedentaryReminderCallback = new CRPDeviceSedentaryReminderCallback() {
			@Override
			public void onSedentaryReminder(final boolean IsSedentary) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The state is stored before the next step is posted, so a tap during the
						// rest of the chain already toggles from the device's value.
						m_IsSedentary = IsSedentary;
						if (IsSedentary) {
							m_ivSedentaryRemind.setBackground(getResources().getDrawable(R.drawable.switch_on));
						} else {
							m_ivSedentaryRemind.setBackground(getResources().getDrawable(R.drawable.switch_off));
						}
						// Posting to the handler rather than querying inline lets this Runnable
						// finish before the next BLE query is issued.
						Message msg = new Message();
						msg.what = CMD_SEDENTARY_REMINDER;
						m_handler.sendMessage(msg);
					}
				});
			}
		};
		m_BleConnection.querySedentaryReminder(SedentaryReminderCallback);
	}
	
	/**
	 * 界面初始化
	 */
	private void initView() {
		/********************主界面******************/
		ViewUtil.setViewListener(this, R.id.rl_find_hand_ring,m_OnClickListener);
		ViewUtil.setViewListener(this, R.id.rl_time_format,m_OnClickListener);
		m_tvTimeFormat = (TextView)findViewById(R.id.tv_time_format);
		m_tvLeftHandSwitch = (TextView)findViewById(R.id.tv_left_hand_switch);
		ViewUtil.setViewListener(this, R.id.rl_left_hand_switch,m_OnClickListener);
		// setViewListener's return value is cast to ImageView here, so these two ids must be image
		// views in the layout.
		m_ivSedentaryRemind = (ImageView)ViewUtil.setViewListener(this, R.id.iv_sedentary_remind,m_OnClickListener);
		m_ivPalmingBrightScreen = (ImageView)ViewUtil.setViewListener(this, R.id.iv_palming_bright_screen,m_OnClickListener);
	}
	
	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// First dialog row: 12-hour format or left hand, both sent to the device as 0.
				case R.id.tv_one: /**************选中第一个条目********************/
					m_dialog.dismiss();
					if (s32OperateTag == TIME_FORMAT) {
						m_tvTimeFormat.setText(getResources().getString(R.string.live_health_12_hours));
						// 0 selects the 12-hour clock; the time-format reply is read with the same
						// mapping.
						byte arg0 = 0;
						m_BleConnection.sendTimeSystem(arg0);
					} else if (s32OperateTag == LEFT_HAND_SWITCH){
						m_tvLeftHandSwitch.setText(getResources().getString(R.string.live_health_left_hand));
						byte arg0 = 0;
						m_BleConnection.sendDominantHand(arg0);
					}
					break;
				// Second dialog row: 24-hour format or right hand, both sent as 1.
				case R.id.tv_two:/****************选中第二个条目*******************/
					m_dialog.dismiss();
					if (s32OperateTag == TIME_FORMAT) {
						m_tvTimeFormat.setText(getResources().getString(R.string.live_health_24_hours));
						byte arg0 = 1;
						m_BleConnection.sendTimeSystem(arg0);
					} else if (s32OperateTag == LEFT_HAND_SWITCH){
						m_tvLeftHandSwitch.setText(getResources().getString(R.string.live_health_right_hand));
						byte arg0 = 1;
						m_BleConnection.sendDominantHand(arg0);
					}
					break;
				case R.id.tv_cancel: /********取消and设置界面**************************/
					m_dialog.dismiss();
					break;
				case R.id.rl_time_format:
					showOperateDialog(TIME_FORMAT);
					break;
				case R.id.rl_left_hand_switch:
					showOperateDialog(LEFT_HAND_SWITCH);
					break;
				case R.id.rl_find_hand_ring:
					m_BleConnection.findDevice();
					break;
				case R.id.iv_sedentary_remind:
					// The icon and stored flag change before the command is sent, without waiting
					// for the device to confirm.
					if (m_IsSedentary == false) {
						m_IsSedentary = true;
						m_ivSedentaryRemind.setBackground(getResources().getDrawable(R.drawable.switch_on));
						m_BleConnection.sendSedentaryReminder(true);
					} else {
						m_IsSedentary = false;
						m_ivSedentaryRemind.setBackground(getResources().getDrawable(R.drawable.switch_off));
						m_BleConnection.sendSedentaryReminder(false);
					}
					break;
				case R.id.iv_palming_bright_screen:
					if (m_IsQuickView == false) {
						m_IsQuickView = true;
						m_ivPalmingBrightScreen.setBackground(getResources().getDrawable(R.drawable.switch_on));
						m_BleConnection.sendQuickView(true);
					} else {
						m_IsQuickView = false;
						m_ivPalmingBrightScreen.setBackground(getResources().getDrawable(R.drawable.switch_off));
						m_BleConnection.sendQuickView(false);
					}
					break;
				
				default:
					break;
			}
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there;
	 * each case sends one query whose reply posts the next case's code.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CMD_SEDENTARY_REMINDER:
					/**********查询左右手的切换*****************************/
					final CRPDeviceDominantHandCallback dominantHandCallback = new CRPDeviceDominantHandCallback() {
						@Override
						public void onDominantHand(final int s32Hand) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Hand values other than 0 or 1 leave the label as it was.
									if (s32Hand == 0) {
										m_tvLeftHandSwitch.setText(getResources().getString(R.string.live_health_left_hand));
									} else if (s32Hand == 1) {
										m_tvLeftHandSwitch.setText(getResources().getString(R.string.live_health_right_hand));
									}
									
									// Posted for every hand value, so an unexpected value does not
									// stop the chain.
									Message msg = new Message();
									msg.what = CMD_DOMINANT_HAND;
									m_handler.sendMessage(msg);
								}
							});
						}
					};
					m_BleConnection.queryDominantHand(dominantHandCallback);
					break;
				case CMD_DOMINANT_HAND:
					/**********查询亮屏时间的设置*******************************/
					final CRPDeviceQuickViewCallback quickViewCallback = new CRPDeviceQuickViewCallback() {
						@Override
						public void onQuickView(final boolean isQuickView) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Logs the raw quick-view value before it updates the switch.
									LogUtil.e("isQuickView:"+isQuickView);
									m_IsQuickView = isQuickView;
									if (isQuickView) {
										m_ivPalmingBrightScreen.setBackground(getResources().getDrawable(R.drawable.switch_on));
									} else {
										m_ivPalmingBrightScreen.setBackground(getResources().getDrawable(R.drawable.switch_off));
									}
									Message msg = new Message();
									msg.what = CMD_QUICK_VIEW;
									m_handler.sendMessage(msg);
								}
							});
						}
					};
					m_BleConnection.queryQuickView(quickViewCallback);
					break;
				case CMD_QUICK_VIEW:
					/**********查询当前设备的时间格式*****************************/
					final CRPDeviceTimeSystemCallback timeSystemCallback = new CRPDeviceTimeSystemCallback() {
						@Override
						public void onTimeSystem(final int s32Time) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Any value other than 0, not only 1, is shown as the 24-hour
									// format.
									if (s32Time == 0) {
										m_tvTimeFormat.setText(getResources().getString(R.string.live_health_12_hours));
									} else {
										m_tvTimeFormat.setText(getResources().getString(R.string.live_health_24_hours));
									}
								}
							});
						}
					};
					// Last step of the chain; its reply posts nothing further.
					m_BleConnection.queryTimeSystem(timeSystemCallback);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Builds a new dialog and layout on every call; the tag saved here tells the click listener
	 * what the tapped row means.
	 */
	public void showOperateDialog(int s32Tag) {
		s32OperateTag = s32Tag;
        m_dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        m_inflate = LayoutInflater.from(this).inflate(R.layout.dialog_bottom, null);
        m_tvOne = (TextView)m_inflate.findViewById(R.id.tv_one);
        m_tvTwo = (TextView)m_inflate.findViewById(R.id.tv_two);
        m_tvCancel = (TextView)m_inflate.findViewById(R.id.tv_cancel);
        // For any tag other than these two, the rows keep the text from the layout.
        if (s32Tag == TIME_FORMAT) {
        	m_tvOne.setText(getResources().getString(R.string.live_health_12_hours));
            m_tvTwo.setText(getResources().getString(R.string.live_health_24_hours));
        } else if (s32Tag == LEFT_HAND_SWITCH) {
        	m_tvOne.setText(getResources().getString(R.string.live_health_left_hand));
            m_tvTwo.setText(getResources().getString(R.string.live_health_right_hand));
        }
        m_tvOne.setOnClickListener(m_OnClickListener);
        m_tvTwo.setOnClickListener(m_OnClickListener);
        m_tvCancel.setOnClickListener(m_OnClickListener);
        m_dialog.setContentView(m_inflate);
        Window dialogWindow = m_dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With the window's gravity set to bottom, y is counted up from the bottom edge, so the
        // sheet sits 40 pixels above it.
        lp.y = 40; // 新位置Y坐标
        dialogWindow.setAttributes(lp);
        m_dialog.show();
	}
}

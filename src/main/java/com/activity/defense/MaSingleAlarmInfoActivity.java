/*
 * Shows one alarm's details and plays its recorded alarm video in a RealView, with buttons that
 * toggle playback and audio. The video view exists only while the screen is on and the activity is
 * between onResume and onStop: those callbacks and the screen on/off receiver create or destroy
 * it, and m_bIsDestroyVideo tracks whether it currently exists. A wake lock is held over the same
 * span. In landscape the title bar and alarm info panel are hidden and the window goes fullscreen.
 * A handler turns a GetDevRdDateTimeInfo XML reply into replay timeline entries.
 */
package com.activity.defense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendevel.R;
import com.seldeto.manage.NetManage;
import com.struct.StructDocument;
import com.struct.StructNetInfo;
import com.struct.StructReplayTimeLine;
import com.util.AlarmUtil;
import com.util.SharedPreferencesUtil;
import com.util.ViewUtil;
import com.util.XmlDevice;
import com.view.LoadingDialog;
import com.view.RealView;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MaSingleAlarmInfoActivity extends MaBaseFragmentActivity{

	private RealView m_realView;
	private LinearLayout m_layoutVideo;
	private LinearLayout m_layoutAlarmInfos;
	private ImageView m_ivVideo;
	private ImageView m_ivAudio;
	private LinearLayout m_titleBar;

	private LoadingDialog m_dialogWait;

	/**
	 * Passed as the last argument of RealView.setOnClick; nothing in this class assigns it, so
	 * that argument is 0.
	 */
	private int m_s32Ch;
	private HashMap<String, Object> m_hmData;
	private String m_strAlarmId;
	private StructReplayTimeLine m_stReplayTimeLine;

	/**
	 * True whenever no RealView exists. createVideoView clears it and destroyVideoView sets it, so
	 * each teardown path checks it first and never destroys twice.
	 */
	private boolean m_bIsDestroyVideo;
	private boolean m_bIsVisible; // From onResume to onStop.
	private ReceiveBroadCast m_receiveBroadCast;

	private PowerManager.WakeLock m_wakeLock;
	/**
	 * Handles network XML replies on the UI thread; only a MSG_XML message whose label path ends
	 * in GetDevRdDateTimeInfo is acted on, and any other message is ignored.
	 */
	Handler m_handler = new Handler()
	{

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == NetManage.MSG_XML)
			{
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String[] arrayLabels = stDocument.getArrayLabels();
				// The last label in the path names the reply type; an empty label array would
				// throw here.
				String lastLabel = arrayLabels[arrayLabels.length - 1];
				if ("GetDevRdDateTimeInfo".equals(lastLabel)) {
					if (m_dialogWait != null) {
						m_dialogWait.dismiss();
					} 
					// Year, month and day come from the reply's top level, and each Ln entry adds
					// one start/end pair, so a reply with two Ln entries adds two ranges to the
					// timeline.
					HashMap<String, Object>hmData = XmlDevice.parseLnList(document, arrayLabels); 
					m_stReplayTimeLine.setYear(XmlDevice.getS32Value((String)hmData.get("Year")));
					m_stReplayTimeLine.setMon(XmlDevice.getS32Value((String)hmData.get("Month")));
					m_stReplayTimeLine.setDay(XmlDevice.getS32Value((String)hmData.get("Day")));
					List<HashMap<String, Object>> listHm = (List<HashMap<String, Object>>) hmData.get("Ln");

					for (int i = 0; i < listHm.size(); i++) {
						int s32StartTime = XmlDevice.getS32Value((String)listHm.get(i).get("StartTime"));
						int s32EndTime = XmlDevice.getS32Value((String)listHm.get(i).get("EndTime"));
						m_stReplayTimeLine.addReplayTimeLine(s32StartTime, s32EndTime);
					} 
				}
			}
		}
	};
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen from dimming while this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Created here but acquired only in onResume and released in onStop; ON_AFTER_RELEASE lets
		// the screen stay lit briefly after the release.
		m_wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.activity_single_alarm_info);
		setBackButton();
		setTitle(R.string.vedio_alarm_video_replay);

		m_titleBar = (LinearLayout) findViewById(R.id.title_bar);
		m_layoutVideo = (LinearLayout) findViewById(R.id.layout_video);
		m_layoutAlarmInfos = (LinearLayout) findViewById(R.id.layout_alarm_infos);

		TextView tvDevId = (TextView) findViewById(R.id.tv_dev_id);
		TextView tvDevName = (TextView) findViewById(R.id.tv_dev_name);
		TextView tvAlarmCodeName = (TextView) findViewById(R.id.tv_alarm_dev_alias);
		TextView tvAlarmTime = (TextView) findViewById(R.id.tv_alarm_time);
 
		// Without this extra the activity finishes before any view or receiver is set up, so
		// onDestroy finds no receiver and skips unregistering.
		m_hmData = (HashMap<String, Object>)getIntent().getSerializableExtra("IT_HMDATA");
		if(m_hmData == null)
		{
			finish();
			return;
		}
		String strAlarmType = XmlDevice.getStrValue((String)m_hmData.get("AlarmCodeId"));

		tvDevId.setText(XmlDevice.getStrValue((String)m_hmData.get("DevId")));
		tvDevName.setText(XmlDevice.getStrValue((String)m_hmData.get("DevAlias")));
		tvAlarmCodeName.setText(AlarmUtil.getAlarmtString(strAlarmType));
		tvAlarmTime.setText(XmlDevice.getStrValue((String)m_hmData.get("AlarmTime")));

		// The alarm id is both the id given to RealView's net info and the key passed to
		// startAlarmVideo.
		m_strAlarmId = XmlDevice.getStrResult((String)m_hmData.get("AlarmId"));

		m_ivVideo = (ImageView) ViewUtil.setViewListener(this, R.id.iv_video, m_onClickListener);
		m_ivAudio = (ImageView) ViewUtil.setViewListener(this, R.id.iv_audio, m_onClickListener);

		registerReceiver();

		// Starts out with no view, so the first onResume builds the player and starts the video.
		m_bIsDestroyVideo = true;
	}
	/**
	 * Listens for screen on and off so playback stops while the screen is dark; unregistered in
	 * onDestroy.
	 */
	private void registerReceiver()
	{
		m_receiveBroadCast = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.SCREEN_OFF");
		intentFilter.addAction("android.intent.action.SCREEN_ON");

		registerReceiver(m_receiveBroadCast, intentFilter);
	}

	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_video:
				ctrlReplay();
				break;
			case R.id.iv_audio:
				// The icon changes only when openAudio or closeAudio returns true, so it keeps
				// showing the real audio state.
				if (m_realView != null) {
					if (m_realView.isAudio()) {
						if (m_realView.closeAudio()) {
							m_ivAudio.setImageResource(R.drawable.replay_close_audio);
						}
					} else {
						if (m_realView.openAudio()) {
							m_ivAudio.setImageResource(R.drawable.replay_open_audio);
						}
					}
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Assumes m_realView exists, which holds between createVideoView and destroyVideoView.
	 * Stopping also resets the audio icon to closed.
	 */
	private void ctrlReplay()
	{
		if (m_realView.isPlay()) {
			m_realView.stopPlayReal();
			m_ivVideo.setImageResource(R.drawable.replay_play);
			m_ivAudio.setImageResource(R.drawable.replay_close_audio);
		} else {
			m_realView.startAlarmVideo(m_strAlarmId);
			m_ivVideo.setImageResource(R.drawable.replay_stop);
		}
	}
	@Override
	public boolean onKeyDown(int s32KeyCode, KeyEvent keyEvent) {

		if (s32KeyCode == KeyEvent.KEYCODE_BACK) {
			// Acts only on the first back press (repeat count 0); auto-repeats from a held key are
			// ignored. Replay is stopped before finishing.
			if (keyEvent.getRepeatCount() == 0) {
				if (m_realView != null) {
					m_realView.stopReplay();
				}
				finish();
			}
		}
		// Returns false for every key, including a handled back press.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bIsVisible = true;
		// Builds the view only if none exists, so resuming while a view is still alive does not
		// add a second one.
		if (m_bIsDestroyVideo) {
			createVideoView();
		}
		// Acquires only when not already held, pairing with the single release in onStop.
		if ((m_wakeLock != null) && (!m_wakeLock.isHeld())) { 
			m_wakeLock.acquire();
		}
	}
	/**
	 * Builds a new RealView, points it at the stored registration address and port with the alarm
	 * id, adds it to fill the video layout and starts the alarm video at once.
	 */
	private void createVideoView()
	{
		m_realView = new RealView(this);
		m_realView.setShowProgressBar(false);
		m_realView.setShowPlaySeekBar();
		m_realView.setShowBorder(false);
		m_realView.setOnClick(new RealView.ICallBack() {

			@Override
			public void onClickView(int s32Cmd, int s32Data) {
				switch (s32Cmd) {
				// Commands 1 and 2 from the video view both toggle playback like the video button;
				// other commands are ignored.
				case 1 :
				case 2 :
					ctrlReplay();
					break;
				default :
					break;
				}
			}
		}, m_s32Ch);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(SharedPreferencesUtil.getRegAddress());
		stNetInfo.setPort(SharedPreferencesUtil.getRegPort());
		stNetInfo.setId(m_strAlarmId);
		m_realView.setNetInfo(stNetInfo);

		m_layoutVideo.addView(m_realView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		m_realView.startAlarmVideo(m_strAlarmId);
		// A new view plays with its audio closed.
		m_ivVideo.setImageResource(R.drawable.replay_stop);
		m_ivAudio.setImageResource(R.drawable.replay_close_audio);

		// Marks the view as present so onStop or a screen-off broadcast will tear it down.
		m_bIsDestroyVideo = false;
	}
	/**
	 * Stops playback if it is running, then removes and destroys the view and marks it gone so the
	 * next resume or screen-on rebuilds it.
	 */
	private void destroyVideoView()
	{
		if (m_realView != null) {
			if (m_realView.isPlay()) {
				m_realView.stopPlayReal();
			}
		}
		if (m_realView != null) {
			m_layoutVideo.removeView(m_realView);
			m_realView.destroy();
		}
		m_realView = null;
		m_bIsDestroyVideo = true;
	}
	@Override
	protected void onStop() {
		// Cleared before teardown so a screen-on broadcast arriving while stopped does not rebuild
		// the view.
		m_bIsVisible = false;
		if (!m_bIsDestroyVideo) {
			destroyVideoView();
		}
		// Released only if held, so a stop without a preceding acquire is harmless.
		if ((m_wakeLock != null) && (m_wakeLock.isHeld())) {
			m_wakeLock.release();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate finished early for missing data.
		if (m_receiveBroadCast != null) {
			unregisterReceiver(m_receiveBroadCast);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		// Landscape hides the alarm info and title bar and sets fullscreen; any other orientation
		// shows them again and clears fullscreen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			m_layoutAlarmInfos.setVisibility(View.GONE);
			m_titleBar.setVisibility(View.GONE);
			hideBar();
		} else {
			m_layoutAlarmInfos.setVisibility(View.VISIBLE);
			m_titleBar.setVisibility(View.VISIBLE);
			showBar();
		}
		// Sets the requested orientation back to sensor, so after enterFullScreen or
		// exitFullScreen the screen follows the device again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		//清除布局不受限制标志
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		//保持屏幕唤醒
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onConfigurationChanged(newConfig);
	}
	//设置 竖屏
	public void exitFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
	//设置 横屏
	public void enterFullScreen() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	/**
	 * Clears only the FLAG_FULLSCREEN bit and keeps the other window flags; hideBar sets the same
	 * bit.
	 */
	private void showBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
	}
	private void hideBar() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
	}

	/**
	 * Screen-off tears down the video and screen-on rebuilds it while the screen is shown. The flag
	 * keeps this from doubling up with onStop and onResume.
	 */
	public class ReceiveBroadCast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (strAction.equals(Intent.ACTION_SCREEN_ON)) {				
				// Rebuilding needs both a missing view and a visible activity; when the screen
				// turns on while stopped, onResume builds it later.
				if (m_bIsDestroyVideo && m_bIsVisible) {
					createVideoView();
				}
			}
			else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {				
				if (!m_bIsDestroyVideo) {
					destroyVideoView();
				}
			}				
		}

	}

}

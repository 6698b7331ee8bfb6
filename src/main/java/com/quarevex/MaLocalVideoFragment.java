/*
 * Shows record and screenshot buttons over the fish-eye camera view and forwards each tap to the
 * host activity's videoRecord or videoShotScreen. The host activity drives the record icon:
 * startRecord starts a Handler loop that swaps the icon every 500 ms, and stopRecord ends the loop
 * and restores the normal icon. The fragment only works inside MaFishEyeExActivity, because
 * onAttach keeps that activity as the click target.
 */
package com.quarevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.activity.defense.MaFishEyeExActivity;
import com.zendevel.R;
import com.util.ViewUtil;

/**
 * 鱼眼摄像头界面的本地录像与截图按钮
 *
 */
public class MaLocalVideoFragment extends Fragment implements View.OnClickListener{
    private MaFishEyeExActivity m_fishEyeActivity;
	private ImageButton m_ibtnRecord, m_ibtnShotscreen;

	@Override
	public void onAttach(Activity activity) {
		// Attaching this fragment to any other activity throws ClassCastException here.
		m_fishEyeActivity = (MaFishEyeExActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ma_loacl_video, container,
				false);
		m_ibtnRecord = (ImageButton) ViewUtil
				.setViewListener(v, R.id.ibtn_record, this);
		m_ibtnShotscreen = (ImageButton) ViewUtil.setViewListener(v,
				R.id.ibtn_shotscreen, this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_record:
			m_fishEyeActivity.videoRecord();
			break;
		case R.id.ibtn_shotscreen:
			m_fishEyeActivity.videoShotScreen();
			break;

		default:
			break;
		}
	}	

	/**
	 * Tracks which icon is showing; it starts false, so the first tick shows the red icon.
	 */
	private boolean m_bIsRed;
	// 录像中每500毫秒切换一次录像按钮图标，形成闪烁效果
	private Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (m_bIsRed) {
				m_ibtnRecord.setImageResource(R.drawable.video_record_sel);
			} else {
				m_ibtnRecord.setImageResource(R.drawable.video_record_red);
			}
			m_bIsRed = !m_bIsRed;
			// Each tick queues the next one, so blinking continues until stopRecord removes the
			// what-0 messages.
			m_handler.sendEmptyMessageDelayed(0, 500);
			super.handleMessage(msg);
		}
	};
	
	public void startRecord() {		
		// The first icon swap happens 500 ms after this call, not at once.
		m_handler.sendEmptyMessageDelayed(0, 500);
	}
	
	public void stopRecord() {
		m_handler.removeMessages(0);
		// Cancelling the loop can leave either icon showing, so the normal icon is set explicitly.
		m_ibtnRecord.setImageResource(R.drawable.video_record_sel);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every activity started through this fragment slides in from the right.
		getActivity().overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}
}

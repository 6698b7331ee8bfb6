/*
 * Shows the talkback and audio controls over whichever of four video activities hosts it. onAttach
 * records the host as a typed field. onActivityCreated and the audio button keep the button icon
 * and label in step with the host's m_bIsOpenAudio flag. The talkback button shows the host's
 * talkback views and plays the TalkBack object supplied through setTalkBack. setTalkBack must be
 * called before that button is used, and destroyTalkBack releases the object again.
 */
package com.quarevex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.activity.defense.MaAlarmVideoActivity;
import com.activity.defense.MaFishEyeActivity;
import com.activity.defense.MaIpcVideoActivity;
import com.activity.defense.MaVideoActivity;
import com.zendevel.R;
import com.util.ButtonUtil;
import com.view.TalkBack;

/**
 * @Description：对讲界面
 */
public class MaTalkbackFragment extends Fragment {

	private Button				m_btnCtrlOpenAudio;
	private TextView			m_tvCtrlOpenAudio;
	private TalkBack			m_talkBack;
	private MaVideoActivity		m_videoActivity;
	private MaFishEyeActivity	m_fishEyeActivity;
	private MaIpcVideoActivity	m_ipcVideoActivity;
	private MaAlarmVideoActivity m_alarmVideoActivity;

	/**
	 * Each call stores at most one host reference. That is why the later null checks act only for
	 * the matching activity type.
	 */
	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof MaVideoActivity) {
			m_videoActivity = (MaVideoActivity) activity;
		} else if(activity instanceof MaFishEyeActivity){
			m_fishEyeActivity = (MaFishEyeActivity) activity;
		} else if(activity instanceof MaIpcVideoActivity){
			m_ipcVideoActivity = (MaIpcVideoActivity) activity;
		}else if(activity instanceof MaAlarmVideoActivity){
			m_alarmVideoActivity = (MaAlarmVideoActivity) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fregment_ma_talkback, container, false);
		ButtonUtil.setButtonListenerEx(view, R.id.btn_talkback, m_onClickListener);
		m_tvCtrlOpenAudio = (TextView) view.findViewById(R.id.tv_ctrl_open_audio);
		m_btnCtrlOpenAudio = ButtonUtil.setButtonListenerEx(view, R.id.btn_ctrl_audio, m_onClickListener);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Sets the audio button's initial look from the host's current flag, once the host
		// activity exists.
		if (m_videoActivity != null) {
			videoCtrlAudio(m_videoActivity.m_bIsOpenAudio);
		}
		if (m_fishEyeActivity != null) {
			videoCtrlAudio(m_fishEyeActivity.m_bIsOpenAudio);
		}
		if (m_ipcVideoActivity != null) {
			videoCtrlAudio(m_ipcVideoActivity.m_bIsOpenAudio);
		}
		if (m_alarmVideoActivity != null) {
			videoCtrlAudio(m_alarmVideoActivity.m_bIsOpenAudio);
		}
		super.onActivityCreated(savedInstanceState);
	}

	View.OnClickListener	m_onClickListener	= new View.OnClickListener() {

												@Override
												public void onClick(View view) {
													int s32Id = view.getId();
													switch (s32Id) {
													// These views belong to the host activity's layout,
													// not this fragment's.
													case R.id.btn_talkback:
														getActivity().findViewById(R.id.ll_talkback).setVisibility(View.VISIBLE);
														getActivity().findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
														// Uses the object passed to setTalkBack. After
														// destroyTalkBack it is null until setTalkBack is
														// called again.
														m_talkBack.play();
														break;
													case R.id.btn_ctrl_audio:
														if (m_videoActivity != null) {
															// The host toggles audio based on its current flag.
															// The next line reads that flag again after the
															// call, so the fragment shows the state the host has
															// just set.
															m_videoActivity.videoCtrlAudio(m_videoActivity.m_bIsOpenAudio);
															videoCtrlAudio(m_videoActivity.m_bIsOpenAudio);
														}
														if (m_fishEyeActivity != null) {
															m_fishEyeActivity.videoCtrlAudio(m_fishEyeActivity.m_bIsOpenAudio);
															videoCtrlAudio(m_fishEyeActivity.m_bIsOpenAudio);
														}
														if (m_ipcVideoActivity != null) {
															m_ipcVideoActivity.videoCtrlAudio(m_ipcVideoActivity.m_bIsOpenAudio);
															videoCtrlAudio(m_ipcVideoActivity.m_bIsOpenAudio);
														}
														if (m_alarmVideoActivity != null) {
															m_alarmVideoActivity.videoCtrlAudio(m_alarmVideoActivity.m_bIsOpenAudio);
															videoCtrlAudio(m_alarmVideoActivity.m_bIsOpenAudio);
														}
													default:
														break;
													}
												}
											};

	public void setTalkBack(TalkBack talkBack) {
		m_talkBack = talkBack;
	}

	/**
	 * Stops playback before destroying, then drops the reference so this object is not reused.
	 */
	public void destroyTalkBack() {
		m_talkBack.stop();
		m_talkBack.destroy();
		m_talkBack = null;
	}

	/**
	 * A true flag picks the close text and the open-audio drawable. False picks the open text and
	 * the close-audio drawable. The isAdded check skips the update when the fragment has no host,
	 * since getResources needs an attached activity.
	 */
	public void videoCtrlAudio(boolean bIsOpenAudio) {
		if (isAdded()) {
			if (bIsOpenAudio) {
				m_tvCtrlOpenAudio.setText(R.string.vedio_close_video);
				m_btnCtrlOpenAudio.setBackground(getResources().getDrawable(R.drawable.replay_open_audio));
			} else {
				m_tvCtrlOpenAudio.setText(R.string.vedio_open_video);
				m_btnCtrlOpenAudio.setBackground(getResources().getDrawable(R.drawable.replay_close_audio));
			}
		}
	}
}

/*
 * Animates a remote-camera screen by swapping an ImageView background between two photo drawables
 * once per second while the activity is visible. A java.util.Timer thread runs a TimerTask that
 * only posts UPDATE_UI to a Handler, so the drawable swap runs on the thread that created the
 * handler. The timer is cancelled in onStop and rebuilt with a fresh task in onRestart, since a
 * cancelled Timer or an already scheduled TimerTask cannot be scheduled again.
 */
package com.activity.defense;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zendevel.R;

import java.util.Timer;
import java.util.TimerTask;

public class MaRemoteCameraActivity extends MaBaseActivity {
	private ImageView m_ivTakePhoto;
	private final int UPDATE_UI = 0x01;
	private boolean m_bIsPhoto1Shown = true;
	private Timer m_timer;
	private TimerTask timerTask;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_UI) {
				// Alternate between the two take-photo images
				if (m_bIsPhoto1Shown) {
					m_bIsPhoto1Shown = false;
					m_ivTakePhoto.setBackground(getResources().getDrawable(R.drawable.bracelet_dev_take_photo2));
				} else {
					m_bIsPhoto1Shown = true;
					m_ivTakePhoto.setBackground(getResources().getDrawable(R.drawable.bracelet_dev_take_photo1));
				}
			}
		};
	};
	
	@Override
    protected void onCreate (Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_remote_control_camera);
		setTitle(R.string.live_health_remote_control_camera);
		setBackButton();
		initView();
		m_timer = new Timer();
		m_timer.schedule(timerTask, 1000, 1000);
	}

	private void initView() {
		m_ivTakePhoto = (ImageView) findViewById(R.id.iv_take_photo);
	}
	
	@Override
	protected void onStop() {
		m_timer.cancel();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(UPDATE_UI);
			}
		};
		m_timer = new Timer();
		m_timer.schedule(timerTask, 1000, 1000);
	}

	{
		// Runs during construction, before onCreate, so the first task exists when onCreate
		// schedules it.
		timerTask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(UPDATE_UI);
			}
		};
	}
}

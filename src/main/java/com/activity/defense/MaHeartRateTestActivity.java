/*
 * Heart-rate self-test screen that drives a Bluetooth band through the shared CRPBleConnection
 * from MaApplication. Start sends the dynamic-measurement command, shows the "being measured"
 * label and starts a thread that cycles a progress ring; stop and onStop undo these steps and
 * reset the ring to 0. Readings arrive through m_HeartRateChangListener and are written to the
 * rate text on the UI thread, while completed and 24-hour results are only logged. The listener is
 * set in onCreate and cleared in onDestroy.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.conn.bean.CRPHeartRateInfo;
import com.crrepa.ble.conn.listener.CRPHeartRateChangeListener;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.view.RoundProgressBar;

public class MaHeartRateTestActivity extends MaBaseActivity {
	private TextView m_tvHeartRate;
	private TextView m_tvConnectionStatus;
	private TextView m_tvBeingMeasured;
	private RoundProgressBar m_roundProgressBar;
	/**
	 * Cycled from 0 to 99 by ProgressRunnable and reset to 0 by stop and onStop.
	 */
	private int m_s32Progress = 0;
	private BluetoothAdapter m_BluetoothAdapter;
	private CRPBleClient m_BleClient;
	private CRPBleDevice m_BleDevice;
	private CRPBleConnection m_BleConnection;
	private Thread m_ProgressThread;
	private int m_s32ConnectionState;
	private ProgressRunnable m_Runnable;
	private SharedPreferences m_sharedPreferences;
	private AlertDialog m_dialog;
	private Button m_btnStartMeasureHeartRate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_heart_rate_test);
		setTitle(R.string.live_health_heart_rate_self_test);
		setBackButton();
		initView();
		m_sharedPreferences = getSharedPreferences(
				MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		m_BleConnection = MaApplication.getCRPBleConnection();
		m_BleConnection
				.setHeartRateChangeListener(m_HeartRateChangListener);
		m_BleClient = MaApplication.getRxBleClient(this);
		// Saved band address under "macAddress"; an empty string means none, and m_BleDevice then
		// stays null.
		String macAddr = m_sharedPreferences.getString("macAddress", "");
		if (!macAddr.equals("")) {
			m_BleDevice = m_BleClient
					.getBleDevice(macAddr);
		}
		m_Runnable = new ProgressRunnable();
		m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int m_s32ConnectionState = m_BleConnection.getConnectionState();
		// Only connected and disconnected change the label; any other state leaves the text as it
		// was.
		if (m_s32ConnectionState == BluetoothProfile.STATE_CONNECTED) {
			m_tvConnectionStatus.setText(getString(R.string.live_health_connected));
		} else if (m_s32ConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
			m_tvConnectionStatus.setText(getString(R.string.live_health_disconnect_connected));
		}
	}

	private void initView() {
		m_btnStartMeasureHeartRate = ButtonUtil.setButtonListener(this,
				R.id.btn_Start_measure_heart_rate, m_OnClickListener);
		ButtonUtil.setButtonListener(this, R.id.btn_stop_measure_heart_rate,
				m_OnClickListener);
		m_tvHeartRate = (TextView) findViewById(R.id.tv_heart_rate);
		m_tvBeingMeasured = (TextView) findViewById(R.id.tv_being_measured);
		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText(getResources().getString(R.string.all_edit));
		btnRight.setOnClickListener(m_OnClickListener);
		m_roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		m_tvConnectionStatus = (TextView) findViewById(R.id.tv_connection_status);
	}

	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_Start_measure_heart_rate:
				m_BleConnection.startMeasureDynamicRate();
				m_tvBeingMeasured.setVisibility(View.VISIBLE);
				// Flag is set true again before each new thread, because stop and onStop set it
				// false on the one shared runnable.
				m_Runnable.isProgress = true;
				m_ProgressThread = new Thread(m_Runnable);
				m_ProgressThread.start();
				// Start stays unclickable until stop or onStop, so only one progress thread runs
				// at a time.
				m_btnStartMeasureHeartRate.setClickable(false);
				break;
			case R.id.btn_stop_measure_heart_rate:
				m_BleConnection.stopMeasureDynamicRtae();
				m_tvBeingMeasured.setVisibility(View.INVISIBLE);
				m_Runnable.isProgress = false;
				if (m_ProgressThread != null) {
					// Interrupt cuts the sleep short; the loop then ends because the flag is
					// already false.
					m_ProgressThread.interrupt();
				}
				m_s32Progress = 0;
				m_roundProgressBar.setProgress(m_s32Progress);
				m_btnStartMeasureHeartRate.setClickable(true);
				break;
			case R.id.btn_right:
				// Opens the device screen with tag 0 and closes this one.
				gotoClass(MaBleDeviceActivity.class, 0);
				finish();
				break;
			default:
				break;
			}
		}
	};

	// 修改textview的值
	void updateTextView(final TextView textView, final String content) {
		// Posts to the UI thread, since the band callbacks can arrive on another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textView.setText(content);
			}
		});
	}

	private class ProgressRunnable implements Runnable {

		/**
		 * Volatile, so a false written on the UI thread is seen by the running loop.
		 */
		private volatile boolean isProgress = true;

		@Override
		public void run() {
			while (isProgress) {
				m_s32Progress++;
				// Wraps the ring, e.g. 99 becomes 100, which is reset to 0; one lap takes about 1
				// second at 10 ms per step.
				if (m_s32Progress == 100) {
					m_s32Progress = 0;
				}
				m_roundProgressBar.setProgress(m_s32Progress);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void gotoClass(Class<?> cls, int activityTag) {
		Intent intent = new Intent(this, cls);
		intent.putExtra("activity_tag", activityTag);
		startActivity(intent);
	}

	private CRPHeartRateChangeListener m_HeartRateChangListener = new CRPHeartRateChangeListener() {
		@Override
		public void onMeasuring(int heartRate) {
			LogUtil.e("onMeasuring: " + heartRate);
			// The reading is formatted with the R.string.format pattern before being shown.
			updateTextView(m_tvHeartRate,String.format(getString(R.string.format),heartRate));
		}

		@Override
		public void on24HourMeasureResult(
				CRPHeartRateInfo heartRateResponse) {
			if (heartRateResponse != null
					&& heartRateResponse.getMeasureData() != null) {
				// 24-hour and completed results are only logged; the screen shows only live
				// onMeasuring values.
				for (Integer i : heartRateResponse
						.getMeasureData()) {
					LogUtil.e("onMeasureComplete: " + i);
				}
			}
		}

		@Override
		public void onMeasureComplete(
				CRPHeartRateInfo heartRateInfo) {
			if (heartRateInfo != null
					&& heartRateInfo.getMeasureData() != null) {
				for (Integer i : heartRateInfo.getMeasureData()) {
					LogUtil.e("onMeasureComplete: " + i);
				}
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Does the same as the stop button, so measurement and the progress thread end whenever
		// the screen is no longer visible.
		m_BleConnection.stopMeasureDynamicRtae();
		m_tvBeingMeasured.setVisibility(View.INVISIBLE);
		if (m_ProgressThread != null) {
			m_Runnable.isProgress = false;
			m_ProgressThread.interrupt();
		}
		m_s32Progress = 0;
		m_roundProgressBar.setProgress(m_s32Progress);
		m_btnStartMeasureHeartRate.setClickable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the listener so the shared connection stops calling into this destroyed activity.
		m_BleConnection.setHeartRateChangeListener(null);
	}
}

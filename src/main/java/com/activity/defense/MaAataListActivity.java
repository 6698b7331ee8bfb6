/*
 * Scans for Bluetooth LE devices while the screen is visible and lists each result as it arrives.
 * Tapping a row asks the user to confirm binding that device's MAC address. On confirmation the
 * device is looked up by that address and, if it is not already connected, a connection is opened
 * behind a wait dialog. Once connected, the connection is handed to MaApplication, the address is
 * saved in shared preferences and the activity closes. Scanning starts in onResume and is
 * cancelled in onStop.
 */
package com.activity.defense;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.ScanResultsAdapter;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener;
import com.crrepa.ble.scan.bean.CRPScanDevice;
import com.crrepa.ble.scan.callback.CRPScanCallback;
import com.util.ButtonUtil;
import com.util.LogUtil;
import com.view.LoadingDialog;

import java.util.List;

public class MaAataListActivity extends MaBaseActivity {

	private ListView m_lvList;
	private ScanResultsAdapter m_ResultsAdapter;

	private AlertDialog m_dialog;

	private LoadingDialog m_waitDialog;

	private CRPBleConnection m_BleConnection;

	private String m_macAddress;
	private CRPBleClient m_BleClient;

	private CRPBleDevice m_BleDevice;

	/**
	 * Scan length in milliseconds passed to scanDevice: 10 * 1000 = 10000, so each scan runs for
	 * ten seconds unless onStop cancels it earlier.
	 */
	private static final int SCAN_PERIOD = 10 * 1000;

	/**
	 * Listener that does nothing. It replaces the connecting listener once the link is up, so
	 * later state changes no longer dismiss the dialog or rerun the save-and-finish step.
	 */
	private static final CRPBleConnectionStateListener EMPTY_STATE_LISTENER = new CRPBleConnectionStateListener() {
		@Override
		public void onConnectionStateChange(int newState) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_data_list);
		setTitle(R.string.title_search_equipment);
		setBackButton();
		initView();
		// The client must be set here, because onResume calls startScan right after onCreate and
		// startScan uses it.
		m_BleClient = MaApplication.getRxBleClient(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter is created on every resume, so the list starts empty each time the screen
		// returns. It must exist before startScan, which clears it and whose callback fills it.
		configureResultList();
		startScan();
	}

	private void initView() {
		m_lvList = (ListView) findViewById(R.id.lv_list);

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
		findViewById(R.id.loadingBtn).startAnimation(anim);


		m_waitDialog = new LoadingDialog(this);
		m_waitDialog.setCanceledOnTouchOutside(false);
		m_waitDialog.setText(getString(R.string.all_please_wait));
	}

	private void startScan() {
		// The results are cleared only when scanDevice reports that the scan started; if it
		// returns false the list is left as it is.
		if (m_BleClient.scanDevice(m_ScanCallback, SCAN_PERIOD)) {
			m_ResultsAdapter.clearScanResults();
		}
	}

	private void configureResultList() {
		m_ResultsAdapter = new ScanResultsAdapter();
		m_lvList.setAdapter(m_ResultsAdapter);
		m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.e("position:"+position);
				// The row's scan result goes to the prompt, which stores its address in
				// m_macAddress for the confirm button to use.
				PromptDialog(m_ResultsAdapter.getItem(position));
			}
		});
	}


	/**
	 * Saves the tapped device's address in m_macAddress and shows a bind prompt with that address
	 * as its text. Both buttons share m_OnClickListener, and the dialog is kept in m_dialog so
	 * that listener can dismiss it.
	 */
	private  void  PromptDialog(final CRPScanDevice scanResults){

		m_macAddress=scanResults.getDevice().getAddress();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View view =View.inflate(this, R.layout.dialog_prompt, null);
		TextView tvTitle =view.findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.live_health_bind_the_device));
		TextView tv_prompt_content =view.findViewById(R.id.tv_prompt_content);
		tv_prompt_content.setText(m_macAddress);

		ButtonUtil.setButtonListener(view, R.id.btn_cancel, m_OnClickListener);
		ButtonUtil.setButtonListener(view, R.id.btn_confirm, m_OnClickListener);

		m_dialog = builder.create();
		m_dialog.setView(view, 0, 0, 0, 0);
		m_dialog.show();


	}

	private View.OnClickListener m_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_cancel:
					m_dialog.dismiss();
					break;
				case R.id.btn_confirm:
					m_dialog.dismiss();

					// Looks up the device by the address saved when the prompt opened. If the
					// lookup returns null or the device is already connected, nothing more happens
					// and no wait dialog is shown.
					m_BleDevice=m_BleClient.getBleDevice(m_macAddress);
					if(m_BleDevice!=null) {
						if (!m_BleDevice.isConnected()) {
							connect();
						}
					}

					break;
			}
		}
	};

	private CRPScanCallback m_ScanCallback = new CRPScanCallback() {

		@Override
		public void onScanning(final CRPScanDevice device) {
			// Results are added on the UI thread because the adapter backs the ListView.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_ResultsAdapter.addScanResult(device);
				}
			});
		}

		@Override
		public void onScanComplete(List<CRPScanDevice> scanDeviceList) {
		}
	};



	/**
	 * Shows the wait dialog, opens the connection and keeps it in m_BleConnection so the listener
	 * can hand it on. The dialog stays up until the state becomes disconnected or connected.
	 */
	private void connect() {
		m_waitDialog.show();
		m_BleConnection = m_BleDevice.connect();
		m_BleConnection.setConnectionStateListener(new CRPBleConnectionStateListener() {
			@Override
			public void onConnectionStateChange(int newState) {
				LogUtil.d("onConnectionStateChange: "+newState);

				switch (newState) {
					// The connected and disconnected states are handled. Any other state leaves the
					// wait dialog showing.
					case BluetoothProfile.STATE_DISCONNECTED:
						m_waitDialog.dismiss();
						break;
					case BluetoothProfile.STATE_CONNECTED:
						m_waitDialog.dismiss();

						// Swapping in the empty listener detaches this activity from the
						// connection before it is stored application-wide and the activity
						// finishes.
						m_BleConnection.setConnectionStateListener(EMPTY_STATE_LISTENER);
						MaApplication.setCRPBleConnection(m_BleConnection);

						SharedPreferences mySharePreferences = getSharedPreferences(MaApplication.getPreferencesName(), Activity.MODE_PRIVATE);

						SharedPreferences.Editor ed = mySharePreferences.edit();
						ed.putString("macAddress", m_macAddress);
						// commit writes synchronously, so the address is saved before finish runs.
						ed.commit();

						finish();

						break;
				}
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the scan when the screen is no longer visible. onResume starts a new scan when the
		// screen returns.
		cancelScan();
	}

	private void cancelScan() {
		m_BleClient.cancelScan();
	}

}

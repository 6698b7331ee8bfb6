// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.crrepa.ble.conn.bean.CRPAlarmClockInfo;
import com.crrepa.ble.conn.bean.CRPHeartRateInfo;
import com.crrepa.ble.conn.bean.CRPStepInfo;
import com.crrepa.ble.conn.callback.CRPDeviceAlarmClockCallback;
import com.crrepa.ble.conn.callback.CRPDeviceBatteryCallback;
import com.crrepa.ble.conn.callback.CRPDeviceDominantHandCallback;
import com.crrepa.ble.conn.callback.CRPDeviceGoalStepCallback;
import com.crrepa.ble.conn.callback.CRPDeviceNewFirmwareVersionCallback;
import com.crrepa.ble.conn.callback.CRPDeviceOtherMessageCallback;
import com.crrepa.ble.conn.callback.CRPDeviceQuickViewCallback;
import com.crrepa.ble.conn.callback.CRPDeviceSedentaryReminderCallback;
import com.crrepa.ble.conn.callback.CRPDeviceTimeSystemCallback;
import com.crrepa.ble.conn.callback.CRPDeviceWatchFacesCallback;
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener;
import com.crrepa.ble.conn.listener.CRPBleFirmwareUpgradeListener;
import com.crrepa.ble.conn.listener.CRPBloodPressureChangeListener;
import com.crrepa.ble.conn.listener.CRPHeartRateChangeListener;
import com.crrepa.ble.conn.listener.CRPStepChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The link to one watch (one per watch, reused by each connect). Settings the app sends are kept
 * by the watch and queries are answered from them; readings come from what a run feeds into the
 * CRPBleDevice. While not connected, sends are dropped and queries get no answer. Every callback
 * and listener is called on the main looper, after the call that caused it has returned.
 */
public class CRPBleConnection {
	private static final String TAG = "CRPBleConnection";

	static final int STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;	// 0
	static final int STATE_CONNECTING 	= BluetoothProfile.STATE_CONNECTING;		// 1
	static final int STATE_CONNECTED 	= BluetoothProfile.STATE_CONNECTED;		// 2

	private final CRPBleDevice 				m_device;
	private int 							m_s32State = STATE_DISCONNECTED;
	/** Counts connects and disconnects, so a report posted for an earlier one is dropped. */
	private int 							m_s32Generation;

	private CRPBleConnectionStateListener 	m_stateListener;
	private CRPStepChangeListener 			m_stepListener;
	private CRPHeartRateChangeListener 		m_heartRateListener;
	private CRPBloodPressureChangeListener 	m_bloodPressureListener;
	private CRPBleFirmwareUpgradeListener 	m_upgradeListener;		// set while an upgrade runs
	private boolean 						m_bUpgradeProgressStarted;
	private boolean 						m_bHeartRateMeasuring;
	private boolean 						m_bBloodPressureMeasuring;
	private final List<Integer> 			m_listHeartRate = new ArrayList<Integer>();
	private final List<CRPDeviceBatteryCallback> m_listBatteryCallback = new ArrayList<CRPDeviceBatteryCallback>();

	CRPBleConnection(CRPBleDevice device) {
		m_device = device;
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static boolean isBluetoothOn() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	private synchronized boolean isLinked() {
		return m_s32State == STATE_CONNECTED;
	}

	/* ---- connection ---- */

	public synchronized void setConnectionStateListener(CRPBleConnectionStateListener listener) {
		m_stateListener = listener;
	}

	/** One of BluetoothProfile's states: 0 disconnected, 1 connecting, 2 connected. */
	public synchronized int getConnectionState() {
		return m_s32State;
	}

	/** Tells the listener set at that time, unless another connect or disconnect came between. */
	private void postState(final int s32Generation, final int s32State) {
		post(new Runnable() {
			@Override
			public void run() {
				CRPBleConnectionStateListener listener;
				synchronized (CRPBleConnection.this) {
					if (s32Generation != m_s32Generation) {
						return;
					}
					listener = m_stateListener;
				}
				if (listener != null) {
					listener.onConnectionStateChange(s32State);
				}
			}
		});
	}

	void open() {
		final int s32Generation;
		synchronized (this) {
			if (m_s32State == STATE_CONNECTED) {
				// Already connected: the (new) listener hears it again.
				postState(m_s32Generation, STATE_CONNECTED);
				return;
			}
			if (m_s32State == STATE_CONNECTING) {
				return;
			}
			s32Generation = ++m_s32Generation;
			m_s32State = STATE_CONNECTING;
		}
		postState(s32Generation, STATE_CONNECTING);
		post(new Runnable() {
			@Override
			public void run() {
				int s32State;
				synchronized (CRPBleConnection.this) {
					if (s32Generation != m_s32Generation) {
						return;
					}
					// Whether the connect succeeds is decided only from the device's in-range flag
					// and whether the default Bluetooth adapter is on. No radio link is made here,
					// unlike the real SDK, which connects to the watch over Bluetooth.
					m_s32State = (m_device.isInRange() && isBluetoothOn()) ? STATE_CONNECTED : STATE_DISCONNECTED;
					s32State = m_s32State;
				}
				postState(s32Generation, s32State);
				if (s32State == STATE_CONNECTED) {
					answerBattery();
				}
			}
		});
	}

	void close(boolean bNotify) {
		final int s32Generation;
		CRPBleFirmwareUpgradeListener upgradeListener;
		synchronized (this) {
			if (m_s32State == STATE_DISCONNECTED) {
				return;
			}
			s32Generation = ++m_s32Generation;
			m_s32State = STATE_DISCONNECTED;
			m_bHeartRateMeasuring = false;
			m_bBloodPressureMeasuring = false;
			m_listHeartRate.clear();
			m_listBatteryCallback.clear();
			upgradeListener = m_upgradeListener;
			m_upgradeListener = null;
		}
		if (bNotify) {
			postState(s32Generation, STATE_DISCONNECTED);
			if (upgradeListener != null) {
				final CRPBleFirmwareUpgradeListener listener = upgradeListener;
				post(new Runnable() {
					@Override
					public void run() {
						listener.onUpgradeAborted();
					}
				});
			}
		}
	}

	/* ---- settings kept by the watch ---- */

	public void sendGoalSteps(int steps) {
		if (!isLinked()) {
			Log.w(TAG, "sendGoalSteps: not connected");
			return;
		}
		synchronized (m_device) {
			// The goal is only written to a field of the CRPBleDevice in memory, and nothing is
			// sent over Bluetooth, unlike the real SDK, which writes the setting to the watch. The
			// other send methods below store their values the same way.
			m_device.m_s32GoalStep = steps;
		}
	}

	public void queryGoalStep(final CRPDeviceGoalStepCallback callback) {
		if (!isLinked()) {
			Log.w(TAG, "queryGoalStep: not connected");
			return;
		}
		final int s32Step;
		synchronized (m_device) {
			// The answer is read back from the CRPBleDevice field the matching send method wrote,
			// not asked of a watch. Before anything was sent, the answer is that field's initial
			// value.
			s32Step = m_device.m_s32GoalStep;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onGoalStep(s32Step);
			}
		});
	}

	/** 0 left hand, 1 right hand. */
	public void sendDominantHand(byte hand) {
		if (!isLinked()) {
			Log.w(TAG, "sendDominantHand: not connected");
			return;
		}
		synchronized (m_device) {
			m_device.m_s32DominantHand = hand;
		}
	}

	public void queryDominantHand(final CRPDeviceDominantHandCallback callback) {
		if (!isLinked()) {
			Log.w(TAG, "queryDominantHand: not connected");
			return;
		}
		final int s32Hand;
		synchronized (m_device) {
			s32Hand = m_device.m_s32DominantHand;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onDominantHand(s32Hand);
			}
		});
	}

	/** 0 for 12-hour, 1 for 24-hour. */
	public void sendTimeSystem(byte timeSystem) {
		if (!isLinked()) {
			Log.w(TAG, "sendTimeSystem: not connected");
			return;
		}
		synchronized (m_device) {
			m_device.m_s32TimeSystem = timeSystem;
		}
	}

	public void queryTimeSystem(final CRPDeviceTimeSystemCallback callback) {
		if (!isLinked()) {
			Log.w(TAG, "queryTimeSystem: not connected");
			return;
		}
		final int s32Time;
		synchronized (m_device) {
			s32Time = m_device.m_s32TimeSystem;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onTimeSystem(s32Time);
			}
		});
	}

	public void sendSedentaryReminder(boolean enable) {
		if (!isLinked()) {
			Log.w(TAG, "sendSedentaryReminder: not connected");
			return;
		}
		synchronized (m_device) {
			m_device.m_bSedentaryReminder = enable;
		}
	}

	public void querySedentaryReminder(final CRPDeviceSedentaryReminderCallback callback) {
		if (!isLinked()) {
			Log.w(TAG, "querySedentaryReminder: not connected");
			return;
		}
		final boolean bEnable;
		synchronized (m_device) {
			bEnable = m_device.m_bSedentaryReminder;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onSedentaryReminder(bEnable);
			}
		});
	}

	public void sendQuickView(boolean enable) {
		if (!isLinked()) {
			Log.w(TAG, "sendQuickView: not connected");
			return;
		}
		synchronized (m_device) {
			m_device.m_bQuickView = enable;
		}
	}

	public void queryQuickView(final CRPDeviceQuickViewCallback callback) {
		if (!isLinked()) {
			Log.w(TAG, "queryQuickView: not connected");
			return;
		}
		final boolean bEnable;
		synchronized (m_device) {
			bEnable = m_device.m_bQuickView;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onQuickView(bEnable);
			}
		});
	}

	public void sendWatchFaces(byte type) {
		if (!isLinked()) {
			Log.w(TAG, "sendWatchFaces: not connected");
			return;
		}
		synchronized (m_device) {
			m_device.m_s32WatchFace = type;
		}
	}

	public void queryWatchFaces(final CRPDeviceWatchFacesCallback callback) {
		if (!isLinked()) {
			Log.w(TAG, "queryWatchFaces: not connected");
			return;
		}
		final int s32Type;
		synchronized (m_device) {
			s32Type = m_device.m_s32WatchFace;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onWatchFaces(s32Type);
			}
		});
	}

	/** Whether the watch shows messages of other apps. */
	public void sendOtherMessageState(boolean enable) {
		if (!isLinked()) {
			Log.w(TAG, "sendOtherMessageState: not connected");
			return;
		}
		synchronized (m_device) {
			m_device.m_bOtherMessage = enable;
		}
	}

	public void queryOtherMessageState(final CRPDeviceOtherMessageCallback callback) {
		if (!isLinked()) {
			Log.w(TAG, "queryOtherMessageState: not connected");
			return;
		}
		final boolean bEnable;
		synchronized (m_device) {
			bEnable = m_device.m_bOtherMessage;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onOtherMessage(bEnable);
			}
		});
	}

	/** Stores the alarm in the watch's slot of the same id. */
	public void sendAlarmClock(CRPAlarmClockInfo info) {
		if (!isLinked()) {
			Log.w(TAG, "sendAlarmClock: not connected");
			return;
		}
		synchronized (m_device) {
			m_device.m_hmAlarmClock.put(info.getId(), new CRPAlarmClockInfo(info));
		}
	}

	/** Answers with copies of the watch's alarms, by id. */
	public void queryAllAlarmClock(final CRPDeviceAlarmClockCallback callback) {
		if (!isLinked()) {
			Log.w(TAG, "queryAllAlarmClock: not connected");
			return;
		}
		final List<CRPAlarmClockInfo> listInfo = new ArrayList<CRPAlarmClockInfo>();
		synchronized (m_device) {
			for (CRPAlarmClockInfo info : m_device.m_hmAlarmClock.values()) {
				listInfo.add(new CRPAlarmClockInfo(info));
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				callback.onAlarmClock(listInfo);
			}
		});
	}

	/** Shows a message on the watch. Type: 0 call, 1 SMS, 2 WeChat, 3 QQ. */
	public void sendMessage(String message, byte type) {
		if (!isLinked()) {
			Log.w(TAG, "sendMessage: not connected");
			return;
		}
		synchronized (m_device) {
			m_device.m_listMessage.add(type + ":" + message);
		}
	}

	/** Makes the watch show itself (vibrate) so it can be found. */
	public void findDevice() {
		if (!isLinked()) {
			Log.w(TAG, "findDevice: not connected");
			return;
		}
		synchronized (m_device) {
			m_device.m_s32FindCount++;
		}
	}

	/* ---- readings ---- */

	/** Answered with the battery level a run fed in, at once or as soon as it is fed. */
	public void queryDeviceBattery(CRPDeviceBatteryCallback callback) {
		if (!isLinked()) {
			Log.w(TAG, "queryDeviceBattery: not connected");
			return;
		}
		synchronized (this) {
			m_listBatteryCallback.add(callback);
		}
		answerBattery();
	}

	void answerBattery() {
		final List<CRPDeviceBatteryCallback> listCallback;
		final int s32Battery;
		// The level is only what feedBattery stored. While none has been fed (m_s32Battery is -1),
		// the callback stays queued and is never answered on its own, unlike the real SDK, which
		// reads the level from the watch.
		synchronized (m_device) {
			s32Battery = m_device.m_s32Battery;
		}
		synchronized (this) {
			if (m_s32State != STATE_CONNECTED || s32Battery < 0 || m_listBatteryCallback.isEmpty()) {
				return;
			}
			listCallback = new ArrayList<CRPDeviceBatteryCallback>(m_listBatteryCallback);
			m_listBatteryCallback.clear();
		}
		post(new Runnable() {
			@Override
			public void run() {
				for (CRPDeviceBatteryCallback callback : listCallback) {
					callback.onDeviceBattery(s32Battery);
				}
			}
		});
	}

	public synchronized void setStepChangeListener(CRPStepChangeListener listener) {
		m_stepListener = listener;
	}

	boolean reportStep(final CRPStepInfo stStep) {
		final CRPStepChangeListener listener;
		synchronized (this) {
			if (m_s32State != STATE_CONNECTED) {
				return false;
			}
			listener = m_stepListener;
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onStepChange(stStep);
				}
			});
		}
		return true;
	}

	boolean reportPastStep(final int s32HistoryType, final CRPStepInfo stStep) {
		final CRPStepChangeListener listener;
		synchronized (this) {
			if (m_s32State != STATE_CONNECTED) {
				return false;
			}
			listener = m_stepListener;
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onPastStepChange(s32HistoryType, stStep);
				}
			});
		}
		return true;
	}

	public synchronized void setHeartRateChangeListener(CRPHeartRateChangeListener listener) {
		m_heartRateListener = listener;
	}

	public synchronized void startMeasureDynamicRate() {
		if (m_s32State != STATE_CONNECTED) {
			Log.w(TAG, "startMeasureDynamicRate: not connected");
			return;
		}
		m_bHeartRateMeasuring = true;
		m_listHeartRate.clear();
	}

	/** Ends the measurement; the listener gets the values fed during it, if any. */
	public void stopMeasureDynamicRtae() {
		final CRPHeartRateChangeListener listener;
		final CRPHeartRateInfo stInfo;
		synchronized (this) {
			if (!m_bHeartRateMeasuring) {
				return;
			}
			m_bHeartRateMeasuring = false;
			if (m_listHeartRate.isEmpty()) {
				return;
			}
			stInfo = new CRPHeartRateInfo(m_listHeartRate);
			m_listHeartRate.clear();
			listener = m_heartRateListener;
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onMeasureComplete(stInfo);
				}
			});
		}
	}

	boolean reportHeartRate(final int s32HeartRate) {
		final CRPHeartRateChangeListener listener;
		synchronized (this) {
			if (m_s32State != STATE_CONNECTED || !m_bHeartRateMeasuring) {
				return false;
			}
			m_listHeartRate.add(s32HeartRate);
			listener = m_heartRateListener;
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onMeasuring(s32HeartRate);
				}
			});
		}
		return true;
	}

	boolean report24HourHeartRate(List<Integer> listHeartRate) {
		final CRPHeartRateChangeListener listener;
		synchronized (this) {
			if (m_s32State != STATE_CONNECTED) {
				return false;
			}
			listener = m_heartRateListener;
		}
		final CRPHeartRateInfo stInfo = new CRPHeartRateInfo(listHeartRate);
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.on24HourMeasureResult(stInfo);
				}
			});
		}
		return true;
	}

	public synchronized void setBloodPressureChangeListener(CRPBloodPressureChangeListener listener) {
		m_bloodPressureListener = listener;
	}

	public synchronized void startMeasureBloodPressure() {
		if (m_s32State != STATE_CONNECTED) {
			Log.w(TAG, "startMeasureBloodPressure: not connected");
			return;
		}
		m_bBloodPressureMeasuring = true;
	}

	public synchronized void stopMeasureBloodPressure() {
		m_bBloodPressureMeasuring = false;
	}

	boolean reportBloodPressure(final int s32Sbp, final int s32Dbp) {
		final CRPBloodPressureChangeListener listener;
		synchronized (this) {
			if (m_s32State != STATE_CONNECTED || !m_bBloodPressureMeasuring) {
				return false;
			}
			listener = m_bloodPressureListener;
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onBloodPressureChange(s32Sbp, s32Dbp);
				}
			});
		}
		return true;
	}

	/* ---- firmware upgrade ---- */

	/** Answers whether a newer firmware is out for the watch (fed by a run), and which. */
	public void checkFirmwareVersion(final CRPDeviceNewFirmwareVersionCallback callback) {
		if (!isLinked()) {
			Log.w(TAG, "checkFirmwareVersion: not connected");
			return;
		}
		final String strVersion;
		synchronized (m_device) {
			strVersion = m_device.m_strNewFirmwareVersion;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (strVersion == null) {
					callback.onLatestVersion();
				} else {
					callback.onNewFirmwareVersion(strVersion);
				}
			}
		});
	}

	/** Starts the upgrade; its progress is what a run feeds into the CRPBleDevice. */
	public synchronized void startFirmwareUpgrade(CRPBleFirmwareUpgradeListener listener) {
		if (m_s32State != STATE_CONNECTED) {
			Log.w(TAG, "startFirmwareUpgrade: not connected");
			return;
		}
		m_upgradeListener = listener;
		m_bUpgradeProgressStarted = false;
	}

	/** Stops a running upgrade; its listener hears onUpgradeAborted. */
	public void abortFirmwareUpgrade() {
		final CRPBleFirmwareUpgradeListener listener;
		synchronized (this) {
			listener = m_upgradeListener;
			m_upgradeListener = null;
		}
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onUpgradeAborted();
				}
			});
		}
	}

	boolean reportUpgradeProgress(final int s32Progress, final float fSpeed) {
		final CRPBleFirmwareUpgradeListener listener;
		final boolean bFirst;
		// Progress comes only from feedFirmwareUpgradeProgress. No firmware is downloaded or
		// written, and onFirmwareDownloadStarting and onFirmwareDownloadComplete are never called
		// by this stub.
		final boolean bDone = s32Progress >= 100;
		synchronized (this) {
			listener = m_upgradeListener;
			if (listener == null) {
				return false;
			}
			bFirst = !m_bUpgradeProgressStarted;
			m_bUpgradeProgressStarted = true;
			if (bDone) {
				m_upgradeListener = null;
			}
		}
		if (bDone) {
			synchronized (m_device) {
				m_device.m_strNewFirmwareVersion = null;
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (bFirst) {
					listener.onUpgradeProgressStarting();
				}
				listener.onUpgradeProgressChanged(Math.min(s32Progress, 100), fSpeed);
				if (bDone) {
					listener.onUpgradeCompleted();
				}
			}
		});
		return true;
	}

	boolean reportUpgradeError(final int s32Code, final String strMessage) {
		final CRPBleFirmwareUpgradeListener listener;
		synchronized (this) {
			listener = m_upgradeListener;
			m_upgradeListener = null;
		}
		if (listener == null) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onError(s32Code, strMessage);
			}
		});
		return true;
	}
}

// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn;

import com.crrepa.ble.conn.bean.CRPAlarmClockInfo;
import com.crrepa.ble.conn.bean.CRPStepInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * One watch, known by its address. It keeps what the app sets on it (through its connection)
 * and what a run feeds in as the watch's readings; nothing is preset. A watch is in range only
 * after a run adds it with CRPBleClient.addWatch: only then does a scan find it and a connect
 * succeed.
 */
public class CRPBleDevice {
	private final String 			m_strMacAddress;
	private String 					m_strName;
	private int 					m_s32Rssi;
	private boolean 				m_bInRange;
	private final CRPBleConnection 	m_connection;

	/* What the watch keeps. Settings start at zero, as on a watch nobody has set up. */
	int 							m_s32GoalStep;
	int 							m_s32DominantHand;
	int 							m_s32TimeSystem;
	int 							m_s32WatchFace;
	boolean 						m_bSedentaryReminder;
	boolean 						m_bQuickView;
	boolean 						m_bOtherMessage;
	final TreeMap<Integer, CRPAlarmClockInfo> m_hmAlarmClock = new TreeMap<Integer, CRPAlarmClockInfo>();
	/** Battery level in percent; -1 until a run feeds one. */
	int 							m_s32Battery = -1;
	/** Today's steps; null until a run feeds them. */
	CRPStepInfo 					m_stStep;
	final List<String> 				m_listMessage = new ArrayList<String>();
	int 							m_s32FindCount;
	/** A firmware newer than the watch's, offered for upgrade; null when the watch is up to date. */
	String 							m_strNewFirmwareVersion;

	/** Made by CRPBleClient, one per address. */
	public CRPBleDevice(String strMacAddress) {
		m_strMacAddress = strMacAddress;
		m_connection = new CRPBleConnection(this);
	}

	public String getMacAddress() {
		return m_strMacAddress;
	}

	/** The name the watch advertises; null for an address no run has added. */
	public synchronized String getName() {
		return m_strName;
	}

	public boolean isConnected() {
		return m_connection.getConnectionState() == CRPBleConnection.STATE_CONNECTED;
	}

	/**
	 * Starts connecting and gives the connection at once; its state listener hears connecting,
	 * then connected (or disconnected when the watch is out of range or Bluetooth is off).
	 */
	public CRPBleConnection connect() {
		m_connection.open();
		return m_connection;
	}

	public void disconnect() {
		m_connection.close(true);
	}

	/* ---- used by CRPBleClient ---- */

	/** The watch advertises with this name and signal strength (CRPBleClient.addWatch). */
	public synchronized void setInRange(String strName, int s32Rssi) {
		m_strName = strName;
		m_s32Rssi = s32Rssi;
		m_bInRange = true;
	}

	/** The watch is gone; an open connection drops, telling its listener when bNotify. */
	public void setOutOfRange(boolean bNotify) {
		synchronized (this) {
			m_bInRange = false;
		}
		m_connection.close(bNotify);
	}

	public synchronized boolean isInRange() {
		return m_bInRange;
	}

	public synchronized int getRssi() {
		return m_s32Rssi;
	}

	/* ---- what a run feeds in as the watch's readings and replies ---- */

	/** The battery level; pending and later battery queries are answered with it. */
	public void feedBattery(int percent) {
		synchronized (this) {
			m_s32Battery = percent;
		}
		m_connection.answerBattery();
	}

	/** Today's steps so far; the step listener hears them. False when not connected. */
	public boolean feedSteps(int steps, int distance, int calories) {
		CRPStepInfo stStep = new CRPStepInfo(steps, distance, calories);
		synchronized (this) {
			m_stStep = stStep;
		}
		return m_connection.reportStep(stStep);
	}

	/** Steps of a past day; the step listener hears them. False when not connected. */
	public boolean feedPastSteps(int historyType, int steps, int distance, int calories) {
		return m_connection.reportPastStep(historyType, new CRPStepInfo(steps, distance, calories));
	}

	/**
	 * One heart-rate value of the running measurement (startMeasureDynamicRate); the listener
	 * hears it, and stopping the measurement reports all of them. False when none runs.
	 */
	public boolean feedHeartRate(int heartRate) {
		return m_connection.reportHeartRate(heartRate);
	}

	/** The watch's 24-hour heart-rate record. False when not connected. */
	public boolean feed24HourHeartRate(List<Integer> listHeartRate) {
		return m_connection.report24HourHeartRate(listHeartRate);
	}

	/** The result of the running blood pressure measurement. False when none runs. */
	public boolean feedBloodPressure(int sbp, int dbp) {
		return m_connection.reportBloodPressure(sbp, dbp);
	}

	/**
	 * Progress (percent) of the firmware upgrade the app started; 100 completes it. False when
	 * no upgrade runs.
	 */
	public boolean feedFirmwareUpgradeProgress(int progress, float speed) {
		return m_connection.reportUpgradeProgress(progress, speed);
	}

	/** A newer firmware is out for the watch (null: none); a finished upgrade installs it. */
	public synchronized void feedNewFirmwareVersion(String version) {
		m_strNewFirmwareVersion = version;
	}

	/** The running firmware upgrade fails. False when no upgrade runs. */
	public boolean feedFirmwareUpgradeError(int code, String message) {
		return m_connection.reportUpgradeError(code, message);
	}

	/** An alarm clock kept on the watch (replaces the one with the same id). */
	public void feedAlarmClock(CRPAlarmClockInfo info) {
		synchronized (this) {
			m_hmAlarmClock.put(info.getId(), new CRPAlarmClockInfo(info));
		}
	}

	/** The messages the app sent to the watch, each as "type:text". */
	public synchronized List<String> getReceivedMessages() {
		return new ArrayList<String>(m_listMessage);
	}

	/** How many times the app asked the watch to make itself found. */
	public synchronized int getFindDeviceCount() {
		return m_s32FindCount;
	}
}

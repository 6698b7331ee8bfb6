// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.bean;

/**
 * One alarm clock of the watch. The id names the watch's slot, so sending an alarm with the id
 * of one the watch holds replaces that one. The repeat mode is a weekly bit mask: Sunday 1,
 * Monday 2, ... Saturday 64.
 */
public class CRPAlarmClockInfo {
	private int m_s32Id;
	private int m_s32Hour;
	private int m_s32Minute;
	private int m_s32RepeatMode;
	private boolean m_bEnable;

	public CRPAlarmClockInfo(int id, int hour, int minute, int repeatMode, boolean enable) {
		m_s32Id = id;
		m_s32Hour = hour;
		m_s32Minute = minute;
		m_s32RepeatMode = repeatMode;
		m_bEnable = enable;
	}

	/** A copy, so that what the app changes reaches the watch only when it is sent. */
	public CRPAlarmClockInfo(CRPAlarmClockInfo info) {
		this(info.m_s32Id, info.m_s32Hour, info.m_s32Minute, info.m_s32RepeatMode, info.m_bEnable);
	}

	public int getId() {
		return m_s32Id;
	}

	public int getHour() {
		return m_s32Hour;
	}

	public void setHour(int hour) {
		m_s32Hour = hour;
	}

	public int getMinute() {
		return m_s32Minute;
	}

	public void setMinute(int minute) {
		m_s32Minute = minute;
	}

	public int getRepeatMode() {
		return m_s32RepeatMode;
	}

	public void setRepeatMode(int repeatMode) {
		m_s32RepeatMode = repeatMode;
	}

	public boolean isEnable() {
		return m_bEnable;
	}

	public void setEnable(boolean enable) {
		m_bEnable = enable;
	}
}

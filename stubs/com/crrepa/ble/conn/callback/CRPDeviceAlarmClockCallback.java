// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.callback;

import com.crrepa.ble.conn.bean.CRPAlarmClockInfo;

import java.util.List;

/** Answer to CRPBleConnection.queryAllAlarmClock: the alarm clocks the watch holds. */
public interface CRPDeviceAlarmClockCallback {
	void onAlarmClock(List<CRPAlarmClockInfo> alarmClockInfo);
}

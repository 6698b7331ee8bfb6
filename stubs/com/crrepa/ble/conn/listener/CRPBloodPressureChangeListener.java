// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.listener;

/** Blood pressure results while a measurement runs: systolic and diastolic, in mmHg. */
public interface CRPBloodPressureChangeListener {
	void onBloodPressureChange(int sbp, int dbp);
}

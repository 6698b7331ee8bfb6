// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.callback;

/** Answer to CRPBleConnection.queryGoalStep: the daily step goal the watch keeps. */
public interface CRPDeviceGoalStepCallback {
	void onGoalStep(int step);
}

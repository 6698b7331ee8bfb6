// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.callback;

/** Answer to CRPBleConnection.queryTimeSystem: 0 for 12-hour, 1 for 24-hour. */
public interface CRPDeviceTimeSystemCallback {
	void onTimeSystem(int timeSystem);
}

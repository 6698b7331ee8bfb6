// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.callback;

/** Answer to CRPBleConnection.queryDeviceBattery: battery level in percent. */
public interface CRPDeviceBatteryCallback {
	void onDeviceBattery(int percent);
}

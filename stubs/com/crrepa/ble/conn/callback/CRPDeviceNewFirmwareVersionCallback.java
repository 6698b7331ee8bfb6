// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.callback;

/** Answer to CRPBleConnection.checkFirmwareVersion: a newer firmware for the watch, or none. */
public interface CRPDeviceNewFirmwareVersionCallback {
	void onNewFirmwareVersion(String version);

	void onLatestVersion();
}

// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.listener;

/** Progress of a firmware upgrade started with CRPBleConnection.startFirmwareUpgrade. */
public interface CRPBleFirmwareUpgradeListener {
	void onFirmwareDownloadStarting();

	void onFirmwareDownloadComplete();

	void onUpgradeProgressStarting();

	void onUpgradeProgressChanged(int progress, float speed);

	void onUpgradeCompleted();

	void onUpgradeAborted();

	void onError(int code, String message);
}

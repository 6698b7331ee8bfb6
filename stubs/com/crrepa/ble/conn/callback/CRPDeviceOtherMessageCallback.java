// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.callback;

/** Answer to CRPBleConnection.queryOtherMessageState: whether other-app messages are shown. */
public interface CRPDeviceOtherMessageCallback {
	void onOtherMessage(boolean isEnabled);
}

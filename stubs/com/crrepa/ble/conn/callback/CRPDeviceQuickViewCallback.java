// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.callback;

/** Answer to CRPBleConnection.queryQuickView: whether raising the wrist lights the screen. */
public interface CRPDeviceQuickViewCallback {
	void onQuickView(boolean isQuickView);
}

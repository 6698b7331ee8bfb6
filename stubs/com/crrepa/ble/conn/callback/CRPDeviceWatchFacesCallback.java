// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.callback;

/** Answer to CRPBleConnection.queryWatchFaces: the number of the watch face shown. */
public interface CRPDeviceWatchFacesCallback {
	void onWatchFaces(int type);
}

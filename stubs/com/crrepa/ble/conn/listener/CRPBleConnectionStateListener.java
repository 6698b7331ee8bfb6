// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.listener;

/**
 * Connection state changes, with the values of android.bluetooth.BluetoothProfile: 0
 * disconnected, 1 connecting, 2 connected, 3 disconnecting.
 */
public interface CRPBleConnectionStateListener {
	void onConnectionStateChange(int newState);
}

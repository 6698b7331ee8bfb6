// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.callback;

/** Answer to CRPBleConnection.queryDominantHand: 0 left hand, 1 right hand. */
public interface CRPDeviceDominantHandCallback {
	void onDominantHand(int hand);
}

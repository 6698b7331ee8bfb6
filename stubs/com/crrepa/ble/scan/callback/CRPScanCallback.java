// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.scan.callback;

import com.crrepa.ble.scan.bean.CRPScanDevice;

import java.util.List;

/** Scan results: each watch as it is found, then all found ones when the scan period ends. */
public interface CRPScanCallback {
	void onScanning(CRPScanDevice device);

	void onScanComplete(List<CRPScanDevice> devices);
}

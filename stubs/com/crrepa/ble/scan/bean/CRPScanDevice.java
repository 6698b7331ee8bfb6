// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.scan.bean;

import android.bluetooth.BluetoothDevice;

/** One watch found by a scan: Android's device for its address, and the signal strength. */
public class CRPScanDevice {
	private final BluetoothDevice m_device;
	private final int m_s32Rssi;

	public CRPScanDevice(BluetoothDevice device, int rssi) {
		m_device = device;
		m_s32Rssi = rssi;
	}

	public BluetoothDevice getDevice() {
		return m_device;
	}

	public int getRssi() {
		return m_s32Rssi;
	}
}

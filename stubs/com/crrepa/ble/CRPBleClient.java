// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.crrepa.ble.conn.CRPBleDevice;
import com.crrepa.ble.scan.bean.CRPScanDevice;
import com.crrepa.ble.scan.callback.CRPScanCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Entry to the watches around the phone. The watches in range are the ones a run adds with
 * addWatch (name, address, signal strength); there are none otherwise. A scan reports each
 * watch in range that is not connected (a connected watch stops advertising) through the scan
 * callback on the main looper, also those added while it runs, and finishes after the scan
 * period. Scanning and connecting need Android's Bluetooth adapter to be on.
 */
public class CRPBleClient {
	/** Every watch the phone has heard of, by upper-case address; shared by all clients. */
	private static final Map<String, CRPBleDevice> 	s_hmDevice = new LinkedHashMap<String, CRPBleDevice>();
	/** The scans running now, of any client. */
	private static final List<Scan> 				s_listScan = new ArrayList<Scan>();

	private Scan 									m_scan;

	private CRPBleClient() {
	}

	public static CRPBleClient create(Context context) {
		return new CRPBleClient();
	}

	private static String normalize(String strMacAddress) {
		if (strMacAddress == null) {
			return null;
		}
		String strMac = strMacAddress.trim().toUpperCase(Locale.US);
		return BluetoothAdapter.checkBluetoothAddress(strMac) ? strMac : null;
	}

	/* ---- for a run: the watches in range ---- */

	/**
	 * A watch comes into range, advertising this name, address (AA:BB:CC:DD:EE:FF) and signal
	 * strength (dBm). Running scans report it. Returns the watch, into which the run feeds its
	 * readings.
	 */
	public static CRPBleDevice addWatch(String strName, String strMacAddress, int s32Rssi) {
		String strMac = normalize(strMacAddress);
		if (strMac == null) {
			throw new IllegalArgumentException("not a Bluetooth address: " + strMacAddress);
		}
		CRPBleDevice device = obtain(strMac);
		device.setInRange(strName, s32Rssi);
		List<Scan> listScan;
		synchronized (CRPBleClient.class) {
			listScan = new ArrayList<Scan>(s_listScan);
		}
		for (Scan scan : listScan) {
			scan.postReport(device);
		}
		return device;
	}

	/** The watch leaves range; its connection drops. */
	public static void removeWatch(String strMacAddress) {
		String strMac = normalize(strMacAddress);
		CRPBleDevice device;
		synchronized (CRPBleClient.class) {
			device = strMac == null ? null : s_hmDevice.get(strMac);
		}
		if (device != null) {
			device.setOutOfRange(true);
		}
	}

	/** Forgets every watch and stops every scan, silently (for a run's clean start). */
	public static void clearWatches() {
		List<CRPBleDevice> listDevice;
		synchronized (CRPBleClient.class) {
			for (Scan scan : s_listScan) {
				scan.m_bActive = false;
			}
			s_listScan.clear();
			listDevice = new ArrayList<CRPBleDevice>(s_hmDevice.values());
			s_hmDevice.clear();
		}
		for (CRPBleDevice device : listDevice) {
			device.setOutOfRange(false);
		}
	}

	private static synchronized CRPBleDevice obtain(String strMac) {
		CRPBleDevice device = s_hmDevice.get(strMac);
		if (device == null) {
			device = new CRPBleDevice(strMac);
			s_hmDevice.put(strMac, device);
		}
		return device;
	}

	/* ---- called by the app ---- */

	/**
	 * The watch with this address, the same object each time; null when the address is not a
	 * Bluetooth address. A watch not in range can be had too, but does not connect.
	 */
	public CRPBleDevice getBleDevice(String strMacAddress) {
		String strMac = normalize(strMacAddress);
		return strMac == null ? null : obtain(strMac);
	}

	/**
	 * Scans for scanPeriod milliseconds, replacing this client's running scan. False (and no
	 * scan) when Bluetooth is off.
	 */
	public boolean scanDevice(CRPScanCallback callback, long scanPeriod) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled() || callback == null) {
			return false;
		}
		cancelScan();
		final Scan scan = new Scan(adapter, callback);
		List<CRPBleDevice> listDevice;
		synchronized (CRPBleClient.class) {
			m_scan = scan;
			s_listScan.add(scan);
			listDevice = new ArrayList<CRPBleDevice>(s_hmDevice.values());
		}
		for (CRPBleDevice device : listDevice) {
			scan.postReport(device);
		}
		scan.m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				scan.complete();
			}
		}, Math.max(0, scanPeriod));
		return true;
	}

	/** Stops this client's scan; its callback hears nothing more. */
	public void cancelScan() {
		synchronized (CRPBleClient.class) {
			if (m_scan != null) {
				m_scan.m_bActive = false;
				s_listScan.remove(m_scan);
				m_scan = null;
			}
		}
	}

	/** One running scan: reports each watch once, on the main looper. */
	private static final class Scan {
		final Handler 				m_handler = new Handler(Looper.getMainLooper());
		final BluetoothAdapter 		m_adapter;
		final CRPScanCallback 		m_callback;
		final List<CRPScanDevice> 	m_listFound = new ArrayList<CRPScanDevice>();
		final Set<String> 			m_setFound = new HashSet<String>();
		volatile boolean 			m_bActive = true;

		Scan(BluetoothAdapter adapter, CRPScanCallback callback) {
			m_adapter = adapter;
			m_callback = callback;
		}

		void postReport(final CRPBleDevice device) {
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					report(device);
				}
			});
		}

		private void report(CRPBleDevice device) {
			if (!m_bActive || !device.isInRange() || device.isConnected()
					|| !m_setFound.add(device.getMacAddress())) {
				return;
			}
			CRPScanDevice scanDevice = new CRPScanDevice(m_adapter.getRemoteDevice(device.getMacAddress()), device.getRssi());
			m_listFound.add(scanDevice);
			m_callback.onScanning(scanDevice);
		}

		void complete() {
			synchronized (CRPBleClient.class) {
				if (!m_bActive) {
					return;
				}
				m_bActive = false;
				s_listScan.remove(this);
			}
			m_callback.onScanComplete(new ArrayList<CRPScanDevice>(m_listFound));
		}
	}
}

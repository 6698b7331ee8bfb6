// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.listener;

import com.crrepa.ble.conn.bean.CRPHeartRateInfo;

/** Heart-rate readings: each value while measuring, the whole measurement, and 24-hour data. */
public interface CRPHeartRateChangeListener {
	void onMeasuring(int heartRate);

	void onMeasureComplete(CRPHeartRateInfo heartRateInfo);

	void on24HourMeasureResult(CRPHeartRateInfo heartRateInfo);
}

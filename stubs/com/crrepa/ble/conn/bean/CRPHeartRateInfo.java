// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A series of heart-rate values (beats per minute), in the order the watch measured them. */
public class CRPHeartRateInfo {
	private final List<Integer> m_listMeasureData;

	public CRPHeartRateInfo(List<Integer> measureData) {
		m_listMeasureData = Collections.unmodifiableList(new ArrayList<Integer>(measureData));
	}

	public List<Integer> getMeasureData() {
		return m_listMeasureData;
	}
}

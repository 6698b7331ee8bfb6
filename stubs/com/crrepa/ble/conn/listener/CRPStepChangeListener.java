// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.listener;

import com.crrepa.ble.conn.bean.CRPStepInfo;

/** Step counts: today's count as it changes, and past days' counts. */
public interface CRPStepChangeListener {
	void onStepChange(CRPStepInfo stepInfo);

	void onPastStepChange(int historyType, CRPStepInfo stepInfo);
}

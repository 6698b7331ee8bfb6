// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.callback;

/** Answer to CRPBleConnection.querySedentaryReminder: whether the sedentary reminder is on. */
public interface CRPDeviceSedentaryReminderCallback {
	void onSedentaryReminder(boolean isSedentary);
}

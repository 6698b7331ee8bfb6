// Stand-in for the BLE smart-watch SDK (a device, not served by any registry): only what the app calls.
package com.crrepa.ble.conn.bean;

/** A step count with the distance (metres) and calories (kcal) the watch counted with it. */
public class CRPStepInfo {
	private final int m_s32Steps;
	private final int m_s32Distance;
	private final int m_s32Calories;

	public CRPStepInfo(int steps, int distance, int calories) {
		m_s32Steps = steps;
		m_s32Distance = distance;
		m_s32Calories = calories;
	}

	public int getSteps() {
		return m_s32Steps;
	}

	public int getDistance() {
		return m_s32Distance;
	}

	public int getCalories() {
		return m_s32Calories;
	}
}

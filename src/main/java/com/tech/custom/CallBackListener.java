package com.tech.custom;

/**
 * Callback from a list adapter to its screen. s32What is the adapter's command code (0 for a
 * switch that changed), s32Position the row, and strParam the value that goes with it ("T"/"F",
 * "BOL|T"/"BOL|F", new text), or null when the command carries none.
 */
public interface CallBackListener {
	void onVideoCallBack(int s32What, int s32Position, String strParam);
}

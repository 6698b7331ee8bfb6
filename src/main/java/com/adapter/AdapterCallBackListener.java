package com.adapter;

/**
 * Callback from a list adapter to its screen: the adapter's command code, the row position and
 * up to two more integer arguments whose meaning the command defines (0 when unused).
 */
public interface AdapterCallBackListener {
	void onListenerCallBack(int s32Cmd, int s32Position, int s32Arg1, int s32Arg2);
}

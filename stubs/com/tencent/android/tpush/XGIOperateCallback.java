/*
 * Stand-in for the Tencent XG (XinGe) push SDK's XGIOperateCallback (com.tencent.android.tpush),
 * which no registry serves: the result of registerPush, called on the main thread.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	/** data is the device token (a String). */
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}

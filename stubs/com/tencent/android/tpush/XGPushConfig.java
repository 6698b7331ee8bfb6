/*
 * Stand-in for the Tencent XG (XinGe) push SDK's XGPushConfig (com.tencent.android.tpush), which
 * no registry serves: only the debug switch the code sets (the stand-in then logs its steps).
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	private static volatile boolean m_bDebug = false;

	private XGPushConfig() {
	}

	public static void enableDebug(Context context, boolean bDebug) {
		m_bDebug = bDebug;
	}

	static boolean isDebug() {
		return m_bDebug;
	}
}

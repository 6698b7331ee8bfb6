/*
 * Stand-in for the Tencent XG (XinGe) push SDK's XGPushManager (com.tencent.android.tpush), which
 * no registry serves. There is no push server: registerPush succeeds with a device token made on
 * this machine (a random UUID, kept in the app's preferences so it stays the same) and reports
 * it through the callback's onSuccess on the main thread. No message arrives.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
	private static final String TAG = "XGPushManager";
	private static final String PREFS_NAME = "xg_push_stand_in";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_SERVICE_ENABLED = "service_enabled";

	private static volatile boolean m_bRegistered = false;

	private XGPushManager() {
	}

	/** Registers the device under an account name and reports the token to the callback. */
	public static void registerPush(Context context, final String strAccount, final XGIOperateCallback callback) {
		if (context == null) {
			if (callback != null) {
				mainHandler().post(new Runnable() {
					@Override
					public void run() {
						callback.onFail(null, -1, "context is null");
					}
				});
			}
			return;
		}
		final String strToken = token(context);
		m_bRegistered = true;
		if (XGPushConfig.isDebug()) {
			Log.d(TAG, "registerPush account=" + strAccount + " token=" + strToken);
		}
		if (callback != null) {
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(strToken, 0);
				}
			});
		}
	}

	public static void unregisterPush(Context context) {
		m_bRegistered = false;
		if (XGPushConfig.isDebug()) {
			Log.d(TAG, "unregisterPush");
		}
	}

	/** Turns the push service on or off; the choice is kept in the preferences. */
	public static void enableService(Context context, boolean bEnable) {
		if (context == null) {
			return;
		}
		prefs(context).edit().putBoolean(KEY_SERVICE_ENABLED, bEnable).commit();
		if (XGPushConfig.isDebug()) {
			Log.d(TAG, "enableService " + bEnable);
		}
	}

	public static boolean isRegistered() {
		return m_bRegistered;
	}

	public static boolean isServiceEnabled(Context context) {
		return prefs(context).getBoolean(KEY_SERVICE_ENABLED, false);
	}

	private static Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}

	private static SharedPreferences prefs(Context context) {
		Context appContext = context.getApplicationContext();
		return (appContext != null ? appContext : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static synchronized String token(Context context) {
		SharedPreferences sp = prefs(context);
		String strToken = sp.getString(KEY_TOKEN, null);
		if (strToken == null) {
			strToken = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, strToken).commit();
		}
		return strToken;
	}
}

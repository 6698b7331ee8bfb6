/*
 * Stand-in for the JPush (Jiguang push) client SDK's JPushInterface (cn.jpush.android.api), which
 * no registry serves. There is no push server: init() registers with a registration id made on
 * this machine (a random UUID, kept in the app's preferences so it stays the same) and reports it
 * to the app's receivers as an ACTION_REGISTRATION_ID broadcast limited to the app's package (the
 * receiver needs an intent-filter for that action). No message arrives by itself; a run hands one
 * in by sending an ACTION_MESSAGE_RECEIVED broadcast with EXTRA_MESSAGE.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static final String PREFS_NAME = "jpush_stand_in";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	/** Broadcast when the registration id is known; the id is in EXTRA_REGISTRATION_ID. */
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	/** Broadcast for a custom message; its text is in EXTRA_MESSAGE. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static boolean m_bDebugMode = false;
	private static volatile boolean m_bStopped = true;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean bDebug) {
		m_bDebugMode = bDebug;
	}

	/** Registers and broadcasts the registration id; push is then on. */
	public static void init(Context context) {
		Context appContext = appContext(context);
		String strRegId = registrationId(appContext);
		m_bStopped = false;
		if (m_bDebugMode) {
			Log.d(TAG, "init, registration id " + strRegId);
		}
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.setPackage(appContext.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, strRegId);
		appContext.sendBroadcast(intent);
	}

	/** Turns push back on after stopPush. */
	public static void resumePush(Context context) {
		appContext(context);
		m_bStopped = false;
		if (m_bDebugMode) {
			Log.d(TAG, "resumePush");
		}
	}

	/** Turns push off until resumePush or init. */
	public static void stopPush(Context context) {
		appContext(context);
		m_bStopped = true;
		if (m_bDebugMode) {
			Log.d(TAG, "stopPush");
		}
	}

	public static boolean isPushStopped(Context context) {
		return m_bStopped;
	}

	private static Context appContext(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context can not be null");
		}
		Context appContext = context.getApplicationContext();
		return appContext != null ? appContext : context;
	}

	private static synchronized String registrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String strRegId = sp.getString(KEY_REGISTRATION_ID, null);
		if (strRegId == null) {
			strRegId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_REGISTRATION_ID, strRegId).commit();
		}
		return strRegId;
	}
}

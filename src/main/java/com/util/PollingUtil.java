package com.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * 轮询工具类
 * Restarts a service periodically through AlarmManager, so it comes back if the system stopped
 * it. Each start delivers the intent given to startPollingService, extras included.
 */
public class PollingUtil {

	private static final int REQUEST_CODE = 0;

	private PollingUtil() {
	}

	/**
	 * Schedules a repeating start of the service every s32Seconds, the first one s32Seconds from
	 * now. An intent without a component is pointed at cls. A second call replaces the first
	 * schedule (same request code, same intent filter).
	 */
	public static void startPollingService(Context context, Intent intent, int s32Seconds, Class<?> cls) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (manager == null) {
			LogUtil.e("No AlarmManager");
			return;
		}
		Intent intentPoll = new Intent(intent);
		if (intentPoll.getComponent() == null) {
			intentPoll.setClass(context, cls);
		}
		PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, intentPoll,
				PendingIntent.FLAG_UPDATE_CURRENT);
		long s64IntervalMs = s32Seconds * 1000L;
		long s64TriggerAt = SystemClock.elapsedRealtime() + s64IntervalMs;
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, s64TriggerAt, s64IntervalMs, pendingIntent);
		LogUtil.d("startPollingService " + cls.getSimpleName() + " every " + s32Seconds + "s");
	}

	/**
	 * Cancels the schedule made by startPollingService for cls. The action must be the one the
	 * polled intent had; an empty action matches an intent without one.
	 */
	public static void stopPollingService(Context context, Class<?> cls, String strAction) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (manager == null) {
			return;
		}
		Intent intent = new Intent(context, cls);
		if (!TextUtils.isEmpty(strAction)) {
			intent.setAction(strAction);
		}
		PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		manager.cancel(pendingIntent);
		pendingIntent.cancel();
		LogUtil.d("stopPollingService " + cls.getSimpleName());
	}
}

package com.service;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.util.LogUtil;

/**
 * The notification listener the band screen asks access for. Each notification posted by another
 * app goes on as a local broadcast (action: this package name, extra "text": "package|message"),
 * which MaApplication forwards to the watch when that app's push switch is on.
 */
public class NotificationMonitorService extends NotificationListenerService
{
	@Override
	public void onNotificationPosted(StatusBarNotification sbn)
	{
		Notification notification = sbn.getNotification();
		CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
		if (text == null)
		{
			text = notification.tickerText;
		}
		if (TextUtils.isEmpty(text) || getPackageName().equals(sbn.getPackageName()))
		{
			return;
		}
		LogUtil.d("onNotificationPosted: " + sbn.getPackageName());
		Intent intent = new Intent(getPackageName());
		intent.putExtra("text", sbn.getPackageName() + "|" + text);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}

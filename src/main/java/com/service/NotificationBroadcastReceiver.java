/*
 * Reacts to a notification tap that carries a non-empty "IT_DEV_ID". It stores that device ID and
 * a go-to-alarm-device flag on MaApplication before launching MaSplashActivity.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.activity.defense.MaSplashActivity;
import com.zendevel.MaApplication;

public class NotificationBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String strDevId = intent.getStringExtra("IT_DEV_ID");
		if(! TextUtils.isEmpty(strDevId))
		{
			MaApplication.setAlarmDevId(strDevId);
			MaApplication.setIsGoToAlarmDevActivity(true);
			Intent actIntent = new Intent(MaApplication.getContext(), MaSplashActivity.class);
			// The activity is started from a non-activity context, which Android requires to carry
			// FLAG_ACTIVITY_NEW_TASK.
			actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MaApplication.getContext().startActivity(actIntent);
		}
	}	
}

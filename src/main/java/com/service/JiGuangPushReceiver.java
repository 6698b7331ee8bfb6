/*
 * Handles JPush broadcasts. A registration broadcast stores the new registration ID through
 * SharedPreferencesUtil. A custom message broadcast is parsed as JSON, and its "aid" is recorded
 * in MaDataBase. Only a first-seen alarm ID is forwarded: as a notification through PushUtil when
 * the main activity is destroyed, otherwise as an in-package "ACTION_ALARM_JSON" broadcast
 * carrying the raw JSON.
 */
package com.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zendevel.MaApplication;
import com.database.MaDataBase;
import com.util.LogUtil;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import org.json.JSONObject;

/**
 * 
 * @ClassName: JiGuangPushReceiver 
 * @Description: The receiver to JPush. Saves the registration id and 
 * 				forwards new alarm messages to the application.   
 */
public class JiGuangPushReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
		{
			String strRegId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtil.d("onReceive() " + strRegId);
			SharedPreferencesUtil.saveJiGuangToken(strRegId);
		}
		else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{
			String strJson;
			try 
			{
				strJson = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				LogUtil.d("JiGuangPush onReceive() strJson = " + strJson);
				JSONObject jsonObject = new JSONObject(strJson);
				String strAid = "";
				// A missing or JSON-null "aid" leaves strAid empty, so the length check below
				// drops the message.
				if(! jsonObject.isNull("aid"))
				{
					strAid = jsonObject.getString("aid");
				}
				if(strAid.length() > 0)
				{
					MaDataBase dataBase = new MaDataBase(context);
					// The else branch logs that the ID already exists, so an alarm ID seen before
					// is not forwarded again.
					if(dataBase.isInsertAlarmId(strAid))
					{
						LogUtil.d("极光推送");
						if(PushUtil.isDestroyMainActivity())
						{
							PushUtil.processNotify("ACTION_ALARM_JSON", strJson);
						}
						else
						{
							Intent intentTo = new Intent("ACTION_ALARM_JSON");
							intentTo.putExtra("IT_ALARM_INFO", strJson);
							// Setting the package limits delivery to receivers inside this
							// application.
							intentTo.setPackage(MaApplication.getContext().getPackageName());
							MaApplication.getContext().sendBroadcast(intentTo);
						}
					}
					else
					{
						LogUtil.i("No insert alarm id, becase is exist");
					}
				}
			} 
			catch (Exception e) 
			{
				// Malformed JSON or any other failure in this branch only prints the stack trace,
				// and the message is skipped.
				e.printStackTrace();
			}
		}
	}
}

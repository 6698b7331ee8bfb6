/*
 * Receives push data messages and turns new alarms into an in-app broadcast. onMessageReceived
 * reads the "aid" entry and asks MaDataBase whether that alarm id should be stored. Only when
 * isInsertAlarmId returns true is the whole payload sent, as a flat JSON-style string, to the
 * app's own package under "ACTION_ALARM_JSON". The database uses the context copied from
 * FcmPush.context in onCreate, so that field must already be set when the service is created.
 */
package com.google;

import android.content.Context;
import android.content.Intent;

import com.zendevel.MaApplication;
import com.database.MaDataBase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.util.LogUtil;

import java.util.Map;
import java.util.Set;

public class FcmMessagingService extends FirebaseMessagingService {
	
	private static Context m_context = null;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		m_context = FcmPush.context;
	}
	
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		LogUtil.e("google push");
		String strAid = "";
		Map<String, String> map = remoteMessage.getData();
        	
        LogUtil.e("Message = " + simpleMapToJsonStr(map));
		
        if (map.containsKey("aid")) {
        	strAid = map.get("aid");
        }
		
		// A message without "aid", or with an empty one, is dropped silently. One that the
		// database turns down is only logged.
		if (strAid.length() > 0) {
			MaDataBase dbAlarha = new MaDataBase(m_context);
			if (dbAlarha.isInsertAlarmId(strAid)) {
				Intent intent = new Intent("ACTION_ALARM_JSON");
				// Setting the package limits delivery to receivers inside this app.
				intent.setPackage(MaApplication.getContext().getPackageName());
				intent.putExtra("IT_ALARM_INFO", simpleMapToJsonStr(map));
				MaApplication.getContext().sendBroadcast(intent);
			} else {
				LogUtil.i("No insert alarm id, becase is exist");
			}
		}
	}
	
    /**
     * Wraps every key and value in quotes, with no escaping, so {aid=7, t=x} becomes
     * {"aid":"7","t":"x"}. The order follows the map's key order. A null or empty map gives "".
     */
    private String simpleMapToJsonStr(Map<String, String> map) {
    	String strJson = "";
		if ((map == null) || map.isEmpty()) {return strJson;}
		
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		Set<?> keys = map.keySet();
		for (Object key : keys) {
			sb.append("\"");
			sb.append(key);
			sb.append("\":");
			sb.append("\"");
			sb.append(map.get(key));
			sb.append("\",");
	    } //for-each
		// Cuts the trailing comma left by the last entry before closing the brace.
		strJson = sb.substring(0, sb.length() - 1);
		strJson += "}";
		return strJson;
	}
	
}

package com.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.database.MaMsmDataBase;
import com.util.LogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs from login to log out. It listens for incoming SMS and records each message that comes
 * from the number of a panel saved on the SMS control screen in the SMS log (MaMsmDataBase log
 * table, type LOG_RECV), under that panel's name, next to the commands MaSendActivity logs as
 * LOG_SEND. Messages from other numbers are left alone.
 */
public class SmsService extends Service
{
	private MaMsmDataBase m_dataBase;
	private boolean m_bIsRegistered = false;

	private BroadcastReceiver m_smsReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction()))
			{
				return;
			}
			SmsMessage[] arrayMessages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
			if (arrayMessages == null)
			{
				return;
			}
			// A long message arrives in several parts from the same sender: join them in order
			// before recording.
			Map<String, StringBuilder> hmBody = new LinkedHashMap<String, StringBuilder>();
			for (SmsMessage smsMessage : arrayMessages)
			{
				if (smsMessage == null || smsMessage.getOriginatingAddress() == null)
				{
					continue;
				}
				String strTel = smsMessage.getOriginatingAddress();
				StringBuilder sb = hmBody.get(strTel);
				if (sb == null)
				{
					sb = new StringBuilder();
					hmBody.put(strTel, sb);
				}
				if (smsMessage.getMessageBody() != null)
				{
					sb.append(smsMessage.getMessageBody());
				}
			}
			for (Map.Entry<String, StringBuilder> entry : hmBody.entrySet())
			{
				recordMessage(entry.getKey(), entry.getValue().toString());
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		LogUtil.i("SmsService onCreate");
		m_dataBase = new MaMsmDataBase(this);
		// The tables are otherwise made only when the SMS control screen is first opened.
		m_dataBase.initDeviceTable();
		m_dataBase.initLogTable();

		IntentFilter intentFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		registerReceiver(m_smsReceiver, intentFilter);
		m_bIsRegistered = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Login starts the service again on every login; the receiver is registered once in
		// onCreate. Sticky, so that it keeps listening until log out stops it.
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		LogUtil.i("SmsService onDestroy");
		if (m_bIsRegistered)
		{
			unregisterReceiver(m_smsReceiver);
			m_bIsRegistered = false;
		}
		super.onDestroy();
	}

	/**
	 * Logs the message under the name of the first saved panel whose number matches the sender.
	 * Returns the new log row id, or -1 when no panel matches or the insert fails.
	 */
	private long recordMessage(String strTel, String strContent)
	{
		String strName = findDeviceName(strTel);
		if (strName == null)
		{
			LogUtil.d("SmsService: sms not from a saved panel: " + strTel);
			return -1;
		}
		LogUtil.d("SmsService: sms from " + strName);
		return m_dataBase.insertLogData(strName, strTel, strContent, MaMsmDataBase.LOG_RECV);
	}

	/**
	 * Numbers are compared as phone numbers, so "+86 138..." and "138..." match.
	 */
	private String findDeviceName(String strTel)
	{
		String strName = null;
		Cursor cursor = m_dataBase.fetchDeviceAllData();
		if (cursor == null)
		{
			return null;
		}
		try
		{
			int s32TelColumn = cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL);
			int s32NameColumn = cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME);
			while (cursor.moveToNext())
			{
				String strDevTel = cursor.getString(s32TelColumn);
				if (strDevTel != null && strDevTel.length() > 0 && PhoneNumberUtils.compare(strDevTel, strTel))
				{
					strName = cursor.getString(s32NameColumn);
					break;
				}
			}
		}
		finally
		{
			cursor.close();
		}
		return strName;
	}
}

/*
 * Keeps one native push connection through PushCore. onStart reads settings from the start intent,
 * or from SharedPreferences when restarted with a null intent, and passes them to
 * startServConnect. That method opens a handle, registers this service, and sets the network info
 * and a Login XML built by XmlDevice before starting the run. A nonzero m_s64AlivePush marks a
 * live connection and blocks a second connect. Native XML reaches TPCallBack, which hands it to
 * m_handler; the handler rebroadcasts InfoPush messages as "ACTION_ALARM_XML", deduplicating alarm
 * pushes through MaDataBase.
 */
package com.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.melvenia.AppDef;
import com.seldeto.api.PushCore;
import com.struct.StructNetInfo;
import com.util.LogUtil;
import com.util.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.w3c.dom.Document;

public class PushService extends Service
{
	/**
	 * Keys in the package-named SharedPreferences where connection settings are saved, so a
	 * restart without an intent can reconnect with the same values.
	 */
	public final static String SP_PUSH_TOKEN = "SP_PUSH_TOKEN";
	public final static String SP_PUSH_SERVER_ADDRESS = "SP_PUSH_SERVER_ADDRESS";
	public final static String SP_PUSH_SERVER_PORT = "SP_PUSH_SERVER_PORT";
	public final static String SP_PUSH_SERVER_PSW = "SP_PUSH_SERVER_PSW";
	public final static String SP_PUSH_SERVER_ACCOUNT = "SP_PUSH_SERVER_ACCOUNT";
	public final static String SP_PUSH_IDENTITY_ID = "SP_PUSH_IDENTITY_ID";
	public final static String SP_PUSH_PEM = "SP_PUSH_PEM";
	
	private String m_strServerIp;
	private String m_strAccount;
	private int m_s32ServerPort;
	private String m_strPsw;
	private String m_strIdentityId;
	private int m_s32Pem;
	private String m_strToken;
	private boolean m_bIsEnable;
	/**
	 * Native handle from TPOpenHandle. A value of 0 means no connection, and onStart only connects
	 * while it is 0.
	 */
	private long m_s64AlivePush;
	private StructNetInfo m_stNetInfo;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;		//必须实现的方法
	}
	
	/**
	 * A null intent means the service was restarted without a start request, so the settings must
	 * come from the saved preferences.
	 */
	@Override
	public void onStart(Intent intent, int startId) 
	{
		LogUtil.e("onStart");
		Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "onStart");
		if(intent == null)
		{
			LogUtil.i("PushService ==  onStart() intent == null");
			if(m_s64AlivePush == 0)
			{
				SharedPreferences perferences = getSharedPreferences(getPackageName(), 0);
				m_strServerIp = perferences.getString(SP_PUSH_SERVER_ADDRESS, "");
				m_s32ServerPort = perferences.getInt(SP_PUSH_SERVER_PORT, 0);
				m_strIdentityId = perferences.getString(SP_PUSH_IDENTITY_ID, "");
				m_strAccount = perferences.getString(SP_PUSH_SERVER_ACCOUNT, "");
				m_strPsw = perferences.getString(SP_PUSH_SERVER_PSW, "");
				m_s32Pem = perferences.getInt(SP_PUSH_PEM, 0);
				m_strToken = perferences.getString(SP_PUSH_TOKEN, "");
				
				if(m_strServerIp != null)
					startServConnect(m_strServerIp, m_s32ServerPort, m_strAccount, m_strPsw, m_strIdentityId, m_s32Pem, m_strToken);
				else
					LogUtil.d("m_strServerIp == null");
			}
			else
			{
				LogUtil.i("PushService running");
			}
		}
		else
		{
			if(m_s64AlivePush == 0)
			{
				m_strAccount = intent.getStringExtra("IT_PUSH_ACCOUNT");
				m_strPsw = intent.getStringExtra("IT_PUSH_PSW");
				m_strServerIp = intent.getStringExtra("IT_PUSH_ADDRESS");
				m_s32ServerPort = intent.getIntExtra("IT_PUSH_PORT", 0);
				m_bIsEnable = intent.getBooleanExtra("IT_PUSH_ENABLE", false);
				m_strIdentityId = intent.getStringExtra("IT_PUSH_IDENTITY_ID");
				m_s32Pem = intent.getIntExtra("IT_PUSH_PEM", 0);
				m_strToken = intent.getStringExtra("IT_PUSH_TOKEN");
				
				LogUtil.i("m_strAccount = " + m_strAccount);
				LogUtil.i("m_strServerIp = " + m_strServerIp);
				LogUtil.i("m_s32ServerPort = " + m_s32ServerPort);
				LogUtil.i("m_bIsEnable = " + m_bIsEnable);
				LogUtil.i("m_strIdentityId = " + m_strIdentityId);
				
				// A request with IT_PUSH_ENABLE false, or without that extra (the default is
				// false), ends the whole process, not just this service.
				if(! m_bIsEnable)
				{
					System.exit(0);
				}
				else
				{
					SharedPreferences preferences = getSharedPreferences(getPackageName(), 0);
					// An intent that carries an address overwrites the saved settings. One without
					// an address falls back to the previously saved settings.
					if(m_strServerIp != null)
					{
						SharedPreferences.Editor preditor = preferences.edit();
						preditor.putString(SP_PUSH_SERVER_ACCOUNT, m_strAccount);
						preditor.putString(SP_PUSH_SERVER_PSW, m_strPsw);
						preditor.putString(SP_PUSH_SERVER_ADDRESS, m_strServerIp);
						preditor.putInt(SP_PUSH_SERVER_PORT, m_s32ServerPort);
						preditor.putString(SP_PUSH_IDENTITY_ID, m_strIdentityId);
						preditor.putInt(SP_PUSH_PEM, m_s32Pem);
						preditor.putString(SP_PUSH_TOKEN, m_strToken);
						// commit writes synchronously, so the settings are on disk before the
						// connection starts.
						preditor.commit();
					}
					else
					{
						m_strAccount = preferences.getString(SP_PUSH_SERVER_ACCOUNT, "");
						m_strPsw = preferences.getString(SP_PUSH_SERVER_PSW, "");
						m_strServerIp = preferences.getString(SP_PUSH_SERVER_ADDRESS, "");
						m_s32ServerPort = preferences.getInt(SP_PUSH_SERVER_PORT, 0);
						m_strIdentityId = preferences.getString(SP_PUSH_IDENTITY_ID, "");
						m_s32Pem = preferences.getInt(SP_PUSH_PEM, 0);
						m_strToken = preferences.getString(SP_PUSH_TOKEN, "");
					}
					if(m_strServerIp != null)
						startServConnect(m_strServerIp, m_s32ServerPort, m_strAccount, m_strPsw, m_strIdentityId, m_s32Pem, m_strToken);
					else
						LogUtil.d("m_strServerIp == null");
				}
			}
			else
			{
				LogUtil.i("onStart() m_s64AlivePush != 0");
				// While connected, only the enable flag is read; new address or account extras are
				// ignored until the handle is closed.
				m_bIsEnable = intent.getBooleanExtra("IT_PUSH_ENABLE", false);
				LogUtil.i("m_bIsEnable = " + m_bIsEnable);
				if(! m_bIsEnable)
				{
					System.exit(0);
				}
			}
		}
	}
	
	/**
	 * The callback, the network info and the login payload are all set on the handle before
	 * TPStartRun starts it.
	 */
	private void startServConnect(String strIp, int port, String strAccount, String strPsw, String strIdentityId, int s32Pem, String strToken)
	{
		LogUtil.e("startServConnect");
		Log.e("startServConnect", "TPCallBack");
		m_stNetInfo = new StructNetInfo();
		m_stNetInfo.setDomain(strIp);
		m_stNetInfo.setPort(port);
		
		m_s64AlivePush = PushCore.TPOpenHandle();
		PushCore.TPSetCallBack(m_s64AlivePush, PushService.this);
		
		try 
		{
			// If serializing the network info throws IOException, TPSetNetInfo is skipped, but the
			// login setup and the start still run.
			ByteArrayOutputStream baos = m_stNetInfo.getByteArrayOutputStream();
			PushCore.TPSetNetInfo(m_s64AlivePush, baos.toByteArray(), baos.size());
		} 
		catch (IOException e1) 
		{
			e1.printStackTrace();
		}
		
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		byte[] aList;
		
		// RegType is fixed to "android", Uuid carries the push token, PushEn is always true, and
		// the password goes through setPwdValue instead of setStrValue.
		editMapLabel.put("Account", XmlDevice.setStrValue(strAccount));
		editMapLabel.put("Psw", XmlDevice.setPwdValue(strPsw));
		editMapLabel.put("RegType", XmlDevice.setStrValue("android"));
		editMapLabel.put("IdentityId", XmlDevice.setStrValue(strIdentityId));
		editMapLabel.put("Pem", XmlDevice.setS32Value(s32Pem));
		editMapLabel.put("Uuid", XmlDevice.setStrValue(strToken));
		editMapLabel.put("PushEn", XmlDevice.setBolValue(true));
		
		// Builds the Pat/Login request bytes from the map, using the R.array.Login label list.
		aList = XmlDevice.setSimplePara("Pat", "Login", editMapLabel, R.array.Login);
		
		PushCore.TPSetTapInfo(m_s64AlivePush, aList, aList.length);
		
		PushCore.TPStartRun(m_s64AlivePush);
	}
	
	/**
	 * Stops and closes the handle, then resets it to 0 so a later onStart can connect again. It
	 * does nothing when there is no handle.
	 */
	private void stopServConnect()
	{
		if(m_s64AlivePush != 0)
		{
			PushCore.TPStopRun(m_s64AlivePush);
			PushCore.TPCloseHandle(m_s64AlivePush);
			m_s64AlivePush = 0;
		}
	}
	
	/**
	 * TPCallBack posts here so parsing, database work and broadcasts run on the looper of the
	 * thread that built the service, not on the caller's thread.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() 
	{
		
		@Override
		public boolean handleMessage(Message msg) 
		{
			byte[] aXmlValue;
			Document document;
			String[] strLables;
			String strAlarmId;
			
			LogUtil.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			aXmlValue = ((String)msg.obj).getBytes();
			
			LogUtil.e("Message = " + new String(aXmlValue));
			ByteArrayInputStream inStream = new ByteArrayInputStream(aXmlValue);
			document = XmlDevice.parseInStreamToDoc(inStream);
			if (document != null)
			{
				// The last XML label names the message type, and a message needs at least three
				// labels to be handled.
				strLables = XmlDevice.getXmlLabel(document);
				String strLast = strLables[strLables.length - 1];
				if(strLables.length >= 3)
				{
					if(strLast.equals("InfoPush"))
					{
						// Info type 1 is treated as an alarm: it needs a non-empty alarm ID that
						// MaDataBase has not seen. Every other info type is forwarded without that
						// check.
						if(XmlDevice.getInfoPushInfoType(document) == 1)
						{
							strAlarmId = XmlDevice.getInfoPushAlarmId(document);
							if(strAlarmId.length() > 0)
							{
								MaDataBase dataBase = new MaDataBase(PushService.this);
								if(dataBase.isInsertAlarmId(strAlarmId))
								{
									Intent intent = new Intent("ACTION_ALARM_XML");
									intent.setPackage(MaApplication.getContext().getPackageName());
									// The broadcast carries the original XML string, not the
									// parsed document.
									intent.putExtra("IT_ALARM_INFO", (String)msg.obj);
									MaApplication.getContext().sendBroadcast(intent);
								}
								else
								{
									LogUtil.i("No insert alarm id, becase is exist");
								}
							}
						}
						else
						{
							Intent intent = new Intent("ACTION_ALARM_XML");
							intent.setPackage(MaApplication.getContext().getPackageName());
							intent.putExtra("IT_ALARM_INFO", (String)msg.obj);
							MaApplication.getContext().sendBroadcast(intent);							
						}	
					}
					else if(strLast.equals("Alarm"))
					{
						LogUtil.i("Alarm");
					}
				}
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing here.
			return false;
		}
	}); 
	
	/**
	 * The bytes are decoded with the platform default charset and sent to m_handler as a String in
	 * msg.obj.
	 */
	public void TPCallBack(byte[] aXmlValue)
	{
		Log.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "TPCallBack");
		LogUtil.e("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		LogUtil.e("Message = " + new String(aXmlValue));
		
		String szValue = new String(aXmlValue);
		Message msg = new Message();
		msg.obj = szValue;  
		if(m_handler != null)
			m_handler.sendMessage(msg);
	}
	
	/**
	 * Cancels the push notification with AppDef.NOTIFICATION_PUSH_ID and closes the native handle,
	 * then terminates the process.
	 */
	@Override
	public void onDestroy()
	{
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(AppDef.NOTIFICATION_PUSH_ID);
		stopServConnect();
		System.exit(0);
		super.onDestroy();
	}
	
}

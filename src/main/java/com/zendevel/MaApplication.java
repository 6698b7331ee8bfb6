/*
 * Runs as the app-wide Application for an alarm-panel client that also drives a BLE smart band.
 * onCreate stores the context. Only in the main process does it then fix the push mode, register
 * the alarm and network receiver, open the device database, load sounds and start the push
 * library. In every process it sets up the BLE client, the call, SMS and local-broadcast
 * forwarders, and GPS updates. processNotifyMainThread turns XML or JSON alarm pushes into table
 * updates, ACTION_UPDATE broadcasts, sounds, notifications, dialogs or the video screen. Static
 * fields and SharedPreferences helpers share state across screens, and the preference helpers need
 * m_context set first.
 */
package com.zendevel;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.activity.defense.MaAlarmVideoActivity;
import com.activity.defense.MaDeviceAlarmDialogActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.crrepa.ble.CRPBleClient;
import com.crrepa.ble.conn.CRPBleConnection;
import com.crrepa.ble.conn.bean.CRPAlarmClockInfo;
import com.database.MaDataBase;
import com.database.MaInfoPushDataBase;
import com.google.FcmPush;
import com.melvenia.AppDef;
import com.seldeto.manage.NetManage;
import com.service.NotificationBroadcastReceiver;
import com.service.PushService;
import com.struct.StructDocument;
import com.struct.StructNetInfo;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.util.AlarmUtil;
import com.util.DeviceUuidFactory;
import com.util.LogUtil;
import com.util.PollingUtil;
import com.util.SharedPreferencesUtil;
import com.util.ToastUtil;
import com.util.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Most state is static. The BLE client, sound pool, GPS listener, alarm receiver, handler and SMS
 * filter live on the Application instance instead, and getRxBleClient reaches the client through
 * the application context.
 */
public class MaApplication extends MultiDexApplication{
	
	/**
	 * Captured first in onCreate. getContext, the preference helpers, the path helpers and the SMS
	 * and call forwarding all read it, so none of them work before the application is created.
	 */
	private static Context m_context;
	// 各个模板及FragmentActivity共享的数据
	private static List<HashMap<String, Object>> m_listMapMainArea;
	private static List<HashMap<String, Object>> m_listMapSubArea;
	/**
	 * Main device list shared with screens. upDateAlarmState, upDateState and upDevAlias refill it
	 * in place from the database, so a list handed in through setMainDevList is cleared and
	 * rewritten by them.
	 */
	private static List<HashMap<String, Object>> m_listMapMainDev;
	private static List<HashMap<String, Object>> m_listMapSubDev;
	private static String m_strApkUpdateName;
	public static final String TAG = "SmartSystem";
	public static final String SP_ACCOUNT = "SP_ACCOUNT";
	public static final String SP_PASSWORD = "SP_PASSWORD";
	public static final String SP_LOGIN_ADDRESS = "SP_LOGIN_ADDRESS";
	public static final String SP_LOGIN_PORT = "SP_LOGIN_PORT";
	public static final String SP_LOGIN_CUSTOM_ID = "SP_LOGIN_CUSTOM_ID";
	public static final String SP_REG_ADDRESS = "SP_REG_ADDRESS";
	public static final String SP_REG_PORT = "SP_REG_PORT";
	public static final String SP_PUSH_ADDRESS = "SP_PUSH_ADDRESS";
	public static final String SP_PUSH_PORT = "SP_PUSH_PORT";
	public static final String SP_PUSH_TOKEN = "SP_PUSH_TOKEN";
	public static final String SP_PUSH_SWITCH = "SP_PUSH_SWITCH";
	public static final String SP_PHONE_PUSH_SWITCH = "SP_PHONE_PUSH_SWITCH";
	public static final String SP_USER_TYPE = "SP_USER_TYPE";
	public static final String SP_REQ_MARK_MAIN = "SP_RET_MARK_MAIN";
	public static final String SP_USER_DB_ID = "SP_USER_DB_ID";
	public static final String SP_ACCOUNT_SET_INFO = "SP_ACCOUNT_SET_INFO";
	public static final String SP_JI_GUANG_TOKEN = "SP_JI_GUANG_TOKEN";
	public static final String SP_XIN_GE_TOKEN = "SP_XIN_GE_TOKEN";
	public static final String SP_FCM_TOKEN = "SP_FCM_TOKEN";
	public static final String SP_MESSAGE_QQ = "SP_MESSAGE_QQ";
	public static final String SP_MESSAGE_SMS = "SP_MESSAGE_SMS";
	public static final String SP_MESSAGE_WECHAT = "SP_MESSAGE_WECHAT";
	// IP网络点对点连接特有字段
	public static final String SP_P2P_ADDRESS = "SP_P2P_ADDRESS";
	public static final String SP_P2P_FLAG = "SP_P2P_FLAG";	
	public static final String SP_HAVE_P2P = "SP_HAVE_P2P";	
	public static final String SP_AREA_ID = "SP_AREA_ID";	
	public static final String SP_AUTO_LOGIN = "SP_AUTO_LOGIN";
	public static final String IT_PUSH_ADDRESS = "IT_PUSH_ADDRESS";
	public static final String IT_PUSH_PORT = "IT_PUSH_PORT";
	public static final String IT_PUSH_ACCOUNT = "IT_PUSH_ACCOUNT";
	public static final String IT_PUSH_PSW = "IT_PUSH_PSW";
	public static final String IT_PUSH_IDENTITY_ID = "IT_PUSH_IDENTITY_ID";
	public static final String IT_PUSH_ENABLE = "IT_PUSH_ENABLE";
	public static final String IT_PUSH_PEM = "IT_PUSH_PEM";
	public static final String IT_PUSH_TOKEN = "IT_PUSH_TOKEN";
	public static final String ACTION_UPDATE = "ACTION_UPDATE";
	public static final String ACTION_ALARM_XML = "ACTION_ALARM_XML";
	public static final String ACTION_ALARM_JSON = "ACTION_ALARM_JSON";
	public static final String IT_ALARM_INFO = "IT_ALARM_INFO";
	public static final String IT_ACTION = "IT_ACTION";
	public static final String IT_DEV_ID = "IT_DEV_ID";
	public static final String IT_DEV_TYPE = "IT_DEV_TYPE";
	public static final String IT_DEV_CH = "IT_DEV_CH";
	public static final String IT_ALARM_STATUS = "AlarmStatus";
	public static final String IT_DEV_DID = "IT_DEV_DID";
	/**
	 * Written only through setIsAppForeground. While it is true, showPushNotification skips the
	 * status-bar notification. It is separate from isAppOnForeground, which asks the
	 * ActivityManager instead.
	 */
	private static boolean m_bIsAppOnForeground = false;
	private static boolean m_bIsShowUpdateDialog = false;// 防止重复弹出更新框
	// 数据库
	private static MaDataBase m_dataBase = null;
	/**
	 * Store for device coordinates carried in alarm pushes; created lazily on the first InfoType 1
	 * message.
	 */
	private static MaInfoPushDataBase m_InfoPushdataBase = null;
	/**
	 * Per-instance BLE client created in onCreate for every process; other classes reach it
	 * through getRxBleClient.
	 */
	private CRPBleClient		m_BleClient;
	/**
	 * Holds the seven clips loaded in onCreate. playSound uses fixed IDs 1 to 7, so the load order
	 * in onCreate must stay in step with those numbers.
	 */
	private SoundPool SP;// 声明一个SoundPool
	// 具体界面显示数据
	private static HashMap<String, Object> m_MyHomePanelData;
	private static HashMap<String, Object> m_MyShopPanelData;
	private static HashMap<String, Object> m_MyHomeVideoData;
	private static HashMap<String, Object> m_SmartAccessData;
	private static HashMap<String, Object> m_SmartOnBoardData;
	private static HashMap<String, Object> m_MyShopVideoData;
	private static HashMap<String, Object> m_SmartGatewayData;
	private static HashMap<String, Object> m_SmartRemoteData;
	/**
	 * Band connection set by whichever screen connects. The SMS, call and local-broadcast
	 * forwarders send nothing while it is null.
	 */
	private static CRPBleConnection		m_BleConnection;
	// 应用版本区分
	private static boolean m_bIsDoublePush;
	/**
	 * Selects the third-party push library. initVersionInfo sets it to 3, and initPush,
	 * setupPushService and destroyPushService switch on it: 1, 2 and 3 pick the three imported
	 * libraries and 0 the built-in service.
	 */
	private static int m_s32PushMode;
	private static boolean m_bIsAlarmDevice = true;// 是否当前设备报警弹窗
	private static String m_strAlarmDevId;
	private static boolean m_bIsGoToAlarmDevActivity = false;// 收到报警端口是否进入报警视频界面
	private static boolean m_bIsPtzMirror = true;
	/**
	 * Only 0 or 1 is ever stored, because setDevType maps any other value to 0.
	 */
	private static int m_s32DevType = 0;
	
	/**
	 * Band alarm-clock entries; setAlarmClockInfo stores the given list reference itself.
	 */
	private static List<CRPAlarmClockInfo> m_alarmClockInfo;
	/**
	 * Written by both the platform LocationListener and the Baidu listener, whichever reports
	 * last, and read by sendLocation. It stays 0.0 until a fix arrives.
	 */
	private static double m_dCurrentlon;
	private static double m_dCurrentla;
	private static String m_strAddress;
	/**
	 * Plain flag exposed through setIsSetPara and isSetPara; nothing else in this class reads it.
	 */
	private static boolean m_bIsSetPara = false;
	
	/**
	 * GPS listener registered by LocationFinder. Only onLocationChanged does work; the provider
	 * and status callbacks are left empty.
	 */
	private final LocationListener  locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {

			// The shared coordinates are updated before the geocoder lookup, so they stay current
			// even when the lookup below throws.
			if (location != null) {
				m_dCurrentla = location.getLatitude();
				m_dCurrentlon = location.getLongitude();
				try {
					// Asks for at most one result and takes the first. An empty result list throws
					// IndexOutOfBoundsException, which the empty catch absorbs, leaving the
					// previous area name and URL in place.
					Address Address1 = m_gc.getFromLocation(
							location.getLatitude(),
							location.getLongitude(), 1).get(0);
					m_strAreaName = Address1.getLocality();
					// Spaces become %20 so the locality can sit in the URL query; for example, a
					// locality "New York" gives city=New%20York. A null locality throws here and
					// is swallowed the same way.
					m_strArea = m_strAreaName.replaceAll(" ", "%20");
					m_strJdWeatherUrl = "https://way.jd.com/he/freeweather?" +
							"city=" + m_strArea + "&appkey=JD_APP_KEY_PLACEHOLDER";
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		// Must come first, because isMainProcess and every static helper read m_context.
		m_context = getApplicationContext();

		LogUtil.setCustomTagPrefix(TAG);
		// Push set-up, the alarm receiver, the database and the sounds run only in the main
		// process; a process named package:suffix gets none of them. The statements after this
		// block run in every process.
		if (isMainProcess()) {// 主进程
			// initVersionInfo sets m_s32PushMode, which initPush switches on, so it must run
			// before initPush.
			initVersionInfo();
			// 注册广播
			registerBoradcastReceiver();
			// Opened here for the main process; processNotifyMainThread also creates it lazily
			// when it is still null.
			m_dataBase = new MaDataBase(this);
			// 初始化为未知
			setDevType(0);
			// 初始化soundpool
			SP = new SoundPool(6, AudioManager.STREAM_SYSTEM, 5);
			// playSound relies on this load order for its IDs: stay 1, disarm 2, arm 3, offline 4,
			// online 5, alarm 6, and the light-control clip 7. The last argument is the load
			// priority.
			SP.load(this, R.raw.stay, 1);
			SP.load(this, R.raw.disarm, 2);
			SP.load(this, R.raw.arm, 3);
			SP.load(this, R.raw.offline, 4);
			SP.load(this, R.raw.online, 5);
			SP.load(this, R.raw.alarm, 6);
			// 初始化灯控音频
			SP.load(this, R.raw.arm_sound, 7);
			// Registers the push library chosen by m_s32PushMode and copies its stored token into
			// the generic push token.
			initPush();
		}
		
		// Runs in every process and replaces the TAG prefix set above with the package name.
		LogUtil.setCustomTagPrefix(getAppPackageName());
		m_BleClient     = CRPBleClient.create(this);
		//注册监听电话
		TelephonyManager  telMan  = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes go to MyPhoneStateListener, which forwards ringing calls to the band.
		telMan.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		
		
		//注册监听短信
		m_intentFilter.setPriority(Integer.MAX_VALUE);
		// With the highest priority this receiver comes first among ordered receivers of the same
		// SMS broadcast. It only reads the message and never aborts it.
		registerReceiver(m_smsBR,m_intentFilter);
		IntentFilter intentFilter = new IntentFilter();
		// The local action is the package name itself. Senders must put "package|text" in the text
		// extra that LocalBroadcastReceiver splits.
		intentFilter.addAction(getPackageName());
		LocalBroadcastManager.getInstance(m_context).registerReceiver(LocalBroadcastReceiver, intentFilter);
	
		
			// Starts GPS updates only if a location permission is already granted, and returns
			// silently otherwise.
			LocationFinder();
	}
	
	/**
	 * Casts the given context's application context to this class, so it works from any component
	 * of this app and returns the client created in onCreate.
	 */
	public static CRPBleClient getRxBleClient(Context context) {
		MaApplication application = (MaApplication) context.getApplicationContext();
		return application.m_BleClient;
	}


	/**
	 * Registers the library for the current mode and copies its stored token into SP_PUSH_TOKEN,
	 * which startMeiAnPush later hands to PushService. With mode 3 from initVersionInfo, only the
	 * FCM branch runs.
	 */
	private void initPush () {
		switch (m_s32PushMode) {
		case 1:// 极光推送
			JPushInterface.setDebugMode(true);
			JPushInterface.init(m_context);
			// Saves whatever token is stored at this moment, which can be an empty string on a
			// first start.
			savePushToken(getJiGuangToken());
			LogUtil.d("PUSH_MODE_JIGUANG id=" + getJiGuangToken());
			break;
		case 2:// 信鸽推送
			XGPushConfig.enableDebug(m_context, true);
			// The callback runs later. On success it stores the new token and refreshes
			// SP_PUSH_TOKEN, so the immediate save below may still copy the previous or an empty
			// token.
			XGPushManager.registerPush(m_context, "APP", new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					LogUtil.i("XinGe onSuccess() : " + data);
					saveXinGeToken((String) data);
					savePushToken(getXinGeToken());
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					LogUtil.e("XinGe onFail() : " + data + ", s32ErrCode = " + errCode + ", strMsg = " + msg);
				}
			});
			XGPushManager.enableService(m_context, true);
			savePushToken(getXinGeToken());
			LogUtil.d("PUSH_MODE_XINGE id=" + getXinGeToken());
			break;
		case 3:// FCM推送
			// The token saved next is the one already stored under SP_FCM_TOKEN, whose setter is
			// saveFcmToken.
			FcmPush.init(m_context);
			savePushToken(getFcmToken());
			LogUtil.d("Init fcm push id=" + getFcmToken());
			break;
		// Mode 0 and any unknown value register no third-party library here.
		default:
			LogUtil.d("Init meian push");
			break;
		}
	}
	
	/**
	 * Hard-wires double push with mode 3. setupPushService therefore calls startMeiAnPush and
	 * resumes no library, and destroyPushService stops the built-in service and unregisters FCM.
	 */
	private void initVersionInfo () {
		// 双推模式：内置推送服务与三方推送同时使用
		m_bIsDoublePush = true;
		m_s32PushMode = 3;// FCM推送
	}
	
	/**
	 * Alarm actions, screen on and off, and connectivity changes share one receiver, and the
	 * permission argument applies to every action in this filter.
	 */
	private void registerBoradcastReceiver () {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_ALARM_XML);
        intentFilter.addAction(ACTION_ALARM_JSON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only holders of the signature permission (this app, the system) may send these.
        registerReceiver(m_broadcastReceiverNotice, intentFilter, "com.zendevel.permission.ALARM_MESSAGE", null);
    }
	
	/**
	 * Alarm broadcasts go to processNotifyMainThread, screen changes are only logged, and a
	 * connectivity change triggers a fresh server-info request.
	 */
	private BroadcastReceiver     m_broadcastReceiverNotice = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            // Both alarm actions carry the payload in IT_ALARM_INFO; the action tells
            // processNotifyMainThread which parser to use.
            if (strAction.equals(ACTION_ALARM_XML) || strAction.equals(ACTION_ALARM_JSON)) {
                // Keeps alarm handling in the main process, where the database and sound pool were
                // created.
                if (isMainProcess()) {
                    processNotifyMainThread(intent, strAction);
                }
            } else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
            	LogUtil.d("Screen on");
            } else if (strAction.equals(Intent.ACTION_SCREEN_OFF)) {
            	LogUtil.d("Screen off");
            } else if (strAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 网络改变时重新获取服务器信息
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a worker thread so the request is issued off the main thread;
                        // its XML reply comes back through m_handler.
                        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        if (networkInfo != null) {
                            // Only Wi-Fi and mobile networks trigger the request; other network
                            // types and no network do nothing.
                            switch (networkInfo.getType()) {
                                case ConnectivityManager.TYPE_WIFI:
                                case ConnectivityManager.TYPE_MOBILE:
                                	// 发送SERVER_INFO到云端获取IP通道地址
                                	HashMap<String, String> editMapLabel = new HashMap<String, String>();
                					editMapLabel.put("CustomId", XmlDevice.setS32Value(SharedPreferencesUtil.getLoginCustomId()));
                					// The request carries only the stored login custom ID and is
                					// sent to the stored login address and port.
                					byte[] bytesXml = XmlDevice.setSimplePara("Pat", "ServerInfo",
                							editMapLabel, R.array.ServerInfo);
                					NetManage.getSingleton()
                					.reqOnceTap(m_handler,SharedPreferencesUtil.getLoginAddress (),
                							SharedPreferencesUtil.getLoginPort (), bytesXml, 18);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }).start();
            }
        }
    };
    
    /**
     * Receives NetManage replies. It is created as an Application field on the main thread, so it
     * is bound to the main looper and handleMessage runs there. Returning false leaves each
     * message to default handling as well.
     */
    private Handler  m_handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what ==  NetManage.MSG_XML) {
				StructDocument stDocument = (StructDocument) msg.obj;
				Document document = stDocument.getDocument();
				String strLabel[] = stDocument.getArrayLabels();
				// The last label names the reply, for example Pos for sendLocation's report or
				// ServerInfo for the connectivity request.
				String strLastLable = strLabel[strLabel.length - 1];

				// A location-report reply is only logged with its error code; nothing more happens
				// for either result.
				if (strLastLable.equals("Pos")) {// 位置上报返回
					HashMap<String, String> map = XmlDevice
							.parseThird(stDocument.getDocument());
					String Err = XmlDevice.getStrValue(map.get("Err"));
					LogUtil.d("Err" + Err);
					if (Err.equals("00")) {

						}

				}else  if ("ServerInfo".equals(strLastLable)) {
					// Only a successful reply changes anything. The registration address and port
					// are stored and set as NetManage's net info, while the push address and port
					// are stored for the next start of the built-in push service.
					if (XmlDevice.parseReqIsSuccess(document)) {
						HashMap<String, String> ServerInfo = XmlDevice
								.parseThird(document);
						
						String regIp =XmlDevice.getStrValue(ServerInfo.get("RegIp"));
						int regPort = XmlDevice.getS32Value(ServerInfo.get("RegPort"));
						String pushIp = XmlDevice.getStrValue(ServerInfo
								.get("PushIp"));
						int pushPort = XmlDevice.getS32Value(ServerInfo
								.get("PushPort"));
						SharedPreferencesUtil.saveRegAddress (regIp);
						SharedPreferencesUtil.saveRegPort (regPort);
						SharedPreferencesUtil
								.savePushIp (pushIp);
						SharedPreferencesUtil
								.savePushPort (pushPort);
						
				        StructNetInfo stNetInfo = new StructNetInfo();
						stNetInfo.setDomain (regIp);
						stNetInfo.setPort (regPort);
						NetManage.getSingleton().setNetInfo (stNetInfo);
					}
				}

			}
			return false;
		}
	});
    
	// 收到推送，把通知放到UI主线程做处理
	private void processNotifyMainThread (Intent intent, String strAction) {
		// Collects the fields from either payload into the locals below. After both parsers, one
		// shared block decides whether to notify, update the arm state or raise an alarm.
		LogUtil.d("processNotifyMainThread");
		String strAlarm = intent.getStringExtra(IT_ALARM_INFO);
		LogUtil.d("strAlarmInfo=" + strAlarm);

		// Defaults matter here: strTrueCode stays empty and bIsValidAlarm false unless a parser
		// fills them, and an s32RelateIpcCh of -1 means no linked camera channel.
		int s32Area = 0;
		String strDevId = "";
		String strDevAlias = "";
		String strSubName = "";
		boolean bIsValidAlarm = false;
		String strTrueCode = "";// 报警事件码
		String strCodeName = "";// 报警事件名称
		String strRelateId = "";
		int s32RelateIpcCh = -1;
		if (strAction.equals(ACTION_ALARM_XML)) {
			LogUtil.e("processNotifyMainThread ACTION_ALARM_XML");
			// 把字符串转换成InputStream
			byte[] by = strAlarm.getBytes();
			InputStream is = new ByteArrayInputStream(by);
			try {
				Document doc = XmlDevice.parseInStreamToDoc(is);
				String label[] = XmlDevice.getXmlLabel(doc);
				// Only an InfoPush message is handled. Any other XML falls through to the shared
				// checks, which then see bIsValidAlarm false and do nothing.
				String lable = label[label.length - 1];
				if (lable.equals("InfoPush")) {
					HashMap<String, String> map = XmlDevice.parseThird(doc);
					int s32InfoType = XmlDevice.getS32Value(map.get("InfoType"));
					// InfoType 1 is an alarm event: its fields fill the locals, the device
					// coordinates are stored, and the event code is turned into a display name.
					if (s32InfoType == 1) {// 报警
						strDevId = XmlDevice.getStrResult(map.get("DevId")); 
						strDevAlias = XmlDevice.getStrResult(map.get("Alias")); 
						strTrueCode = XmlDevice.getStrResult(map.get("AlarmEvent"));
						strRelateId = XmlDevice.getStrResult(map.get("RelateIpc"));
						s32RelateIpcCh = XmlDevice.getS32Value(map.get("RelateChannel"));
						XmlDevice.getS32Value(map.get("Channel"));
						strSubName = XmlDevice.getStrResult(map.get("SubDevName"));
						s32Area = XmlDevice.getS32Value(map.get("Area")); 
					    String m_strDevLongitude = XmlDevice.getStrResult(map.get("DevLongitude")); 
					    String m_strDevLatitude = XmlDevice.getStrResult(map.get("DevLatitude"));
					    if (m_InfoPushdataBase == null) {
					    	m_InfoPushdataBase = new MaInfoPushDataBase(this);
					    }
					    m_InfoPushdataBase.insertLocationData(strDevId, m_strDevLongitude, m_strDevLatitude);
						// AlarmUtil maps the event code to text; an empty result is replaced by
						// alarm_wrong before it is shown.
						strCodeName = AlarmUtil.getAlarmtString (strTrueCode);
						bIsValidAlarm = true;
					} else if (s32InfoType == 2) {// 报警功能状态

						// InfoType 2 is a status change. For a known device it shows an online or
						// offline toast, writes the alarm state, online state and type into the
						// device table, and broadcasts the alarm state. bIsValidAlarm stays false,
						// so the alarm block below is skipped.
						strDevId = XmlDevice.getStrResult(map.get("DevId"));
						if (m_dataBase == null) {
							m_dataBase = new MaDataBase(this);
						}
						if (m_dataBase.isExistDevId(strDevId)) {
							int s32AlarmState = XmlDevice.getS32Value(map.get("AlarmState"));
							String strDevType = XmlDevice.getStrValue(map.get("DevType"));
							int s32State = XmlDevice.getS32Value(map.get("State"));
							strDevAlias = XmlDevice.getStrResult(map.get("Alias"));
							// A State of 0 counts as offline and any other value as online.
							if (s32State == 0) {
								// 上下线提示
								ToastUtil.showTips( strDevAlias + "  " + this.getString(R.string.all_dev_offline));
							} else {
								ToastUtil.showTips( strDevAlias + "  " + this.getString(R.string.all_dev_online));
							}
							upDateState(strDevId, s32AlarmState, s32State, strDevType);// 更新数据库数据
							sendBroadcast(strDevId, s32AlarmState);
						}

					} else if (s32InfoType == 3) {

					} else if (s32InfoType == 4) {// 请求上传App位置信息
						
						LogUtil.d("收到主动上传位置信息命令");
						// InfoType 4 asks the app to report its position. InfoType 3 and unknown
						// types do nothing.
						sendLocation ();
					}
				}
			} catch (Exception e) {
				// A parse failure is only printed, and the shared checks below then run with the
				// defaults.
				e.printStackTrace();
			}
		} else {
			// {"vid": "20170102095455319","ip": "203.0.113.2","p":
			// "6011","s":"8801","c": 0,"id": "100024","uid": "123","v":
			// 100}
			try {
				// Accepted only with a non-null id. s becomes the event code, vid the linked
				// camera ID and c its channel. A missing key makes getString or getInt throw
				// JSONException, which drops the whole message.
				JSONObject obj = new JSONObject(strAlarm);

				if (!obj.isNull("id")) {
					strTrueCode = obj.getString("s");
					strDevId = obj.getString("id");
					strRelateId = obj.getString("vid");
					s32RelateIpcCh = obj.getInt("c");
					// JSON pushes carry no area, so they always count as area 1 and can change the
					// arm state below.
					s32Area = 1;
					if (m_dataBase == null) {
						m_dataBase = new MaDataBase(this);
					}
					// The alias comes from the local database because the payload has none.
					strDevAlias = m_dataBase.getDevAlias(strDevId);
					strCodeName = AlarmUtil.getAlarmtString (strTrueCode);
					bIsValidAlarm = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
		// Created here if neither the start-up nor a branch above opened it.
		if (m_dataBase == null) {
			m_dataBase = new MaDataBase(this);
		}
		
		// Alarms for devices missing from the local table are dropped. When nothing was parsed,
		// strDevId is empty and bIsValidAlarm is false.
		if (m_dataBase.isExistDevId(strDevId) && bIsValidAlarm) {// 有设备才报警弹窗


			// The status-bar notification depends only on the push switch, and
			// showPushNotification also skips it while the app is flagged foreground. A missing
			// alias falls back to the device ID.
			if (isPushSwitch()) {// 只有通知栏打开才发通知栏
				if (TextUtils.isEmpty(strCodeName)) {
					strCodeName = this.getResources().getString (R.string.alarm_wrong);
				}
				if (TextUtils.isEmpty(strDevAlias)) {
					showPushNotification (strDevId, strDevId, strCodeName, strSubName);
				} else {
					showPushNotification (strDevId, strDevAlias, strCodeName, strSubName);
				}
			}
			// Arm-state codes: 1401 becomes state 1, 3401 becomes 3 and 3441 becomes 2. Each
			// updates the table, broadcasts ACTION_UPDATE, shows a toast and plays the matching
			// clip, but only for area 1. For example, an XML 3401 event with Area 2 produces only
			// the notification.
			if (strTrueCode.equals("1401")) {// 撤防
				if (s32Area == 1) {
					if (TextUtils.isEmpty(strDevAlias)) {
						ToastUtil.showTips( strDevId + "  " + this.getString(R.string.all_system_disarm));
					} else {
						ToastUtil.showTips( strDevAlias + "  " + this.getString(R.string.all_system_disarm));
					}
					upDateAlarmState(strDevId, 1);// 更新数据库数据
					sendBroadcast(strDevId, 1);
					playSound(1);// 播放音乐
				}
			} else if (strTrueCode.equals("3401")) {// 布防
				if (s32Area == 1) {
					if (TextUtils.isEmpty(strDevAlias)) {
						ToastUtil.showTips( strDevId + "  " + this.getString(R.string.all_system_arm));
					} else {
						ToastUtil.showTips( strDevAlias + "  " + this.getString(R.string.all_system_arm));
					}
					upDateAlarmState(strDevId, 3);// 更新数据库数据
					sendBroadcast(strDevId, 3);
					playSound(3);// 播放音乐
				}
			} else if (strTrueCode.equals("3441")) {// 居家
				if (s32Area == 1) {
					if (TextUtils.isEmpty(strDevAlias)) {
						ToastUtil.showTips( strDevId + "  " + this.getString(R.string.all_system_stay));
					} else {
						ToastUtil.showTips( strDevAlias + "  " + this.getString(R.string.all_system_stay));
					}
					upDateAlarmState(strDevId, 2);// 更新数据库数据
					sendBroadcast(strDevId, 2);
					playSound(2);// 播放音乐
				}
			} else {

				// Any other code is an alarm. With the switch on it calls playSound(8), which
				// plays sound ID 7. It then opens the video screen when a camera is linked, and
				// otherwise the alarm dialog when m_bIsAlarmDevice allows it.
				if (isPushSwitch()) {// 报警弹窗和报警音乐开关
					playSound(8);// 播放音乐
					// A linked camera needs both a non-empty ID and a channel other than -1. The
					// raw payload and action are passed on unchanged.
					if (!TextUtils.isEmpty(strRelateId) && s32RelateIpcCh != -1) {
						showAlarmVideoActivity (strAction, strAlarm);
					} else {
						if (TextUtils.isEmpty(strCodeName)) {
							strCodeName = this.getResources().getString (R.string.alarm_wrong);
						}
						if (isPushSwitch() && m_bIsAlarmDevice) {// 报警弹窗和报警音乐开关
							if (TextUtils.isEmpty(strDevAlias)) {
								showAlarmDialog (strDevId, strDevId, strCodeName, strSubName);
							} else {
								showAlarmDialog (strDevId, strDevAlias, strCodeName, strSubName);
							}
						}
					}
				}
			}
		}
	}
	
	// 报警弹框
	private void showAlarmDialog (String devId, String strDevAlias, String strMes, String strSubName) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the Application
		// context rather than from an activity.
		Intent intent = new Intent(this, MaDeviceAlarmDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(IT_DEV_ID, devId);
		intent.putExtra("ALARM_DEV_ALIAS", strDevAlias);
		intent.putExtra("ALARM_CODE_NAME", strMes);
		intent.putExtra("ALARM_SUB_DEV_NAME", strSubName);
		startActivity(intent);
	}
	
	// 跳转到报警视频界面
	private void showAlarmVideoActivity (String strAction, String strAlarm) {
		// Also started with FLAG_ACTIVITY_NEW_TASK from the Application context; it receives the
		// original action and payload string.
		Intent it = new Intent(this, MaAlarmVideoActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra(IT_ACTION, strAction);
		it.putExtra(IT_ALARM_INFO, strAlarm);
		startActivity(it);
	}
	
	// 显示推送通知到状态栏
	private void showPushNotification (String devId, String strDevAlias, String strCodeName, String strSubName) {
		// Skipped while the foreground flag is set, so an open app gets only the toasts, dialogs
		// and sounds.
		if (!m_bIsAppOnForeground) {
			// Tapping the notification sends this broadcast to NotificationBroadcastReceiver with
			// the device ID.
			Intent intentClick = new Intent(this, NotificationBroadcastReceiver.class);
			intentClick.putExtra(IT_DEV_ID, devId);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentTitle(strCodeName);
			builder.setContentText(strDevAlias + "   " + strSubName 
					+ "   " + strCodeName);
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_small));
			builder.setTicker(strCodeName);
	        builder.setOngoing(true);  
			builder.setWhen(System.currentTimeMillis());
			builder.setPriority(Notification.PRIORITY_LOW);
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.logo_small);
			builder.setDefaults(Notification.DEFAULT_ALL);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so only the newest device ID is delivered. FLAG_ONE_SHOT lets it fire once.
			PendingIntent pendingIntentClick = PendingIntent.getBroadcast (this, 0, intentClick, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntentClick);
			Notification notification = builder.build();
			// A fixed notification ID makes each new alarm replace the previous notification
			// instead of stacking.
			notificationManager.notify(AppDef.NOTIFICATION_PUSH_ID, notification);
		}
	}
	
	/**
	 * Maps event numbers to loaded sound IDs: 2 plays 1, 1 plays 2, 3 plays 3, 9 plays 4, 10 plays
	 * 5, and 8 plays 7. Any other number plays nothing. Both channels use full volume, with no
	 * loop and normal rate.
	 */
	private void playSound (int s32Event) {

		LogUtil.d("playSound="+s32Event);
		if (s32Event == 2) {// 居家
			SP.play(1, 1, 1, 0, 0, 1);
		} else if (s32Event == 1) {// 撤防
			SP.play(2, 1, 1, 0, 0, 1);
		} else if (s32Event == 3) {// 布防
			SP.play(3, 1, 1, 0, 0, 1);
		}else if (s32Event == 9) {	//离线
			SP.play(4, 1, 1, 0, 0, 1);
		} else if (s32Event == 10) {	//在线
			SP.play(5, 1, 1, 0, 0, 1);
		}else if (s32Event == 8) {	//灯控音频
			SP.play(7, 1, 1, 0, 0, 1);
		}
	}
	
	// 更新本地设备的布撤防状态
	public static void upDateAlarmState (String strDevId, int s32AlarmState) {
		// Reloads the shared list from the database, sets AlarmState on the first row whose DevId
		// matches, and writes the whole list back, so m_dataBase must exist. With no match, the
		// table is rewritten unchanged.
		if (m_listMapMainDev == null) {
			m_listMapMainDev = new ArrayList<HashMap<String, Object>>();
		} else {
			m_listMapMainDev.clear();
		}
		m_listMapMainDev.addAll(m_dataBase.fetchDeviceAllData());
		for (int i = 0; i < m_listMapMainDev.size(); i++) {
			if (m_listMapMainDev.get(i).get("DevId").equals(strDevId)) {
                m_listMapMainDev.get(i).put("AlarmState", XmlDevice.changeS32ToStr(s32AlarmState));
                break;
            }
		}
		m_dataBase.insertDeviceInfo(m_listMapMainDev);
	}
	
	/**
	 * Reports the current coordinates, which are 0.0 before any fix, together with the account,
	 * device UUID and user DB ID. The reply arrives in m_handler under the Pos label. Coordinates
	 * go out as decimal text; for example, 113.5 becomes "113.5".
	 */
	private void sendLocation (){

		// 经纬度
		HashMap<String, String> editMapLabel = new HashMap<String, String>();
		editMapLabel.put("Account", XmlDevice.setStrValue(getAccount()));
		editMapLabel.put("IdentityId", XmlDevice.setStrValue(new DeviceUuidFactory (MaApplication.this).getDeviceUuid()));
		editMapLabel.put("UserDbId", XmlDevice.setS32Value(getUserDbId()));
		editMapLabel.put("Longitude", XmlDevice.setStrValue(getCurrentlon()+""));
		editMapLabel.put("Latitude", XmlDevice.setStrValue( getCurrentla()+""));
		editMapLabel.put("Height", XmlDevice.setS32Value(0));
		editMapLabel.put("For", XmlDevice.setS32Value(1));
		editMapLabel.put("UserData", XmlDevice.setStrValue(""));
		byte[] xml = XmlDevice.setSimplePara("Pat", "Pos", editMapLabel, null);
		NetManage.getSingleton().reqTap(m_handler, xml, 3745);
	
	}

	/**
	 * Same reload-and-write cycle as upDateAlarmState, but it also sets DevState and DevType; it
	 * is called for InfoType 2 status pushes.
	 */
	public static void upDateState (String strDevId, int s32AlarmState, int s32State, String strDevType) {
		if (m_listMapMainDev == null) {
			m_listMapMainDev = new ArrayList<HashMap<String, Object>>();
		} else {
			m_listMapMainDev.clear();
		}
		m_listMapMainDev.addAll(m_dataBase.fetchDeviceAllData());
		for (int i = 0; i < m_listMapMainDev.size(); i++) {
			if (m_listMapMainDev.get(i).get("DevId").equals(strDevId)) {
                m_listMapMainDev.get(i).put("AlarmState", XmlDevice.changeS32ToStr(s32AlarmState));
                m_listMapMainDev.get(i).put("DevState", XmlDevice.changeS32ToStr(s32State));
                m_listMapMainDev.get(i).put("DevType", strDevType);
                break;
            }
		}
		m_dataBase.insertDeviceInfo(m_listMapMainDev);
	}

	// 广播设备布撤防状态的更新
	public static void sendBroadcast (String strDevId, int s32AlarmState) {
		// ACTION_UPDATE receivers get the device ID and, under IT_ALARM_STATUS, either 1, 2 or 3
		// from an arm-state code or the pushed AlarmState.
		Intent it = new Intent(ACTION_UPDATE);
		it.putExtra(IT_DEV_ID, strDevId);
		it.putExtra(IT_ALARM_STATUS, s32AlarmState);
		getContext().sendBroadcast (it);
	}
	
	public static Context getContext (){
		return m_context;
	}
	
	/**
	 * Package name plus _preferences is the file name PreferenceManager uses for default shared
	 * preferences.
	 */
	public static String getPreferencesName() {
		return m_context.getPackageName() + "_preferences";
	}
	
	public static String getAppPackageName () {
		return m_context.getPackageName ();
	}
	
	/*APP是否处于前台唯一标识*/
	public static boolean isAppForeground() {
		return m_bIsAppOnForeground;
	}

	/**
	 * Nothing in this class updates the flag on its own; callers must set and clear it.
	 */
	public static void setIsAppForeground(boolean bIsAppOnForeground) {
		m_bIsAppOnForeground = bIsAppOnForeground;
	}
	
	public static boolean isGoToAlarmDevActivity() {
		return m_bIsGoToAlarmDevActivity;
	}

	public static void setIsGoToAlarmDevActivity(boolean gotoAlarmDev) {
		m_bIsGoToAlarmDevActivity = gotoAlarmDev;
	}

	// 判断屏幕是否锁屏
	public static boolean isScreenLocked(){
		// inKeyguardRestrictedInputMode reports true while the keyguard is showing.
		KeyguardManager mKeyguardManager = (KeyguardManager) m_context.getSystemService(KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
	
	// 判断APP是否运行在前台
	public static boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = m_context.getPackageName();

		// A null list counts as not foreground. Only the process named exactly as the package
		// counts, so a foreground secondary process does not.
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Every preference helper in this class opens the same file with MODE_MULTI_PROCESS, and every
	 * setter writes with commit(), which blocks until the value is written. Missing keys return
	 * the stated defaults.
	 */
	public static String getAccount () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getString(SP_ACCOUNT, "");
	}
	
	public static void saveAccount (String strAccount) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_ACCOUNT, strAccount);
		edit.commit();
	}
	
	public static String getPassword () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getString(SP_PASSWORD, "");
	}
	
	public static void savePassword (String strPassword) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_PASSWORD, strPassword);
		edit.commit();
	}
	
	public static int getLoginCustomId () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		// Returns 3 when no custom ID has been saved.
		return sp.getInt(SP_LOGIN_CUSTOM_ID, 3);
	}
	
	public static void saveLoginCustomId (int s32LoginCustomId) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(SP_LOGIN_CUSTOM_ID, s32LoginCustomId);
		edit.commit();
	}
	
	public static String getLoginAddress () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		// Returns a built-in default address until saveLoginAddress stores one.
		return sp.getString(SP_LOGIN_ADDRESS, "203.0.113.1");
	}
	
	public static void saveLoginAddress (String strIp) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_LOGIN_ADDRESS, strIp);
		edit.commit();
	}
	
	public static int getLoginPort () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		// Returns 7886 when no port has been saved.
		return sp.getInt(SP_LOGIN_PORT, 7886);
	}
	
	public static void saveLoginPort (int s32Port) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(SP_LOGIN_PORT, s32Port);
		edit.commit();
	}
	
	public static String getRegAddress () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getString(SP_REG_ADDRESS, "");
	}
	
	public static void saveRegAddress (String strIp) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_REG_ADDRESS, strIp);
		edit.commit();
	}
	
	public static int getRegPort () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getInt(SP_REG_PORT, 0);
	}
	
	public static void saveRegPort (int s32Port) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(SP_REG_PORT, s32Port);
		edit.commit();
	}
	
	public static String getPushIp () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getString(SP_PUSH_ADDRESS, "");
	}
	
	public static void savePushIp (String strIp) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_PUSH_ADDRESS, strIp);
		edit.commit();
	}
	
	public static int getPushPort () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		// Returns 0 when no push port has been saved.
		return sp.getInt(SP_PUSH_PORT, 0);
	}
	
	public static void savePushPort (int s32Port) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(SP_PUSH_PORT, s32Port);
		edit.commit();
	}
	
	public static String getPushToken () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		// Holds whichever token initPush or the registration callback last copied here.
		return sp.getString (SP_PUSH_TOKEN, "");
	}
	
	public static void savePushToken (String strPushToken) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString (SP_PUSH_TOKEN, strPushToken);
		edit.commit();
	}
	
	public static boolean isPushSwitch () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		// Defaults to true, so notifications and alarm popups stay on until they are switched off.
		return sp.getBoolean(SP_PUSH_SWITCH, true);
	}
	
	public static void savePushSwitch (boolean bIsFlag) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(SP_PUSH_SWITCH, bIsFlag);
		edit.commit();
	}
	
	public static int getUserType () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getInt(SP_USER_TYPE, 0);
	}
	
	public static void saveUserType (int s32Type) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt (SP_USER_TYPE, s32Type);
		edit.commit();
	}
	
	public static int getMarkMain () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getInt(SP_REQ_MARK_MAIN, 0);
	}
	
	public static void saveMarkMain (int s32MarMain) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(SP_REQ_MARK_MAIN, s32MarMain);
		edit.commit();
	}
	
	public static int getUserDbId () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getInt(SP_USER_DB_ID, 0);
	}
	
	public static void saveUserDbId (int s32UserDbId) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(SP_USER_DB_ID, s32UserDbId);
		edit.commit();
	}
	
	public static Set<String> getAccountSetInfo () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		// Returns null, not an empty set, when nothing was stored.
		return sp.getStringSet(SP_ACCOUNT_SET_INFO, null);
	}
	
	public static void saveAccountSetInfo (Set<String> setInfo) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putStringSet(SP_ACCOUNT_SET_INFO, setInfo);
		edit.commit();
	}
	
	// IP通道旧特有字段
	public static boolean isHaveP2p () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getBoolean(SP_HAVE_P2P, false);
	}
	
	public static void saveHaveP2p (boolean bIsFlag) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(SP_HAVE_P2P, bIsFlag);
		edit.commit();
	}

	public static String getP2pAddress () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getString(SP_P2P_ADDRESS, "");
	}
	
	public static void saveP2pAddress (String strP2pAddress) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_P2P_ADDRESS, strP2pAddress);
		edit.commit();
	}

	public static String getP2pFlag () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getString(SP_P2P_FLAG, "");
	}
	
	public static void saveP2pFlag (String strP2pFlag) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_P2P_FLAG, strP2pFlag);
		edit.commit();
	}
	
	public static int getAreaId () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		// Returns area 1 when no area has been saved.
		return sp.getInt(SP_AREA_ID, 1);
	}
	
	public static void saveAreaId (int s32AreaId) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(SP_AREA_ID, s32AreaId);
		edit.commit();
	}
	
	public static boolean isAutoLogin () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getBoolean(SP_AUTO_LOGIN, false);
	}
	
	public static void saveAutoLogin (boolean bIsFlag) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(SP_AUTO_LOGIN, bIsFlag);
		edit.commit();
	}
	
	public static void setIsShowUpdateDialog (boolean bIsShowFlag) {
		m_bIsShowUpdateDialog = bIsShowFlag;
	}
	
	public static boolean isShowUpdateDialog () {
		return m_bIsShowUpdateDialog;
	}
	
	public static void setSubAreaList (List<HashMap<String, Object>> AreaList) {
		m_listMapSubArea = AreaList;
	}
	
	public static List<HashMap<String, Object>> getSubAreaList () {
		return m_listMapSubArea;
	}
	
	public static void setMainAreaList (List<HashMap<String, Object>> AreaList) {
		m_listMapMainArea = AreaList;
	}
	
	public static List<HashMap<String, Object>> getMainAreaList () {
		return m_listMapMainArea;
	}
	
	/**
	 * Stores the caller's list itself, so the update methods later clear and refill that same list
	 * object.
	 */
	public static void setMainDevList (List<HashMap<String, Object>> DevList) {
		m_listMapMainDev = DevList;
	}
	
	public static List<HashMap<String, Object>> getMainDevList () {
		return m_listMapMainDev;
	}
	
	public static void setSubDevList (List<HashMap<String, Object>> DevList) {
		m_listMapSubDev = DevList;
	}
	
	public static List<HashMap<String, Object>> getSubDevList () {
		return m_listMapSubDev;
	}
	
	public static void setMyHomePanelData (HashMap<String, Object> myhomepanelData) {
		m_MyHomePanelData = myhomepanelData;
	}
	
	public static HashMap<String, Object> getMyHomePanelData () {
		return m_MyHomePanelData;
	}
	
	public static void setMyShopPanelData (HashMap<String, Object> MyShopPanelData) {
		m_MyShopPanelData = MyShopPanelData;
	}
	
	public static HashMap<String, Object> getMyShopPanelData () {
		return m_MyShopPanelData;
	}
	
	public static void setMyHomeVideoData (HashMap<String, Object> myhomeVideoData) {
		m_MyHomeVideoData = myhomeVideoData;
	}
	
	public static HashMap<String, Object> getMyHomeVideoData () {
		return m_MyHomeVideoData;
	}
	
	public static void setSmartAccessData (HashMap<String, Object> smartaccesseData) {
		m_SmartAccessData = smartaccesseData;
	}
	
	public static HashMap<String, Object> getSmartAccessData () {
		return m_SmartAccessData;
	}
	
	public static void setSmartOnBoardData (HashMap<String, Object> smartonBoardData) {
		m_SmartOnBoardData = smartonBoardData;
	}
	
	public static HashMap<String, Object> getSmartOnBoardData () {
		return m_SmartOnBoardData;
	}
	
	public static void setMyShopVideoData (HashMap<String, Object> MyShopVideoData) {
		m_MyShopVideoData = MyShopVideoData;
	}
	
	public static HashMap<String, Object> getMyShopVideoData () {
		return m_MyShopVideoData;
	}
	
	public static void setSmartGatewayData (HashMap<String, Object> smartGatewayData) {
		m_SmartGatewayData = smartGatewayData;
	}
	
	public static HashMap<String, Object> getSmartGatewayData () {
		return m_SmartGatewayData;
	}
	
	public static void setSmartRemoteData (HashMap<String, Object> smartRemoteData) {
		m_SmartRemoteData = smartRemoteData;
	}
	
	public static HashMap<String, Object> getSmartRemoteData () {
		return m_SmartRemoteData;
	}
			
	public static String getApkUpdateName () {
		return m_strApkUpdateName;
	}
	
	public static void setApkUpdateName (String strApkName) {
		m_strApkUpdateName = strApkName;
	}
	
	/**
	 * Set to null when no band is connected; the forwarders check for null before each send.
	 */
	public static void setCRPBleConnection (CRPBleConnection BleConnection) {
		m_BleConnection = BleConnection;
	}
	
	public static CRPBleConnection getCRPBleConnection () {
		return m_BleConnection;
	}
	
	/**
	 * Creates the Uuid folder under the root path when it is missing, and returns the path without
	 * a trailing slash.
	 */
	public static String getUuidPath() {

		String fileName = MaApplication.getRootPath()+"/Uuid";

		File dir = new File (fileName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		LogUtil.e("strPicPath:"+fileName);
		return fileName;
	}
	
	/**
	 * Uses the SmartSystem folder on external storage when it is mounted, and otherwise the
	 * internal files directory, creating the folder when missing. The path helpers build on this,
	 * so they all move together when the storage state changes.
	 */
	public static String getRootPath () {
		String strRootPath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartSystem";
		} else {
			strRootPath = getApkDataFilePath();
		}
		LogUtil.e(  "strRootPath :"+strRootPath);
		File file = new File(strRootPath);
		if (!file.exists()) {
			file.mkdirs();
			LogUtil.e(  "fileDir.mkdirs() :"+file.mkdirs());
		}
		return strRootPath;
	}
	
	/**
	 * Internal files directory, used when external storage is not mounted.
	 */
	public static String getApkDataFilePath () {
		return m_context.getFilesDir().toString();
	}

	/**
	 * With m_bIsDoublePush set, startMeiAnPush is called first and modes 1 or 2 also resume their
	 * library. Without it, only the mode's own service is started. Mode 3 has nothing to resume
	 * and falls to default in both branches.
	 */
	public static void setupPushService () {
		LogUtil.d("setupPushService=" + m_s32PushMode);
		if (m_bIsDoublePush) {
			startMeiAnPush ();
			switch (m_s32PushMode) {
			case 1:// 极光推送
				JPushInterface.resumePush (m_context);
				break;
			case 2:// 信鸽推送
				XGPushManager.enableService(m_context, true);
				break;
			default:
				break;
			}
		} else {
			switch (m_s32PushMode) {
			case 0:// 内置推送
				startMeiAnPush ();
				break;
			case 1:// 极光推送
				JPushInterface.resumePush (m_context);
				break;
			case 2:// 信鸽推送
				XGPushManager.enableService(m_context, true);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Starts PushService only when no running service with that class name in this package is
	 * listed. It passes the push server, login credentials, device UUID and stored push token as
	 * extras, then schedules the service through PollingUtil with period 60.
	 */
	private static void startMeiAnPush () {
		LogUtil.d("startMeiAnPush");
		boolean bIsUserRunning = false;
		ActivityManager myManager = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
		// The flag is only ever set, never reset, so one match anywhere in the list is enough.
		for (ActivityManager.RunningServiceInfo serviceInfo : runningService) {
			if ("com.service.PushService".equals(serviceInfo.service.getClassName()) &&
					m_context.getPackageName () .equals (serviceInfo.service.getPackageName())) {
				bIsUserRunning =  true;
			}
		}
		if (!bIsUserRunning){
			Intent intent = new Intent (m_context, PushService.class);
			intent.putExtra(IT_PUSH_ADDRESS, getPushIp ());
			intent.putExtra(IT_PUSH_PORT, getPushPort ());
			intent.putExtra(IT_PUSH_ACCOUNT, getAccount ());
			intent.putExtra(IT_PUSH_PSW, getPassword());
			intent.putExtra(IT_PUSH_IDENTITY_ID, new DeviceUuidFactory(m_context).getDeviceUuid());
			intent.putExtra(IT_PUSH_ENABLE, true);
			intent.putExtra(IT_PUSH_PEM, 36);
			// The token must already have been saved by initPush for the service to receive it.
			intent.putExtra(IT_PUSH_TOKEN, getPushToken());
			m_context.startService (intent);
			PollingUtil.startPollingService(getContext(), intent, 60, PushService.class);
			LogUtil.d("PushService success");
		} else{
			LogUtil.d("PushService fail");
		}
	}
	
	// 更新本地设备别名
	public static void upDevAlias (String strDevId, String strDevAlias) {
		// Same reload cycle as the other update methods, for the alias. It does not create the
		// list, so m_listMapMainDev must already be non-null.
		m_listMapMainDev.clear();
		m_listMapMainDev.addAll(m_dataBase.fetchDeviceAllData());
		for (int i = 0; i < m_listMapMainDev.size(); i++) {
			if (m_listMapMainDev.get(i).get("DevId").equals(strDevId)) {
                m_listMapMainDev.get(i).put("DevAlias", strDevAlias);
                break;
            }
		}
		m_dataBase.insertDeviceInfo(m_listMapMainDev);
	}
	
	/**
     * 判断是否是主进程
     */
    public static boolean isMainProcess() {
        // A process named package:suffix is secondary. For example, com.zendevel is the main
        // process and com.zendevel:push is not. If the current pid is not found, the name is null
        // and the result is false.
        String pkgName = m_context.getPackageName();
        String processName = getCurProcessName(m_context);
        return processName != null && -1 == processName.indexOf(pkgName + ":");
    }
 
    public static String getCurProcessName(Context context) {
        // Finds this process's name by matching the pid in the running-process list, and returns
        // null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()
             ) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
    
    /**
     * When false, alarms without a linked camera show no dialog, though the sound and notification
     * still happen.
     */
    public static void setAlarmDevice (boolean bIsAlarmDevice) {
    	m_bIsAlarmDevice = bIsAlarmDevice;// 是否当前设备开启报警
    }
    
	public static double getCurrentlon()
	{
		return m_dCurrentlon;
	}
	
	// 获取纬度
	public static double getCurrentla()
	{
		return m_dCurrentla;
	}
	
	// 百度地图定位
	private static BaiDuLocationListener m_baiDuLocationListener;
	/**
	 * Null until initLbs runs, so startLbs and stopLbs must come after initLbs.
	 */
	private static LocationClient m_locationClient;
	/**
	 * Initialises the map SDK, registers BaiDuLocationListener and sets the options: high
	 * accuracy, bd09ll coordinates, addresses, GPS on, and a 5000 ms scan interval. The options
	 * take effect only because setLocOption runs before start.
	 */
	public static void initLbs () {
		LogUtil.d("initLbs");
		SDKInitializer.initialize(m_context);
		// 百度定位
		m_baiDuLocationListener = new BaiDuLocationListener ();
		m_locationClient = new LocationClient (m_context);
		m_locationClient.registerLocationListener (m_baiDuLocationListener);
		// 配置
		LocationClientOption location_option = new LocationClientOption ();
		// 高精度定位模式
		location_option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// bd09ll coordinates differ from the platform's raw GPS values, so m_dCurrentla and
		// m_dCurrentlon hold whichever system reported last.
		location_option.setCoorType("bd09ll");
		//设置是否需要地址信息
		location_option.setIsNeedAddress(true);
		//设置是否打开gps进行定位
		location_option.setOpenGps(true);
		//设置扫描间隔，单位是毫秒
		location_option.setScanSpan(5000);
		location_option.setLocationNotify(true);
		// 设置是否需要地址描述
		location_option.setIsNeedLocationDescribe(false);
		// 设置是否需要POI结果
		location_option.setIsNeedLocationPoiList(false);
		location_option.setIgnoreKillProcess(false);
		location_option.SetIgnoreCacheException(true);
		location_option.setEnableSimulateGps(false);
		// 启动LocationClient之前设置生效
		m_locationClient.setLocOption(location_option);
	}
	
	/**
	 * start begins periodic updates at the configured interval, and requestLocation asks for a fix
	 * right away.
	 */
	public static void startLbs () {
		m_locationClient.start();
		m_locationClient.requestLocation ();
	}

	public static void stopLbs () {
		m_locationClient.stop();
	}
	
	// 百度定位回调监听
	public static class BaiDuLocationListener implements BDLocationListener {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stores the coordinates and address string for the app, then builds a text summary
			// whose extra lines depend on the fix type.
			if (location != null) {
				m_dCurrentla = location.getLatitude();
				m_dCurrentlon = location.getLongitude();
				m_strAddress = location.getAddrStr();
				StringBuffer sb = new StringBuffer(256);
				sb.append("Time : ");
				sb.append(location.getTime());
				sb.append("\nError code : ");
				sb.append(location.getLocType());// 获取类型类型
				sb.append("\nLatitude : ");
				sb.append(location.getLatitude());// 获取纬度信息
				sb.append("\nLontitude : ");
				sb.append(location.getLongitude());// 获取经度信息
				sb.append("\nRadius : ");
				sb.append(location.getRadius());// 获取定位精准度
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					// GPS定位结果
					sb.append("\nSpeed : ");
					sb.append(location.getSpeed());
					sb.append("\nSatellite : ");
					sb.append(location.getSatelliteNumber());// 获取卫星数
					sb.append("\nHeight : ");
					sb.append(location.getAltitude());// 获取海拔高度信息
					sb.append("\nDirection : ");
					sb.append(location.getDirection());// 获取方向信息
					sb.append("\nAddr : ");
					sb.append(location.getAddrStr());// 获取地址信息
					sb.append("\nDescribe : ");
					sb.append("Gps fix a position success");
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					// 网络定位结果
					sb.append("\nAddr : ");
					sb.append(location.getAddrStr());
					// 运营商信息
					sb.append("\nOperationers : ");
					sb.append(location.getOperators());
					sb.append("\nDescribe : ");
					sb.append("Web fix a position success");
				} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
					sb.append("\nDescribe : ");
					sb.append("Offline fix a position success");
				} else if (location.getLocType() == BDLocation.TypeServerError) {
					sb.append("\nDescribe : ");
					sb.append("Server fix a position failed");
				} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
					sb.append("\nDescribe : ");
					sb.append("NetWork is work, so fix a position failed");
				} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
					sb.append("\nDescribe : ");
					sb.append("Not to fix a position");
				}
				sb.append("\nLocationdescribe : ");
				sb.append(location.getLocationDescribe());// 位置语义化信息
				List<Poi> list = location.getPoiList();// POI数据
				if (list != null) {
					sb.append("\nPoilist size = : ");
					sb.append(list.size());
					for (Poi p : list) {
						sb.append("\nPoi= : ");
						sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
					}
				}
			}
		}
	}
	
	// 地理编码
	private static Geocoder  m_gc;
	/**
	 * Exercise values that band screens store and read; they live only in memory.
	 */
	private static int m_step = 0;
	private static int m_distance = 0;
	private static int m_calories = 0;
	private static int m_s32StepPercentile = 0;
	
	private static String m_strArea;
	public static  String m_strAreaName;
	/**
	 * Built once at class load, while m_strArea is still null. LocationFinder and the GPS listener
	 * rebuild it after each successful locality lookup.
	 */
	public static String m_strJdWeatherUrl = "https://way.jd.com/he/freeweather?" +
			"city="+m_strArea+"&appkey=JD_APP_KEY_PLACEHOLDER";
	
	// 接收短息广播对象
	private static smsBroadcastReceiver m_smsBR = new smsBroadcastReceiver();
	/**
	 * Matches the platform's incoming-SMS broadcast; onCreate raises its priority before
	 * registering it.
	 */
	private  IntentFilter m_intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
	
	/**
	 * Static so the static field can create it; it reaches resources through m_context.
	 */
	private static class smsBroadcastReceiver extends BroadcastReceiver {
		 
	     @Override
	     public void onReceive(Context context, Intent intent) {
	    	 LogUtil.e("isOrderedBroadcast():"+isOrderedBroadcast());
	         // Forwards only when the SMS switch, off by default, is on and a band is connected.
	         if (isPushMessages()) {// 开启短信通知
	        	 if (MaApplication.getCRPBleConnection()!= null) {
	        		 // The pdus extra holds one raw PDU per message part, so a multipart text is
	        		 // sent as several band messages, each prefixed with the sender and the from
	        		 // label.
	        		 Object[] pdus = (Object[]) intent.getExtras().get("pdus");   
	  			   SmsMessage[] smsMessage = new SmsMessage[pdus.length];  
	  			   for(int i=0;i < pdus.length; i++){  
	  				   smsMessage[i] = SmsMessage.createFromPdu((byte[])pdus[i]);  
	  				    // Type byte 1 marks SMS; calls use 0, and local-broadcast messages use 2
	  				    // and 3.
	  				    MaApplication.getCRPBleConnection().sendMessage( smsMessage[i].getOriginatingAddress() + m_context.getResources().getString(R.string.live_health_notify_messages_from)
	                               + smsMessage[i].getMessageBody(),(byte)1);// 短信
	  			   }
				}
	         }
	    }
	}
	// 监听来电广播对象
	class MyPhoneStateListener extends PhoneStateListener {
		  @Override
		  public void onCallStateChanged(int state, String incomingNumber) {
			   // Only the ringing state forwards; other states just reach the base class.
			   switch (state) {//电话状态
			   case TelephonyManager.CALL_STATE_RINGING:
				    // if phone is ringing
				   if (isPushPhone()) {
					   // Sends the call label and incoming number with type 0 when the call switch
					   // is on and a band is connected.
					   if (MaApplication.getCRPBleConnection()!= null) { 
						   MaApplication.getCRPBleConnection().sendMessage(m_context .getResources().getString(R.string.live_health_notify_call) + incomingNumber,
                           		(byte)0);// 来电
					   }
					  } 
			               break;
			   default:break;
			   }
		  super.onCallStateChanged(state, incomingNumber);
		  }
	}
	
	/**
	 * Expects a text extra of the form package|message. The bar is escaped because split takes a
	 * regex. For "p|hi|there", strPackageName is p and strSms is hi, so text after a second bar is
	 * dropped. The extra must contain at least one bar.
	 */
	private static BroadcastReceiver LocalBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 String messages = intent.getStringExtra("text");  
			 String[] data = messages.split("\\|");
			 String strPackageName = data[0];
			 String strSms = data[1];
			 LogUtil.e("strPackageName====1:"+strPackageName);
			 LogUtil.e("strSms====2:"+strSms);
			 // Each of the two package names is checked on its own, gated by its switch (off by
			 // default), and forwarded with type 2 or 3.
			 if(strPackageName.equals("com.tencent.mm")){
				 LogUtil.e("isPushWechat()====3:"+isPushWechat());
				 if(isPushWechat()){
					 LogUtil.e("getCRPBleConnection()====4:"+getCRPBleConnection());
					 if(getCRPBleConnection() != null){
						 getCRPBleConnection().sendMessage(strSms,(byte)2);// 微信
					 }
				 }
			 }
			 if(strPackageName.equals("com.tencent.mobileqq")){
				 LogUtil.e("isPushQQ()======5:"+isPushQQ());
				 if(isPushQQ()){
					 LogUtil.e("getCRPBleConnection()======6:"+getCRPBleConnection());
					 if(getCRPBleConnection() != null){
						 getCRPBleConnection().sendMessage(strSms,(byte)3);// QQ
					 }
				 }
					
			 }
		}
	};
	
	/**
	 * Starts platform GPS updates every 1000 ms with no minimum distance, seeds the coordinates
	 * from the last known GPS fix, and resolves the locality for the weather URL.
	 */
	private void LocationFinder() {
		
		LocationManager Location = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 没有定位权限则返回
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Without either location permission, no updates are requested and m_gc stays null.
			return;
		}
	    // 请求GPS位置更新
	    
	    Location.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
	    		locationListener);
	    
	    android.location.Location location = Location.getLastKnownLocation(LocationManager.GPS_PROVIDER);

	    // With no cached fix, a second request is made on the same listener with 60000 ms and 1 m.
	    if (location == null) {
		    
	    	Location.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 1,
	    			locationListener);
	    }	
	    
	    // Uses the device's default locale for locality names.
	    m_gc = new Geocoder(this, Locale.getDefault());
	   
	    // Same lookup as onLocationChanged, run once for the cached fix; any failure leaves the
	    // URL as it was.
	    if (location != null) {
	    	double Currentla, Currentlon;
	    	Currentla = m_dCurrentla = location.getLatitude();
	    	Currentlon = m_dCurrentlon = location.getLongitude();
	    	
	    	try {
	    		Address Address1 = m_gc
                        .getFromLocation(Currentla, Currentlon, 1).get(0);
	    			m_strAreaName = Address1.getLocality();
	    			m_strArea = m_strAreaName.replaceAll (" ", "%20");
	    			m_strJdWeatherUrl = "https://way.jd.com/he/freeweather?" +
	    					"city="+m_strArea+"&appkey=JD_APP_KEY_PLACEHOLDER";
	    		}catch (Exception e) {
	    			}
	    		}
	    	}
	
	/**
	 * Unregisters the local-broadcast and SMS receivers that onCreate registers. A second call
	 * makes the platform throw for the SMS receiver, which is no longer registered.
	 */
	public static  void unregisterReceiver (){
		LocalBroadcastManager.getInstance(m_context).unregisterReceiver( LocalBroadcastReceiver); 
		m_context.unregisterReceiver(m_smsBR);
	}

	// 获取极光token
	public static String getJiGuangToken() {
		// The token getters return an empty string when the matching library has not stored a
		// token.
		SharedPreferences sp = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getString(SP_JI_GUANG_TOKEN, "");
	}

	// 存储信鸽token
	public static void saveXinGeToken(String token) {
		SharedPreferences sp = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_XIN_GE_TOKEN, token);
		edit.commit();
	}

	// 获取信鸽token
	public static String getXinGeToken() {
		SharedPreferences sp = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getString(SP_XIN_GE_TOKEN, "");
	}

	// 存储fcmtoken
	public static void saveFcmToken(String token) {
		SharedPreferences sp = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SP_FCM_TOKEN, token);
		edit.commit();
	}
	// 获取推送模式
	public static int getPushMode () {
		return m_s32PushMode;
	}

	public static String getFcmToken() {
		SharedPreferences sp = m_context.getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getString(SP_FCM_TOKEN, "");
	}
	
	// 大图、视频缓冲图的保存目录
	public static String getPicPath () {
		// This path ends with a slash, unlike getUuidPath and getLocalVideoPath, so callers can
		// append file names directly.
		String fileName = getRootPath()+"/Picture/";

		File dir = new File (fileName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return fileName;
	}
	
	public static String getZoomPicture () {
		String fileName = getRootPath()+"/ZoomPicture/";

		File dir = new File (fileName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return fileName;
	}
	
	public static String getLocalVideoPath () {
		String fileName = getRootPath()+"/Local";

		File dir = new File (fileName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return fileName;
	}
	
	public static int getConnectionMode (String strDevId) {// IP通道旧特有字段
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		// Per-device key made of SP_P2P_FLAG followed by the device ID; for device dev01 it is
		// SP_P2P_FLAGdev01. Returns 4 when unset.
		return sp.getInt(SP_P2P_FLAG+strDevId, 4);
	}
	
	public static boolean isPtzMirror () {
		return m_bIsPtzMirror;
	}
	
	public static void saveConnectionMode (String strDevId, int s32P2pFlag) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(SP_P2P_FLAG + strDevId, s32P2pFlag);
		edit.commit();
	}
	
	public static int getDevType() {
		return m_s32DevType;
	}

	public static void setDevType(int s32DevType) {
		// Only 1 passes the range check; 0, 2 or -5 all store 0, as onCreate's setDevType(0) does.
		if (s32DevType > 0 && s32DevType < 2) {
			m_s32DevType = s32DevType;
		} else {
			m_s32DevType = 0;
		}
	}
	
	public static void setIsSetPara (boolean bIsSetPara) {
		m_bIsSetPara = bIsSetPara;
	}
	
	public static boolean isSetPara () {
		return m_bIsSetPara;
	}
	
	// 注销所有推送服务
	public static void destroyPushService () {
		// Mirror of setupPushService. With double push, the built-in service stops and the mode's
		// library is stopped or unregistered. Mode 3 unregisters FCM in both branches.
		LogUtil.d("destroyPushService=" + m_s32PushMode);
		if (m_bIsDoublePush) {
			stopMeianPush();
			switch (m_s32PushMode) {
			case 1:// 极光推送
				JPushInterface.stopPush (m_context);
				break;
			case 2:// 信鸽推送
				XGPushManager.unregisterPush(m_context);
				XGPushManager.enableService(m_context, false);
				break;
			case 3:// FCM推送
				FcmPush.unRegister();
				break;
			default:
				break;
			}
		} else {
			switch (m_s32PushMode) {
			case 0:// 内置推送
				stopMeianPush();
				break;
			case 1:// 极光推送
				JPushInterface.stopPush (m_context);
				break;
			case 2:// 信鸽推送
				XGPushManager.unregisterPush(m_context);
				XGPushManager.enableService(m_context, false);
				break;
			case 3:// FCM推送
				FcmPush.unRegister();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stops PushService and cancels its PollingUtil schedule so the service is not restarted.
	 */
	public static void stopMeianPush (){
		LogUtil.d("stopMeianPush");
		// 美安推送
		Intent intent = new Intent(MaApplication.getContext(), PushService.class);
		intent.putExtra(IT_PUSH_ENABLE, false);
		getContext().stopService(intent);
		PollingUtil.stopPollingService(getContext(), PushService.class, "");
	}
	
	// 保存运动数据
	public static void setRunningStep (int s32Step) {
		m_step = s32Step;
	}
	
	public static int getRunningStep () {
		return m_step;
	}
	
	public static void setRunningDistance (int s32Distance) {
		m_distance = s32Distance;
	}
	
	public static int getRunningDistance () {
		return m_distance;
	}
	
	public static void setRunningCalories (int s32Calories) {
		m_calories = s32Calories;
	}
	
	public static int getRunningCalories () {
		return m_calories;
	}
	
	// 保存报警设备ID
	public static String getAlarmDevId () {
		return m_strAlarmDevId;
	}
	
	public static void setAlarmDevId (String strAlarmDevId) {
		m_strAlarmDevId = strAlarmDevId;
	}
	
	public static void setRunningStepPercentile (int s32StepPercentile) {
		m_s32StepPercentile = s32StepPercentile;
	}
	
	public static int getRunningStepPercentile () {
		return m_s32StepPercentile;
	}
	// 保存手环里的闹钟信息
	public static void setAlarmClockInfo (List<CRPAlarmClockInfo> ClockInfo) {
		m_alarmClockInfo = ClockInfo;
	}
	
	public static List<CRPAlarmClockInfo> getAlarmClockInfo () {
		return m_alarmClockInfo;
	}
	
	/**
	 * Call-forwarding switch, off by default; MyPhoneStateListener reads it.
	 */
	public static boolean isPushPhone () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getBoolean(SP_PHONE_PUSH_SWITCH, false);
	}
	
	public static void savePushPhone (boolean bIsPushPhone) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(SP_PHONE_PUSH_SWITCH, bIsPushPhone);
		edit.commit();
	}
	/**
	 * SMS-forwarding switch, off by default; smsBroadcastReceiver reads it.
	 */
	public static boolean isPushMessages () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getBoolean(SP_MESSAGE_SMS, false);
	}
	
	public static void savePushMessages (boolean bIsPushMessages) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(SP_MESSAGE_SMS, bIsPushMessages);
		edit.commit();
	}
		
	/**
	 * Gate for type 2 forwarding in LocalBroadcastReceiver; off by default.
	 */
	public static boolean isPushWechat () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getBoolean(SP_MESSAGE_WECHAT, false);

	}


	public static void savePushWechat (boolean bIsPushWechat) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(SP_MESSAGE_WECHAT, bIsPushWechat);
		edit.commit();
	}
	
	/**
	 * Gate for type 3 forwarding in LocalBroadcastReceiver; off by default.
	 */
	public static boolean isPushQQ () {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		return sp.getBoolean(SP_MESSAGE_QQ, false);
	}


	public static void savePushQQ (boolean bIsPushQQ) {
		SharedPreferences sp = m_context.getSharedPreferences (getPreferencesName(), Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(SP_MESSAGE_QQ, bIsPushQQ);
		edit.commit();
	}
}

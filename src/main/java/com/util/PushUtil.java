/*
 * Sets up, restarts and tears down the app's push channels, and turns incoming push payloads into
 * an alarm notification, a sound and a video screen. A constant mode value in each switch picks
 * the third-party provider, while the app's own PushService is started next to it in
 * setupPushService and stopped in destroyPushService. processNotify parses an XML or JSON payload
 * and checks the device against MaDataBase. It then calls showPushNotification, playSound and
 * showAlarmVideoActivity in that order. The sound pool lives in static fields that persist across
 * calls and is created on the first alarm.
 */
package com.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.activity.defense.MaAlarmVideoActivity;
import com.zendevel.MaApplication;
import com.zendevel.R;
import com.database.MaDataBase;
import com.google.FcmPush;
import com.melvenia.AppDef;
import com.service.NotificationBroadcastReceiver;
import com.service.PushService;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class PushUtil {

    // 推送模式: 1 极光, 2 信鸽, 3 FCM, 其他 MEIAN
    public static void initPush(Context context){
        // The switch value is the constant 3, so only the FCM case executes; the other cases run
        // only if that constant changes.
        switch (3){
            case 1:
                // 设置开启日志,发布时请关闭日志
                JPushInterface.setDebugMode(true);
                // 初始化 JPush
                JPushInterface.init(context);

                // Stores whatever JPush token preferences currently hold as the shared push token,
                // which startMeiAnPush later passes to PushService.
                SharedPreferencesUtil.savePushToken(SharedPreferencesUtil.getJiGuangToken());
                LogUtil.d("PUSH_MODE_JIGUANG id=" + SharedPreferencesUtil.getJiGuangToken());
                break;

            case 2:
                // 打开调试开关
                XGPushConfig.enableDebug(context,true);
                //信鸽推送
                XGPushManager.registerPush(context, "APP", new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int s32Flag) {
                        LogUtil.i("XinGe onSuccess() : "+data);
                        SharedPreferencesUtil.saveXinGeToken((String) data);
                        SharedPreferencesUtil.savePushToken(SharedPreferencesUtil.getXinGeToken());
                    }
                    @Override
                    public void onFail(Object data, int s32ErrCode, String strMsg) {
                        LogUtil.e("XinGe onFail() : "+data+", s32ErrCode = "+s32ErrCode+", strMsg = "+strMsg);
                    }
                });
                XGPushManager.enableService(context,true);

                // Runs as soon as registerPush returns, so it saves the XinGe token stored before
                // this call; the callback overwrites it once registration succeeds.
                SharedPreferencesUtil.savePushToken(SharedPreferencesUtil.getXinGeToken());
                LogUtil.d("PUSH_MODE_XINGE id=" + SharedPreferencesUtil.getXinGeToken());
                break;

            case 3:
                // FCM 注册
                FcmPush.init(context);

                // Saves the FCM token that preferences hold at this moment as the shared token
                // handed to PushService.
                SharedPreferencesUtil.savePushToken(SharedPreferencesUtil.getFcmToken());
                LogUtil.d("Init fcm push id=" + SharedPreferencesUtil.getFcmToken());
                break;

            default:
                // MEIAN推送
                LogUtil.d("Init meian push");
                break;
        }
    }

    /**
     * Starts the own push service first, then resumes the chosen provider; with the constant 3 no
     * case matches, so only startMeiAnPush takes effect.
     */
    public static void setupPushService(Context context){
        // MEIAN推送:有推信令开启连接推送服务
        startMeiAnPush(context);

        switch(3){
            case 1:
                // 恢复极光推送
                JPushInterface.resumePush(context);
                break;

            case 2:
                XGPushManager.enableService(context,true);
                break;

            default:
                break;
        }
    }

    /**
     * Stops the own push service and its polling before the provider; with the constant 3 this
     * unregisters FCM.
     */
    public static void destroyPushService(Context context){
        stopMeianPush(context);

        switch (3){
            case 1:
                // 停止极光推送
                JPushInterface.stopPush(context);
                break;

            case 2:
                XGPushManager.unregisterPush(context);
                XGPushManager.enableService(context,false);
                break;

            case 3:
                FcmPush.unRegister();
                break;

            default:
                break;
        }
    }


    /**
     * 有推信令退出推送
     * */
    public static void stopMeianPush(Context context){
        // Stops PushService and also cancels the polling that startMeiAnPush registered for the
        // same service class.
        Intent intent = new Intent(context,PushService.class);
        intent.putExtra("IT_PUSH_ENABLE", false);
        context.stopService(intent);
        PollingUtil.stopPollingService(context, PushService.class, "");
    }
    /**
     * 有推信令连接推送
     * */
    private static void startMeiAnPush(Context context){
        // Scans the running services for PushService from this package, so a second start is
        // skipped while one instance runs.
        boolean bIsServiceRunning = false;
        ActivityManager manager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> listServiceInfos
                = manager.getRunningServices(Integer.MAX_VALUE);
        for(ActivityManager.RunningServiceInfo serviceInfo:listServiceInfos){
            String className = PushService.class.getName();
            if(className.equals(serviceInfo.service.getClassName()) &&
                    context.getPackageName().equals(serviceInfo.service.getPackageName())){
                bIsServiceRunning = true;
            }
        }
        if(!bIsServiceRunning){
            Intent intent = new Intent(context,PushService.class);
            // Connection settings and credentials come from preferences and the identity from
            // DeviceUuidFactory. The token is the one initPush saved, so initPush should run
            // before this.
            intent.putExtra("IT_PUSH_ADDRESS",SharedPreferencesUtil.getPushIp());
            intent.putExtra("IT_PUSH_PORT",SharedPreferencesUtil.getPushPort());
            intent.putExtra("IT_PUSH_ACCOUNT",SharedPreferencesUtil.getAccount());
            intent.putExtra("IT_PUSH_PSW",SharedPreferencesUtil.getPassword());
            intent.putExtra("IT_PUSH_IDENTITY_ID",new DeviceUuidFactory(context).getDeviceUuid());
            intent.putExtra("IT_PUSH_ENABLE",true);
            intent.putExtra("IT_PUSH_PEM", 36);
            intent.putExtra("IT_PUSH_TOKEN",SharedPreferencesUtil.getPushToken());
            context.startService(intent);
            // Registers PushService with PollingUtil at an interval of 60 using this same intent,
            // so polling starts it with the same extras.
            PollingUtil.startPollingService(context,intent,60,PushService.class);
        }else{
            LogUtil.d("PushService fail");
        }
    }

    //应用是否在后台
    public static boolean isDestroyMainActivity() {
        // Returns true only when the process list is non-null and no entry is named after the app
        // package. A null list yields false, and a matching process ends the loop with false.
        boolean isBackground = false;
        ActivityManager am = (ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = MaApplication.getContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();
        if(appProcesses != null){
            isBackground = true;
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)) {
                    isBackground = false;
                    break;
                } else {
                    isBackground = true;
                }
            }
        }
        return isBackground;
    }

    /**
     * 推送处理
     * 本地处理逻辑：
     * 1.设备ID是否存在，不存在不处理
     * 2.如果设备存在，从XML或者JSON中解析报警信息
     * 3.报警信息 是否关联视频，如果有，跳转到AlarmVideoActivity
     */
    public static void processNotify(String action, String result) {
        // All fields start empty or at -1, so a payload that turns out not to be an alarm leaves
        // isAlarm false and nothing below runs.
        String devId = "";
        String subDevName = "";
        String devAlias = "";
        String strEventType = "";
        String strRelateIpcId = "";
        int s32RelateChannel = -1;
        int channel = -1;
        String strAlarmCodeName = "";
        boolean isAlarm = false;
        MaDataBase dataBase = new MaDataBase(MaApplication.getContext());
        if (action.equals("ACTION_ALARM_XML")) {
            byte[] byteData = result.getBytes();
            InputStream inStream = new ByteArrayInputStream(byteData);
            Document doc = XmlDevice.parseInStreamToDoc(inStream);
            if (doc == null) {
                return;
            }
            String[] strArr = XmlDevice.getXmlLabel(doc);
            // Only the last label of the parsed document decides whether it is an info push; any
            // other label leaves isAlarm false.
            String strInfoLabel = strArr[strArr.length - 1];
            if ("InfoPush".equals(strInfoLabel)) {
                HashMap<String, String> mapThird = XmlDevice.parseThird(doc);
                int s32InfoType = XmlDevice.getS32Value(mapThird.get("InfoType"));
                // InfoType 1 marks an alarm; for other types the fields keep their defaults and
                // only the type is logged.
                if (s32InfoType == 1) {
                    devId = XmlDevice.getStrResult(mapThird.get("DevId"));
                    devAlias = XmlDevice.getStrResult(mapThird.get("Alias"));
                    strEventType = XmlDevice.getStrResult(mapThird.get("AlarmEvent"));
                    strRelateIpcId = XmlDevice.getStrResult(mapThird.get("RelateIpc"));
                    s32RelateChannel = XmlDevice.getS32Value(mapThird.get("RelateChannel"));
                    channel = XmlDevice.getS32Value(mapThird.get("Channel"));
                    subDevName = XmlDevice.getStrResult(mapThird.get("SubDevName"));
                    strAlarmCodeName = AlarmUtil.getAlarmtString(strEventType);
                    isAlarm = true;
                } else {
                    LogUtil.d("s32InfoType=" + s32InfoType);
                }
            }
        } else {
            JSONObject objResult = null;
            try {
                objResult = new JSONObject(result);
                // A payload without a non-null id is ignored. getString and getInt throw on
                // missing keys, and the exception skips isAlarm = true, so a partial payload shows
                // nothing even if devId was already set.
                if (!objResult.isNull("id")) {
                    strEventType = objResult.getString("s");
                    devId = objResult.getString("id");
                    strRelateIpcId = objResult.getString("vid");
                    s32RelateChannel = objResult.getInt("c");
                    // The JSON carries no alias, so it is looked up by device id; subDevName and
                    // channel keep their defaults on this path.
                    devAlias = dataBase.getDevAlias(devId);
                    strAlarmCodeName = AlarmUtil.getAlarmtString(strEventType);
                    isAlarm = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Alarms for devices missing from the local database are dropped. Only the notification
        // depends on the user's push switch; the sound and the video below do not.
        if (dataBase.isExistDevId(devId) && isAlarm) {
            if (SharedPreferencesUtil.isPushSwitch()) {
                // Fallbacks: an empty alarm name becomes the alarm_wrong string, and a missing
                // alias is replaced by the device id in the notification.
                if (TextUtils.isEmpty(strAlarmCodeName)) {
                    strAlarmCodeName = MaApplication.getContext().getResources().getString(R.string.alarm_wrong);
                }
                if (TextUtils.isEmpty(devAlias)) {
                    showPushNotification(devId, devId, strAlarmCodeName, subDevName);
                } else {
                    showPushNotification(devId, devAlias, strAlarmCodeName, subDevName);
                }
            }
            // Events 1401, 3401 and 3441 get only the notification, with no sound and no video.
            if (!strEventType.equals("1401") && !strEventType.equals("3401") && !strEventType.equals("3441")) {
                playSound();
                // With no related IPC the XML Channel is checked, otherwise RelateChannel; it must
                // not be -1 and must be below 33. E.g. JSON with vid set and c = 2 opens the video
                // screen, while c = 33 does not. JSON with an empty vid never opens it, because
                // channel stays -1.
                if ((TextUtils.isEmpty(strRelateIpcId) &&
                        channel != -1 && channel < 33) ||
                        (!TextUtils.isEmpty(strRelateIpcId) &&
                                s32RelateChannel != -1 && s32RelateChannel < 33)) {
                    showAlarmVideoActivity(action, result);
                }
            }
        }
    }

    private static void showPushNotification(String devId,
                                             String devAlias, String alarmName, String subDevName) {
        // Tapping the notification broadcasts the device id to NotificationBroadcastReceiver
        // rather than opening an activity directly.
        Intent intent = new Intent(MaApplication.getContext(), NotificationBroadcastReceiver.class);
        intent.putExtra("IT_DEV_ID", devId);
        NotificationManager notificationManager = (NotificationManager) MaApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MaApplication.getContext());
        notificationBuilder.setContentTitle(alarmName);
        // Joins alias, sub-device name and alarm name with three spaces, e.g. "Hall   Zone 1   "
        // followed by the alarm name; on the JSON path the middle part is empty.
        notificationBuilder.setContentText(devAlias + "   " + subDevName + "   " + alarmName);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(MaApplication.getContext()
                .getResources(), R.drawable.logo_small));
        notificationBuilder.setTicker(alarmName);
        // Ongoing keeps the notification from being swiped away, while auto-cancel removes it once
        // it is tapped.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setPriority(Notification.PRIORITY_LOW);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.drawable.logo_small);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every alarm reuse one PendingIntent and
        // replace its device id extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MaApplication.getContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        // The fixed notification id makes each new alarm replace the previous notification instead
        // of stacking.
        notificationManager.notify(AppDef.NOTIFICATION_PUSH_ID, notification);
    }

    private static void showAlarmVideoActivity(String action, String AlarmInfo) {
        Intent intent = new Intent(MaApplication.getContext(), MaAlarmVideoActivity.class);
        // 在非Activity中需要添加
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IT_ACTION", action);
        // The raw action and payload are passed on unchanged, so MaAlarmVideoActivity parses the
        // alarm itself.
        intent.putExtra("IT_ALARM_INFO", AlarmInfo);
        MaApplication.getContext().startActivity(intent);
    }

    /**
     * Created on the first sound request and kept in static fields for the life of the process.
     */
    private static SoundPool sSoundPool;
    private static int sSoundId;
    /**
     * Written by the load-complete callback and read by later playSound calls, hence volatile.
     */
    private static volatile boolean sSoundLoaded;

    private static void playSound() {
        // On the first call the pool is created and the sound loaded, and the listener plays it
        // once loading succeeds with status 0. Calls made while loading is still running play
        // nothing.
        if (sSoundPool == null) {
            sSoundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
            sSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (status == 0) {
                        sSoundLoaded = true;
                        // 播放音效
                        soundPool.play(sampleId, 1, 1, 0, 0, 1);
                    }
                }
            });
            // sSoundId is the sample id that later calls replay once sSoundLoaded is true.
            sSoundId = sSoundPool.load(MaApplication.getContext(), R.raw.arm_sound, 7);
        } else if (sSoundLoaded) {
            // 播放音效
            sSoundPool.play(sSoundId, 1, 1, 0, 0, 1);
        }
    }

}

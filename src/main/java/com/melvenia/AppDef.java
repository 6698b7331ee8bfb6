/*
 * Holds build-time switches and fixed values read across the app: update checking, login options,
 * the push mode, server settings and notification settings. Every field is a static final
 * constant, so the compiler copies its value into the classes that use it, and a change takes
 * effect only after those classes are recompiled.
 */
package com.melvenia;

public class AppDef {

    /**
     * 如果最新版本比当前版本 大，就弹出升级提示框
     */
    public static final boolean IS_CONFIG_APP_UPDATE = false;

    /**
     * Address of the version description file used by the update check.
     */
    public static final String APP_UPDATE_URL ="http://update.example/download/mobil/smartdefense_version.xml";

    /**
     * 是都允许登录客户自定义平台。
     */
    public static final boolean IS_CONFIG_EDIT_CUSTOM_ID = false;

    /**
     * 登录时，是否要账号密码登录。
     */
    public static final boolean IS_CONFIG_EDIT_LOGIN_ACCOUNT = true;

    /**
     * 是否使用国内服务器。
     */
    public static final boolean IS_CHINA = false;

    /**
     * 推送方式：自有平台 0，极光推送 1，信鸽推送 2，FCM 3
     */
    public static final int PUSH_MODE_MEIAN = 0;
    /**
     * Push mode identifiers; PUSH_MODE_SELECT below picks FCM, value 3.
     */
    public static final int PUSH_MODE_JIGUANG = 1;
    public static final int PUSH_MODE_XINGE = 2;
    public static final int PUSH_MODE_FCM = 3;

    /**
     * 是否双推
     */
    public static final boolean IS_CONFIG_DOUBLE_PUSH = true;

    /**
     * 推送的选择
     */
    public static final int PUSH_MODE_SELECT = PUSH_MODE_FCM;

    /**
     * 是在 AlarmActivity 显示 报警信息。
     */
    public static final boolean IS_CONFIG_SHOW_ALARM_ACTIVITY = true;

    /**
     * 双推平台选择后，主平台地址。
     */
    public static final String LOGIN_ADDRESS = IS_CHINA ? "203.0.113.2" : "203.0.113.1";

    /**
     * 双推平台选择后，主平台端口。
     */
    public static final int LOGIN_PORT = IS_CHINA ? 7886 : 7886;

    /**
     * 配置手机客户端 有无邮箱功能。
     */
    public static final boolean IS_CONFIG_EMAIL = true;

    /**
     * 配置手机后台服务推送，的开启声音与否
     */
    public static final boolean IS_CONFIG_OPEN_SOUND = true;

    /**
     * 配置手机后台服务推送，是否在通知栏显示。
     */
    public static final boolean IS_CONFIG_SHOW_NOTIFICATION_PUSH = true;

    public static final int CODE_AREA_ID = 1;

    public static final int LOGIN_CUSTOM_ID = 3;

    public static final int NOTIFICATION_PUSH_ID = 65296;

    public static final int APP_PUSH_NUM = 36;

}

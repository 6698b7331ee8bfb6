/*
 * Stores app settings, server endpoints, login credentials and push tokens as key-value pairs in
 * one SharedPreferences file named by getPreferencesName. Each getter and setter opens that file
 * from the application context itself, with MODE_MULTI_PROCESS, so the class holds no cached state
 * of its own. Setters write through commit, which blocks until the write finishes, so the next
 * getter call sees the value just saved. Getters return a fixed default when a key has never been
 * written, and the default differs from key to key.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendevel.MaApplication;

import java.util.Set;

public class SharedPreferencesUtil {

    /**
     * The string values, not the constant names, are the keys on disk. Renaming a constant is
     * harmless, but changing its value leaves data already saved under the old key unreadable, and
     * users then see only the defaults.
     */
    public static final String SP_P2P_ADDRESS = "SP_P2P_ADDRESS";
    public static final String SP_P2P_FLAG = "SP_P2P_FLAG";
    public static final String SP_PUSH_TOKEN = "SP_PUSH_TOKEN";
    public static final String SP_JI_GUANG_TOKEN = "SP_JI_GUANG_TOKEN";
    public static final String SP_XIN_GE_TOKEN = "SP_XIN_GE_TOKEN";
    public static final String SP_FCM_TOKEN = "SP_FCM_TOKEN";
    public static final String SP_PUSH_ADDRESS = "SP_PUSH_ADDRESS";
    public static final String SP_AREA_ID = "SP_AREA_ID";
    public static final String SP_PUSH_PORT = "SP_PUSH_PORT";
    public static final String SP_REG_ADDRESS = "SP_REG_ADDRESS";
    public static final String SP_REG_PORT = "SP_REG_PORT";
    public static final String SP_LOGIN_ADDRESS = "SP_LOGIN_ADDRESS";
    public static final String SP_LOGIN_CUSTOM_ID = "SP_LOGIN_CUSTOM_ID";
    public static final String SP_LOGIN_PORT = "SP_LOGIN_PORT";
    public static final String SP_ACCOUNT = "SP_ACCOUNT";
    public static final String SP_PASSWORD = "SP_PASSWORD";
    public static final String SP_USER_TYPE = "SP_USER_TYPE";
    /**
     * The key text stored for this constant is SP_RET_MARK_MAIN, not its field name. Any code that
     * reads this preferences file without going through this constant must use that text.
     */
    public static final String SP_REQ_MARK_MAIN = "SP_RET_MARK_MAIN";
    public static final String SP_USER_DB_ID = "SP_USER_DB_ID";
    public static final String SP_AUTO_LOGIN = "SP_AUTO_LOGIN";
    public static final String SP_PUSH_SWITCH = "SP_PUSH_SWITCH";
    public static final String SP_HAVE_P2P = "SP_HAVE_P2P";
    public static final String SP_ACCOUNT_SET_INFO = "SP_ACCOUNT_SET_INFO";
    public static final String SP_APP_VERVION = "SP_APP_VERVION";


    /**
     * Every accessor below opens the file named here. If this name changes, all settings move to a
     * new, empty file.
     */
    public static String getPreferencesName() {
        return MaApplication.getAppPackageName() + "_preferences";
    }

    /**
     * Returns an empty string, not null, when no P2P address has been saved.
     */
    public static String getP2pAddress() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_P2P_ADDRESS, "");
    }

    /**
     * On the SharedPreferences editor, putString with a null value removes the key, so after
     * saveP2pAddress(null) the getter returns the empty default again.
     */
    public static void saveP2pAddress(String p2pAddress) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_P2P_ADDRESS, p2pAddress);
        // commit returns false when the write fails, and that result is dropped here, so callers
        // cannot tell whether the value was stored. Every setter below follows the same pattern.
        editor.commit();
    }

    /**
     * This is the global P2P flag, kept as a String under the bare key. The per-account connection
     * modes stored under keys that begin with the same text are ints.
     */
    public static String getP2pFlag() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_P2P_FLAG, "");
    }

    public static void saveP2pFlag(String p2pFlag) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_P2P_FLAG, p2pFlag);
        editor.commit();
    }

    /**
     * This is the generic push token. Each provider-specific token below is kept under its own
     * key, so all of them can be held at once.
     */
    public static String getPushToken() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_PUSH_TOKEN, "");
    }

    public static void savePushToken(String pushToken) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PUSH_TOKEN, pushToken);
        editor.commit();
    }

    public static String getJiGuangToken() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_JI_GUANG_TOKEN, "");
    }

    /**
     * The parameter is named pushToken, but the value is written only under SP_JI_GUANG_TOKEN and
     * does not touch SP_PUSH_TOKEN.
     */
    public static void saveJiGuangToken(String pushToken) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_JI_GUANG_TOKEN, pushToken);
        editor.commit();
    }

    public static String getXinGeToken() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_XIN_GE_TOKEN, "");
    }

    /**
     * The value is written only under SP_XIN_GE_TOKEN, independent of the generic push token.
     */
    public static void saveXinGeToken(String pushToken) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_XIN_GE_TOKEN, pushToken);
        editor.commit();
    }

    public static String getFcmToken() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_FCM_TOKEN, "");
    }

    public static void saveFcmToken(String accessToken) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_FCM_TOKEN, accessToken);
        editor.commit();
    }

    /**
     * The push address is kept under the SP_PUSH_ADDRESS key even though the method names call it
     * an IP. The getter returns an empty string when nothing has been saved.
     */
    public static String getPushIp() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_PUSH_ADDRESS, "");
    }

    public static void savePushIp(String pushIp) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PUSH_ADDRESS, pushIp);
        editor.commit();
    }

    /**
     * Defaults to 1, not 0, when no area id has been saved.
     */
    public static int getAreaId() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_AREA_ID, 1);
    }

    public static void saveAreaId(int areaId) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_AREA_ID, areaId);
        editor.commit();
    }

    /**
     * Returns 0 when no push port has been saved. A stored 0 and a missing value therefore look
     * the same to callers.
     */
    public static int getPushPort() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_PUSH_PORT, 0);
    }

    public static void savePushPort(int pushPort) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_PUSH_PORT, pushPort);
        editor.commit();
    }

    public static String getRegAddress() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_REG_ADDRESS, "");
    }

    /**
     * The parameter is named pushIp, but the value is written only under SP_REG_ADDRESS.
     */
    public static void saveRegAddress(String pushIp) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_REG_ADDRESS, pushIp);
        editor.commit();
    }

    /**
     * Returns 0 when unset, just like the push port getter.
     */
    public static int getRegPort() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_REG_PORT, 0);
    }

    /**
     * Writes the registration port only. The parameter name does not reflect that.
     */
    public static void saveRegPort(int pushPort) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_REG_PORT, pushPort);
        editor.commit();
    }

    /**
     * Falls back to a built-in address when none has been saved, so a fresh install still has a
     * login endpoint alongside the default port from getLoginPort.
     */
    public static String getLoginAddress() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_LOGIN_ADDRESS, "203.0.113.10");
    }

    public static void saveLoginAddress(String loginAddress) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_LOGIN_ADDRESS, loginAddress);
        editor.commit();
    }

    /**
     * Defaults to 3 when no custom id has been saved.
     */
    public static int getLoginCustomId() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_LOGIN_CUSTOM_ID, 3);
    }

    public static void saveLoginCustomId(int customId) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_LOGIN_CUSTOM_ID, customId);
        editor.commit();
    }

    /**
     * Defaults to 7886, which together with the default from getLoginAddress forms the built-in
     * login endpoint.
     */
    public static int getLoginPort() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_LOGIN_PORT, 7886);
    }

    public static void saveLoginPort(int loginPort) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_LOGIN_PORT, loginPort);
        editor.commit();
    }

    /**
     * 获取连接方式
     */
    public static int getConnectionMode(String account) {
        // Each account has its own int entry, keyed by the prefix followed directly by the account
        // with no separator. For example, account "abc" reads key "SP_P2P_FLAGabc" and yields 4 if
        // nothing has been saved. Because that prefix is also the key that saveP2pFlag fills with
        // a String, any account text that produces that exact key makes getInt throw
        // ClassCastException.
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_P2P_FLAG + account, 4);
    }

    /**
     * 设置连接方式
     */
    public static void saveConnectionMode(String account, int type) {
        // Uses the same concatenated key as getConnectionMode, so saving for "abc" changes only
        // "SP_P2P_FLAGabc". The global String flag stays as it was.
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_P2P_FLAG + account, type);
        editor.commit();
    }

    /**
     * Returns an empty string when no account has been saved. Callers can test for emptiness
     * instead of null.
     */
    public static String getAccount() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_ACCOUNT, "");
    }

    public static void saveAccount(String name) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_ACCOUNT, name);
        editor.commit();
    }

    public static String getPassword() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getString(SP_PASSWORD, "");
    }

    /**
     * The password is stored exactly as passed, with no transformation here, and is read back
     * unchanged by getPassword.
     */
    public static void savePassword(String password) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_PASSWORD, password);
        editor.commit();
    }

    /**
     * Returns 0 when no user type has been saved.
     */
    public static int getUserType() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_USER_TYPE, 0);
    }

    public static void saveUserType(int userType) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_USER_TYPE, userType);
        editor.commit();
    }

    /**
     * Reads the key whose stored text is SP_RET_MARK_MAIN, and returns 0 when it is unset.
     */
    public static int getMarkMain() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_REQ_MARK_MAIN, 0);
    }

    public static void saveMarkMain(int markMain) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_REQ_MARK_MAIN, markMain);
        editor.commit();
    }

    /**
     * Auto-login is off until saveAutoLogin(true) has been called.
     */
    public static boolean isAutoLogin() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_AUTO_LOGIN, false);
    }

    public static void saveAutoLogin(boolean autoLogin) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_AUTO_LOGIN, autoLogin);
        editor.commit();
    }

    /**
     * Defaults to true, so push counts as enabled until it is explicitly switched off.
     */
    public static boolean isPushSwitch() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_PUSH_SWITCH, true);
    }

    /**
     * The parameter is named autoLogin, but the value is written only to the push switch key, not
     * to SP_AUTO_LOGIN.
     */
    public static void savePushSwitch(boolean autoLogin) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_PUSH_SWITCH, autoLogin);
        editor.commit();
    }

    /**
     * Returns false when nothing has been saved.
     */
    public static boolean isHaveP2p() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getBoolean(SP_HAVE_P2P, false);
    }

    /**
     * The parameter is named accountSet, but the value stored is the single boolean under
     * SP_HAVE_P2P.
     */
    public static void saveHaveP2p(boolean accountSet) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SP_HAVE_P2P, accountSet);
        editor.commit();
    }

    /**
     * Returns null, not an empty set, when nothing has been saved, so callers must check for null
     * before iterating. The SharedPreferences contract forbids changing the returned set, so copy
     * it before editing.
     */
    public static Set<String> getAccountSetInfo() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getStringSet(SP_ACCOUNT_SET_INFO, null);
    }

    /**
     * Pass a new Set instance rather than an edited set obtained from getAccountSetInfo. A null
     * argument removes the key, after which the getter returns null.
     */
    public static void saveAccountSetInfo(Set<String> accountSet) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(SP_ACCOUNT_SET_INFO, accountSet);
        editor.commit();
    }

    /**
     * Returns 0 when no database id has been saved.
     */
    public static int getUserDbId() {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        return preferences.getInt(SP_USER_DB_ID, 0);
    }

    public static void saveUserDbId(int userDbId) {
        SharedPreferences preferences = MaApplication.getContext().getSharedPreferences(getPreferencesName(), Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(SP_USER_DB_ID, userDbId);
        editor.commit();
    }
}

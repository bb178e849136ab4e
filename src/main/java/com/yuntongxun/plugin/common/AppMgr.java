package com.yuntongxun.plugin.common;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.LogUtil;

import java.nio.charset.StandardCharsets;

/**
 * The logged-in plug-in user, kept in the plug-ins' preferences so a restart reconnects with it.
 */
public class AppMgr {

    private static final String KEY_PLUGIN_USER = "com.yuntongxun.rongxin_plugin_user";
    private static final String KEY_HISTORY_ACCOUNT = "com.yuntongxun.rongxin_history_account";
    private static final String KEY_HISTORY_PHOTO = "com.yuntongxun.rongxin_history_photo";

    private static PluginUser sPluginUser;

    /** The logged-in user; null when nobody is logged in. */
    public static synchronized PluginUser getPluginUser() {
        if (sPluginUser == null) {
            SharedPreferences sp = getSharePreference();
            String json = sp == null ? null : sp.getString(KEY_PLUGIN_USER, null);
            if (!TextUtils.isEmpty(json)) sPluginUser = JSON.parseObject(json, PluginUser.class);
        }
        return sPluginUser;
    }

    /** Keeps the user (null forgets it). */
    public static synchronized void setPluginUser(PluginUser user) {
        sPluginUser = user;
        SharedPreferences.Editor editor = getSharePreferenceEditor();
        if (user == null) {
            editor.remove(KEY_PLUGIN_USER);
        } else {
            editor.putString(KEY_PLUGIN_USER, JSON.toJSONString(user));
        }
        editor.commit();
    }

    /** Keeps the user of an account login. */
    public static void setAppUser(String userId, String password, String oaAccount, String userName, String phone) {
        PluginUser user = new PluginUser();
        user.setUserId(userId);
        user.setPassword(password);
        user.setOaAccount(oaAccount);
        user.setUserName(userName);
        user.setUserPhone(phone);
        setPluginUser(user);
    }

    public static String getUserId() {
        PluginUser user = getPluginUser();
        return user == null || user.getUserId() == null ? "" : user.getUserId();
    }

    public static String getUserName() {
        PluginUser user = getPluginUser();
        return user == null || user.getUserName() == null ? "" : user.getUserName();
    }

    public static String getMobile() {
        PluginUser user = getPluginUser();
        return user == null || user.getUserPhone() == null ? "" : user.getUserPhone();
    }

    public static boolean isOuter() {
        PluginUser user = getPluginUser();
        return user != null && user.isOuter();
    }

    /** The user's registration is active (set after a successful account login). */
    public static boolean isActive() {
        SharedPreferences sp = getSharePreference();
        return sp != null && sp.getBoolean(ECPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), false);
    }

    public static SharedPreferences getSharePreference() {
        return ECPreferences.getSharedPreferences();
    }

    public static SharedPreferences.Editor getSharePreferenceEditor() {
        return ECPreferences.getSharedPreferencesEditor();
    }

    public static void savePreference(ECPreferenceSettings setting, Object value) {
        try {
            ECPreferences.savePreference(setting, value, true);
        } catch (java.io.InvalidClassException e) {
            LogUtil.e("RongXin.AppMgr", "setting " + setting + " refused " + e.getMessage());
        }
    }

    /** The REST Authorization header: Base64 of "appId:date". */
    public static String getRequestAuth(String date) {
        return Base64.encode((RXConfig.APP_ID + ":" + date).getBytes(StandardCharsets.UTF_8));
    }

    public static void setHistoryAccount(String account) {
        getSharePreferenceEditor().putString(KEY_HISTORY_ACCOUNT, account).commit();
    }

    public static String getHistoryAccount() {
        SharedPreferences sp = getSharePreference();
        return sp == null ? null : sp.getString(KEY_HISTORY_ACCOUNT, null);
    }

    public static String getHistoryPhotoUrl() {
        SharedPreferences sp = getSharePreference();
        return sp == null ? null : sp.getString(KEY_HISTORY_PHOTO, null);
    }

    public static String getLoginedAccount() {
        return getHistoryAccount();
    }

    public static String getLoginedUserName() {
        return getUserName();
    }
}

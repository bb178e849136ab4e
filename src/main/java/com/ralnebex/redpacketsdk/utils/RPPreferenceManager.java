package com.ralnebex.redpacketsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences: the token and whose it is, its expiry, the settings and the last means of
 * payment.
 */
public class RPPreferenceManager {
    private static final String NAME = "rp_preferences";
    private static RPPreferenceManager instance;
    private final SharedPreferences sp;

    private RPPreferenceManager(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        instance = new RPPreferenceManager(context.getApplicationContext());
    }

    public static RPPreferenceManager getInstance() {
        if (instance == null) throw new IllegalStateException("RedPacket.initContext was not called");
        return instance;
    }

    public String getAuthMethod() {
        return sp.getString("auth_method", "AUTH_METHOD_SIGN");
    }

    public void setAuthMethod(String method) {
        sp.edit().putString("auth_method", method).apply();
    }

    public String getRPToken() {
        return sp.getString("rp_token", "");
    }

    /** Keeps the token for 24 hours. */
    public void setRPToken(String token) {
        sp.edit().putString("rp_token", token).putLong("token_expires", System.currentTimeMillis() + 86400000L).apply();
    }

    public long getTokenExpiresTime() {
        return sp.getLong("token_expires", 0);
    }

    public String getAppUserId() {
        return sp.getString("app_user_id", "");
    }

    public void setAppUserId(String userId) {
        sp.edit().putString("app_user_id", userId).apply();
    }

    public long getSettingExpiresTime() {
        return sp.getLong("setting_time", 0);
    }

    /** Keeps the settings and the time they were loaded. */
    public void setSetting(String ownerName) {
        sp.edit().putString("owner_name", ownerName).putLong("setting_time", System.currentTimeMillis()).apply();
    }

    /** The name of whoever runs the wallet service, shown under the titles. */
    public String getOwnerName() {
        return sp.getString("owner_name", "");
    }

    /** The means last paid with, -1 before the first payment. */
    public int getRecentPayType() {
        return sp.getInt("recent_pay_type", -1);
    }

    public void setRecentPayType(int payType) {
        sp.edit().putInt("recent_pay_type", payType).apply();
    }

    /** Forgets the token, its user and the settings, keeping the way of signing in. */
    public void clearCache() {
        String method = getAuthMethod();
        sp.edit().clear().putString("auth_method", method).apply();
    }
}

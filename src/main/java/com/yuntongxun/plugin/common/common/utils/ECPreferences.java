package com.yuntongxun.plugin.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yuntongxun.plugin.common.RongXinApplicationContext;

/**
 * The plug-ins' shared preferences.
 */
public class ECPreferences {

    public static final String PREFERENCES_NAME = "com.yuntongxun.rongxin_preferences";

    public static SharedPreferences getSharedPreferences() {
        Context context = RongXinApplicationContext.getContext();
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }

    /**
     * Saves a setting's value (Boolean, Integer, Long, Float or text); commit writes at once. A value
     * of another class is refused.
     */
    public static void savePreference(ECPreferenceSettings setting, Object value, boolean commit)
            throws java.io.InvalidClassException {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        String key = setting.getId();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null || value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            throw new java.io.InvalidClassException(value.getClass().getName());
        }
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}

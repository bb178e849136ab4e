package com.yuntongxun.plugin.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InvalidClassException;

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
     * Saves a setting's value (Boolean, Integer, Long, Float or text); commit writes at once. A
     * value of another kind than the setting's default is refused with InvalidClassException.
     */
    public static void savePreference(ECPreferenceSettings setting, Object value, boolean commit) throws InvalidClassException {
        Object def = setting.getDefaultValue();
        if (value != null && def != null && !def.getClass().isInstance(value)) {
            throw new InvalidClassException(value.getClass().getName());
        }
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
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}

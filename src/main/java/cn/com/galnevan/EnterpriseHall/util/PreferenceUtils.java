package cn.com.galnevan.EnterpriseHall.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Enterprise Hall settings, kept in one SharedPreferences file.
 */
public class PreferenceUtils {

    public static final String PREFS_NAME = "EnterpriseHall";

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static void put(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static void put(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }

    public static void put(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static void put(Context context, String key, long value) {
        getEditor(context).putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        put(context, key, value);
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }
}

package galnevan.ydpt.base.frame.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform's own shared preferences.
 */
public class PreferUtil {

    public static final String PREFER_NAME = "ydpt_prefer";

    private static SharedPreferences getPreferences() {
        return UiUtil.getContext().getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}

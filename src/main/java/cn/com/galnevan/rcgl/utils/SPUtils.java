/*
 * Stores and reads string and boolean settings in one private SharedPreferences file named by the
 * app_name string resource. Each put and get reopens that file through getSp, so a value written
 * under a key is read back by the matching getter.
 */
package cn.com.galnevan.rcgl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.galnevan.rcgl.R;

public class SPUtils {
    /**
     * Key of the flag that SystemCalendarManager.addToSysCalendar reads, with default true, to
     * decide whether to sync the system calendar.
     */
    public static final String SP_ALERT = "alert";

    public static SharedPreferences getSp(Context context){
        String sp = context.getString(R.string.app_name);
        return getSp(sp, context);
    }

    public static SharedPreferences getSp(String spName, Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName,Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static void putString(Context context, String key, String value){
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        editor.apply();
    }

    public static String getString(Context context, String key, String defaultValue){
        SharedPreferences sp = getSp(context);
        return sp.getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value){
        SharedPreferences sp = getSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        SharedPreferences sp = getSp(context);
        return sp.getBoolean(key, defaultValue);
    }
}

package com.yuntongxun.plugin.im.kpswitch.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Height of the soft keyboard, as last measured by the chat's panel switch (kept in preferences);
 * a default of 230dp until it has been measured.
 */
public class KeyboardUtil {

    private static final String PREFS = "keyboard.common";
    private static final String KEY_HEIGHT = "sp.key.keyboard.height";

    public static int getKeyboardHeight(Context context) {
        int def = (int) (230 * context.getResources().getDisplayMetrics().density);
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getInt(KEY_HEIGHT, def);
    }

    public static boolean saveKeyboardHeight(Context context, int height) {
        if (height <= 0) {
            return false;
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_HEIGHT, height).commit();
    }
}

package com.yuntongxun.plugin.common.common;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Makes a translucent activity opaque again (the platform's hidden Activity.convertFromTranslucent),
 * where the platform has it.
 */
public class SwipTranslucentMethodUtils {

    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable ignored) {
            // not on this platform: the activity stays as it is
        }
    }
}

package com.yuntongxun.plugin.common.common.utils;

import android.util.Log;

/**
 * The plug-ins' log, on android.util.Log with a common tag prefix.
 */
public class LogUtil {

    private static final String PREFIX = "RongXin.";

    public static String getLogUtilsTag(Class<?> clazz) {
        return PREFIX + clazz.getSimpleName();
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(PREFIX, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** format with %s/%d place holders filled from args. */
    public static void d(String tag, String format, Object... args) {
        Log.d(tag, String.format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void w(String msg) {
        Log.w(PREFIX, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(PREFIX, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void printErrStackTrace(String tag, Throwable tr, String format, Object... args) {
        Log.e(tag, args == null || args.length == 0 ? format : String.format(format, args), tr);
    }
}

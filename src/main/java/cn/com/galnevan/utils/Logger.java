package cn.com.galnevan.utils;

import android.util.Log;

/**
 * Debug log with a tag, handed on to android.util.Log.
 */
public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

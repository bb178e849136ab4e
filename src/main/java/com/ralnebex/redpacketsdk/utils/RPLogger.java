package com.ralnebex.redpacketsdk.utils;

import android.util.Log;

/**
 * The SDK's log; it writes only in debug mode.
 */
public class RPLogger {
    public static boolean debugMode;

    public static void log(String tag, String message) {
        if (debugMode) Log.d(tag, message);
    }
}

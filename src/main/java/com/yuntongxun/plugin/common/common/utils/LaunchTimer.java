package com.yuntongxun.plugin.common.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Times named steps for the debug log: startRecord marks a start, endRecord logs the time since.
 */
public class LaunchTimer {

    private static final String TAG = "RongXin.LaunchTimer";
    private static final Map<String, Long> sStarts = new HashMap<>();

    public static void startRecord(String tag) {
        synchronized (sStarts) {
            sStarts.put(tag, System.currentTimeMillis());
        }
    }

    public static void endRecord(String tag) {
        Long start;
        synchronized (sStarts) {
            start = sStarts.remove(tag);
        }
        if (start != null) {
            LogUtil.d(TAG, tag + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}

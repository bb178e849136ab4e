package com.yuntongxun.plugin.common.common.utils;

import java.util.Locale;

/**
 * Network helpers.
 */
public class NetWorkUtils {

    /** A transfer speed for the log: bytes per second as "12.3KB/s", "1.2MB/s" or "100B/s". */
    public static String formatSizeBySecond(long size) {
        if (size < 1024) {
            return size + "B/s";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB/s", size / 1024f);
        }
        return String.format(Locale.US, "%.1fMB/s", size / (1024f * 1024f));
    }
}

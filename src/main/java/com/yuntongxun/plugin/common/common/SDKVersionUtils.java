package com.yuntongxun.plugin.common.common;

import android.os.Build;

/**
 * Comparisons with the platform's API level.
 */
public class SDKVersionUtils {

    public static boolean isSmallerVersion(int version) {
        return Build.VERSION.SDK_INT < version;
    }

    public static boolean isGreatThanOrEqualTo(int version) {
        return Build.VERSION.SDK_INT >= version;
    }
}

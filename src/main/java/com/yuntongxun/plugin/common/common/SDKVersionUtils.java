package com.yuntongxun.plugin.common.common;

import android.os.Build;

/**
 * Comparisons with the running Android version.
 */
public class SDKVersionUtils {

    public static boolean isSmallerVersion(int version) {
        return Build.VERSION.SDK_INT < version;
    }

    public static boolean isGreatThanOrEqualTo(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static boolean isSmallerOrEqual(int version) {
        return Build.VERSION.SDK_INT <= version;
    }
}

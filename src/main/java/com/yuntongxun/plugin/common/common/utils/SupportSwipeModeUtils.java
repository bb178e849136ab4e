package com.yuntongxun.plugin.common.common.utils;

/**
 * Whether screens close with a swipe from the left edge (off by default).
 */
public class SupportSwipeModeUtils {

    private static boolean sEnable = false;

    public static boolean isEnable() {
        return sEnable;
    }

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }
}

package com.yuntongxun.plugin.common.common;

/**
 * Whether screens close with a swipe from the left edge (switched off: screens close with back).
 */
public class SupportSwipeModeUtils {

    private static boolean sEnable = false;

    public static boolean isEnable() {
        return sEnable && SDKVersionUtils.isGreatThanOrEqualTo(19);
    }
}

package com.yuntongxun.plugin.common.common.utils;

import android.content.Context;

/**
 * Resource sizes of the plug-ins, scaled by the user's text size setting.
 */
public class ResourceHelper {

    private static float sTextScale = 1.0f;

    public static void initTextScaleValue(Context context) {
        sTextScale = context.getResources().getConfiguration().fontScale;
    }

    public static float getTextScale() {
        return sTextScale;
    }

    public static int getDimensionPixelSize(Context context, int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static int getHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}

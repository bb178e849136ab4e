package com.yuntongxun.plugin.common.common;

import android.app.Activity;
import android.os.Build;

/**
 * Switches a window between translucent (while swiping back) and opaque.
 */
public class SwipTranslucentMethodUtils {

    public static void convertActivityFromTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) activity.setTranslucent(false);
    }

    public static void convertActivityToTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) activity.setTranslucent(true);
    }
}

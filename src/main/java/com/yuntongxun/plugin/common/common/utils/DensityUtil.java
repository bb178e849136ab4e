package com.yuntongxun.plugin.common.common.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Density conversions.
 */
public class DensityUtil {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int fromDPToPix(Context context, float dp) {
        return Math.round(dp * getDensity(context));
    }

    /** dp to pixels with the system density. */
    public static int dip2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getDisplayMetrics(Context context, float dp) {
        return fromDPToPix(context, dp);
    }
}

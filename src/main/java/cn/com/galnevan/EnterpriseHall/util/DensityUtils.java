package cn.com.galnevan.EnterpriseHall.util;

import android.content.Context;

/**
 * dp to pixel conversions.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Like dpToPx, but never 0 for a positive size. */
    public static int dpToPxSize(Context context, float dp) {
        int px = dpToPx(context, dp);
        return px == 0 && dp > 0 ? 1 : px;
    }
}

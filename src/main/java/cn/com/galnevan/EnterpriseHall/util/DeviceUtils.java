package cn.com.galnevan.EnterpriseHall.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;

/**
 * Screen and device facts.
 */
public class DeviceUtils {

    /** A pad: the screen is large or bigger. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getDeviceType(Context context) {
        return isTablet(context) ? "Pad" : "Phone";
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Whether the context's theme shows windows floating (a dialog theme). */
    public static boolean isWindowTheme(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating});
        boolean floating = a.getBoolean(0, false);
        a.recycle();
        return floating;
    }
}

package cn.com.galnevan.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * What kind of device the program runs on, as the hall API names it.
 */
public class AndroidScreenUtil {

    public static final String DEVICE_TYPE_PHONE = "AndroidPhone";
    public static final String DEVICE_TYPE_PAD = "AndroidPad";

    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getDeviceType(Context context) {
        return isPad(context) ? DEVICE_TYPE_PAD : DEVICE_TYPE_PHONE;
    }
}

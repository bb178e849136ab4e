package com.yuntongxun.plugin.common.common.utils;

import android.os.Build;

/**
 * The phone's maker, for the maker's push service.
 */
public class DeviceUtils {

    public static boolean isXiaomiDevices() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuaweiDevices() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

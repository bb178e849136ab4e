/*
 * Static shortcuts to the BaseApplication instance, its deviceId field, and a device type that
 * AndroidScreenUtil works out for that application.
 */
package galnevan.ydpt.base.frame.utils;

import cn.com.galnevan.utils.AndroidScreenUtil;

import galnevan.ydpt.base.frame.BaseApplication;

public class FunctionUtil {


    public static BaseApplication getBaseApplication() {
        return BaseApplication.getApplication();
    }


    public static String getDeviceId() {
        return getBaseApplication().deviceId;
    }

    public static String getDeviceType() {
        return AndroidScreenUtil.getDeviceType(getBaseApplication());
    }

}

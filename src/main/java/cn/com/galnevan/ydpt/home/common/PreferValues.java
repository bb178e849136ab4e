/*
 * Key names for stored settings that add device, key, login, email-refresh, bundle-path and unlock
 * keys to those inherited from SPValues, so one class serves both sets.
 */
package cn.com.galnevan.ydpt.home.common;

import galnevan.ydpt.base.frame.common.SPValues;

public class PreferValues extends SPValues {

    /**
     * DEVICE_POSITION and BOUND_STATUS carry no description; the values are the exact key strings,
     * so changing a value's text points every user of the constant at a different stored entry.
     */
    public static final String DEVICE_POSITION = "DevicePosition";

    public static final String BOUND_STATUS = "BoundStatus";

    /**
     * Key类型
     */
    public static final String KEY_TYPE = "KeyType";

    /**
     * Key序列号
     */
    public static final String KEY_SN = "KeySN";

    /**
     * 服务地址
     */
    public static final String SEC_ACCESS_ADDRESS = "SecAccessAddress";

    /**
     * 刷新邮件时间
     */
    public static final String REFRESH_EMAIL_TIME = "RefreshEmailTime";

    /**
     * 记录key是否有登录过
     */
    public static final String KEY_HAS_LOGIN = "KeyHasLogin";

    /**
     * 记录密码是否有登录过
     */
    public static final String PSWD_HAS_LOGIN = "PswdHasLogin";

    /**
     * 域账号
     */
    public static final String DOMAIN_EMAIL = "DomainEmail";

    /**
     * 登录时间
     */
    public static final String LOGIN_TIME = "LoginTime";

    public static final String JS_BUNDLE_PATH = "JsBundlePath";

    /**
     * 用户是否有解锁经历
     */
    public static final String HAS_UNLOCKED = "HasUnLocked";

    public static final String NEED_DELETE_GESTURE = "NeedDeleteGesture";

    public static final String HAS_KEY = "HasKey";

    public static final String HAS_EDIT_USER = "HasEditUser";
}

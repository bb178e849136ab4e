/*
 * Shared constants for the home module: IAM credentials, action strings for secure-connection,
 * key-login and file-close events, the initial security-key PIN, a request code, bundle
 * identifiers and the runtime permission list.
 */
package cn.com.galnevan.ydpt.home.common;

import android.Manifest;

public class ConstantValues {

    /**
     * IAM appCode
     */
    public static final String IAM_APP_CODE = "YOUR_IAM_APP_CODE";

    /**
     * IAM appSecret
     */
    public static final String IAM_APP_SECRET = "YOUR_IAM_APP_SECRET";

    /**
     * 安全连接登录成功
     */
    public static final String SEC_LOGIN_SUCCESS_ACTION =
            "cn.com.galnevan.sec.connection.login_success";

    /**
     * 安全连接登录不可用
     */
    public static final String SEC_LOGIN_UNAVAILABLE_ACTION =
            "cn.com.galnevan.sec.connection.login_unavailable";

    /**
     * 安全连接多处登录
     */
    public static final String SEC_MULTI_LOGIN_ACTION =
            "cn.com.galnevan.sec.connection.multiLogin";

    /**
     * 关闭文件
     */
    public static final String CLOSE_FILE_ACTION =
            "cn.com.galnevan.file.close";

    /**
     * 安全密钥初始PIN码
     */
    public static final String INIT_SEC_KEY_PIN = "88888888";

    /**
     * Bundle identifier for system notices, a plain word with no package-style prefix, unlike
     * REACT_NATIVE_BUNDLE_ID.
     */
    public static final String SYSTEM_NOTICE_BUNDLE_ID = "SystemNoti";

    /**
     * key登录成功的调用
     */
    public static final String KEY_LOGIN_SUCCESS_ACTION =
            "cn.com.galnevan.key.login_success";

    /**
     * key登录失败的调用
     */
    public static final String KEY_LOGIN_FAILURE_ACTION =
            "cn.com.galnevan.key.login_failure";

    /**
     * 设置PIN码页面
     */
    public static final int REQUEST_PIN_SETTING = 0x120;

    /**
     * Android permission names from android.Manifest, in the order listed; the field is neither
     * final nor copied, so a reassignment or an element write through it is seen by every reader.
     */
    public static String[] APP_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.CAMERA
    };

    public static final String REACT_NATIVE_BUNDLE_ID = "cn.com.galnevan.react.native";
}

/*
 * Input checks for the login screens, plus the code strings used for request purposes,
 * verification modes and password updates. Each check returns true when the input fails, after
 * showing a toast naming the problem, and false when it passes. The combined checks stop at the
 * first failure, so only one toast appears.
 */
package com.yuntongxun.plugin.login.common;

import android.text.TextUtils;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.utils.CheckUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;

public class LoginCheckUtils {

    public static final String TAG=".LoginCheckUtils";

    // 0:代表注册类型
    // 1:代表登录类型
    // 2:人脸
    // 3:帐号登录
    // 5:找回密码
    public enum PurposeType {
        RegType("0"), LoginType("1"),
        FaceType("2"),AccountLoginType("3"),PwdRetrieval("5");

        private String value;
        PurposeType(String value) {
            this.value = value;
        }
        public String value() {
            return value;
        }
    }

    // 0:短信验证码
    // 1:语音验证码
    public enum VerifyCodeType {

        SmsValicode("0"), VoiceValicode("1");

        private String value;

        VerifyCodeType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }


    // 0:设置密码
    // 1:修改密码
    public enum UpdatePswType {

        SetPassword("0"), UpdatePassword("1");

        private String value;

        UpdatePswType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }

    }


    /**
     * Checks the mobile number first and checks the password only if the account passes. For an
     * empty phone it returns true without looking at the password.
     */
    public static boolean checkAcountNdPsw(String phone,String pwd){
        boolean accountFailed=checkAcount(phone);
        if (accountFailed){
            return accountFailed;
        }
        return checkPsw(pwd);
    }

    public static boolean checkAcountNdPsw(boolean isMobile, String phone,String pwd){
        boolean accountFailed=checkAcount(isMobile,phone);
        if (accountFailed){
            return accountFailed;
        }
        return checkPsw(pwd);
    }


    public static boolean checkAcount(String mobile) {

        return checkAcount(true,mobile);
    }

    /**
     * Empty input fails whatever isMobile is. The format check runs only when isMobile is true, so
     * a non-mobile account just has to be non-empty.
     */
    public static boolean checkAcount(boolean isMobile, String mobile) {

        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showMessage(R.string.input_mobile);
            return true;
        }
        if (isMobile&&!CheckUtil.isMobileNO(mobile)) {
            ToastUtil.showMessage(R.string.input_mobile_error);
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: empty, then a length check that always applies, then the stricter
     * length rule only when isStrict is true. Both length failures show the same message.
     */
    public static boolean checkPsw(String psw,boolean isStrict){
        if (TextUtils.isEmpty(psw)) {// 密码为空验证
            ToastUtil.showMessage(R.string.input_psw_error);
            return true;
        }

        if (!CheckUtil.checkPswLengthzero(psw)) {//密码长度不为零验证
            ToastUtil.showMessage(R.string.input_psw_length);
            return true;
        }

        if (isStrict && !CheckUtil.checkPswLength(psw)) {//密码长度是否符合
            ToastUtil.showMessage(R.string.input_psw_length);
            return true;
        }

        return false;
    }

    /**
     * Lenient form that skips the strict length rule.
     */
    public static boolean checkPsw(String psw){
        return checkPsw(psw,false);
    }



}

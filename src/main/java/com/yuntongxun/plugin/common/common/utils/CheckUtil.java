package com.yuntongxun.plugin.common.common.utils;

import java.util.regex.Pattern;

/**
 * Input rules of the plug-ins.
 */
public class CheckUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern LETTER = Pattern.compile(".*[A-Za-z].*");
    private static final Pattern PSW = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7e]+$");

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** The text holds at least one Latin letter. */
    public static boolean checkLetter(String text) {
        return text != null && LETTER.matcher(text).matches();
    }

    /** A password of letters and digits (both present), printable ASCII only. */
    public static boolean checkPswString(String psw) {
        return psw != null && PSW.matcher(psw).matches();
    }

    /** A password of 6 to 20 characters. */
    public static boolean checkPswLength(String psw) {
        return psw != null && psw.length() >= 6 && psw.length() <= 20;
    }

    public static boolean checkPswLengthzero(String psw) {
        return psw != null && psw.length() > 0;
    }
}

package com.yuntongxun.plugin.login.net.model;

/**
 * Body of getAuthSMS: asks for an SMS code to the mobile, after the picture captcha.
 */
public class VerifyCode {
    private String compId;
    private String nationCode;
    private String type;
    private String mobilenum;
    private String codeKey;
    private String imgCode;

    public VerifyCode(String compId, String nationCode, String type, String mobilenum, String codeKey, String imgCode) {
        this.compId = compId;
        this.nationCode = nationCode;
        this.type = type;
        this.mobilenum = mobilenum;
        this.codeKey = codeKey;
        this.imgCode = imgCode;
    }
}

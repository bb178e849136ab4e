package com.yuntongxun.plugin.login.net.model;

/**
 * Body of checkSMSCode.
 */
public class CheckSMSCode {
    private String loginName;
    private String mobilenum;
    private String authCode;

    public CheckSMSCode(String loginName, String mobilenum, String authCode) {
        this.loginName = loginName;
        this.mobilenum = mobilenum;
        this.authCode = authCode;
    }
}

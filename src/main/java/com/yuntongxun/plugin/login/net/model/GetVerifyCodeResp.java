package com.yuntongxun.plugin.login.net.model;

/**
 * Reply of getAuthSMS: how long the SMS code stays valid, in seconds.
 */
public class GetVerifyCodeResp {
    private String validTime;
}

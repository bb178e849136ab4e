package com.yuntongxun.plugin.okhttp.common;

/**
 * A PBS request body naming only the account.
 */
public class RequestAccount {
    private String account;

    public RequestAccount(String account) {
        this.account = account;
    }
}

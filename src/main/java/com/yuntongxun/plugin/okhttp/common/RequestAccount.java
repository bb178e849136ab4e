package com.yuntongxun.plugin.okhttp.common;

/**
 * A request naming one account.
 */
public class RequestAccount {

    private String account;

    public RequestAccount() {
    }

    public RequestAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}

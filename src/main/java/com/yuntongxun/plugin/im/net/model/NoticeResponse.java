package com.yuntongxun.plugin.im.net.model;

/**
 * One person named in a group notice: the account and the name shown for it.
 */
public class NoticeResponse {

    private String name;
    private String account;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}

package com.yuntongxun.plugin.im.net.model;

/**
 * The IM REST request for a user's do-not-disturb sessions.
 */
public class MsgNoDisturb {

    private String userName;

    public MsgNoDisturb() {
    }

    public MsgNoDisturb(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}

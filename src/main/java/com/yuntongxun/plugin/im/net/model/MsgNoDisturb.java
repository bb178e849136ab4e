package com.yuntongxun.plugin.im.net.model;

/**
 * Body of the IM REST GetDisturb: whose muted sessions are asked for.
 */
public class MsgNoDisturb {
    private String userName;

    public MsgNoDisturb(String userName) {
        this.userName = userName;
    }
}

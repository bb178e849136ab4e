package com.yuntongxun.plugin.login.net.model;

/**
 * Reply of setUserInfo: the stored photo's address.
 */
public class UpdateClientInfo {
    private String photourl;
}

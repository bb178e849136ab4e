package com.yuntongxun.plugin.login.net.model;

/**
 * Reply of updatePwd: the new client password and whether a change is still asked for.
 */
public class UpdatePwdInfo {
    private String clientPwd;
    private String modifypasswd;

    public String getClientPwd() {
        return clientPwd;
    }

    public String getModifypasswd() {
        return modifypasswd;
    }
}

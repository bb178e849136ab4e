package com.yuntongxun.plugin.login.net.model;

import java.util.List;

/**
 * Body of getVoipUserInfo: the accounts (or phones) whose IM user info is asked for.
 */
public class GetVOIPUserInfo {
    private int type;
    private String account;
    private List<String> useracc;

    public GetVOIPUserInfo(int type, String account, List<String> useracc) {
        this.type = type;
        this.account = account;
        this.useracc = useracc;
    }
}

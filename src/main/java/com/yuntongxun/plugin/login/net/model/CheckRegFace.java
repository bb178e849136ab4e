package com.yuntongxun.plugin.login.net.model;

/**
 * Body of checkRegFace: the account whose face registration is checked.
 */
public class CheckRegFace {
    private String exrInfo;

    public CheckRegFace(String exrInfo) {
        this.exrInfo = exrInfo;
    }
}

package com.yuntongxun.plugin.login.net.model;

/**
 * One enterprise of an account that belongs to several (clientAuth status 900369).
 */
public class ClientAuthMult {
    private String compId;
    private String compName;

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }
}

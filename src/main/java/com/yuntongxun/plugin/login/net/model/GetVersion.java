package com.yuntongxun.plugin.login.net.model;

/**
 * Body of getVersion.
 */
public class GetVersion {
    private String appId;
    private String os;
    private String versionCode;

    public GetVersion(String appId, String os, String versionCode) {
        this.appId = appId;
        this.os = os;
        this.versionCode = versionCode;
    }
}

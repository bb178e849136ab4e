package com.yuntongxun.plugin.login.net.model;

/**
 * Body of getAppInfo.
 */
public class GetAppInfoRequest {
    private String pfId;
    private String appId;

    public GetAppInfoRequest(String pfId, String appId) {
        this.pfId = pfId;
        this.appId = appId;
    }
}

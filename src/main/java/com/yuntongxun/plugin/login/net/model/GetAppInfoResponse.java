package com.yuntongxun.plugin.login.net.model;

/**
 * Reply of getAppInfo (not wrapped in Response): status code and the application's name and address.
 */
public class GetAppInfoResponse {
    private String statusCode;
    private String statusMsg;
    private String appName;
    private String appUrl;
}

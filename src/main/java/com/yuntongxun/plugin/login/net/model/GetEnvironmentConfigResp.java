package com.yuntongxun.plugin.login.net.model;

import java.util.List;

/**
 * Reply of getEnvironmentConfig: the application servers of the key, first one used.
 */
public class GetEnvironmentConfigResp {
    private List<String> appServer;

    public List<String> getAppServer() {
        return appServer;
    }
}

package com.yuntongxun.plugin.login.net.model;

/**
 * Body of getEnvironmentConfig: the licence (invite) key whose servers are asked for.
 */
public class GetEnvironmentConfig {
    private String licenseKey;

    public GetEnvironmentConfig(String licenseKey) {
        this.licenseKey = licenseKey;
    }
}

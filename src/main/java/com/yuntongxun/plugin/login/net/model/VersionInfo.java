package com.yuntongxun.plugin.login.net.model;

/**
 * Reply of getVersion: the newest client and how to get it.
 */
public class VersionInfo {
    private String version;
    private String url;
    private String verdesc;
    private String tag;
    private String size;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getVerdesc() {
        return verdesc;
    }

    public String getTag() {
        return tag;
    }

    public String getSize() {
        return size;
    }
}

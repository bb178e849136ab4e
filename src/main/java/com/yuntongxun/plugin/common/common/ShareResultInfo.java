package com.yuntongxun.plugin.common.common;

/**
 * A link to share or collect: how (type), its title, description, address, picture and the
 * server's extract id.
 */
public class ShareResultInfo {

    private final int type;
    private final String title;
    private final String desc;
    private final String url;
    private final String cdnUrl;
    private final String extractId;

    public ShareResultInfo(int type, String title, String desc, String url, String cdnUrl, String extractId) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.url = url;
        this.cdnUrl = cdnUrl;
        this.extractId = extractId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public String getExtractId() {
        return extractId;
    }
}

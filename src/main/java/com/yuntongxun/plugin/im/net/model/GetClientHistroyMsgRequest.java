package com.yuntongxun.plugin.im.net.model;

/**
 * Body of the IM REST GetIMHistoryMsg: a page of the messages between userName and talker,
 * before (order 1) or after (order 2) time.
 */
public class GetClientHistroyMsgRequest {
    private String appId;
    private String userName;
    private String talker;
    private int pageSize;
    private int order;
    private String time;
    private int msgDecompression;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTalker(String talker) {
        this.talker = talker;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMsgDecompression(int msgDecompression) {
        this.msgDecompression = msgDecompression;
    }

    @Override
    public String toString() {
        return "{appId=" + appId + ", userName=" + userName + ", talker=" + talker + ", pageSize=" + pageSize
                + ", order=" + order + ", time=" + time + "}";
    }
}

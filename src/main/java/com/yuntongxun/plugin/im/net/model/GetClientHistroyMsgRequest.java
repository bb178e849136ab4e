package com.yuntongxun.plugin.im.net.model;

/**
 * The IM REST request for a chat's history on the server.
 */
public class GetClientHistroyMsgRequest {

    private String appId;
    private String userName;
    private String talker;
    private String time;
    private int pageSize;
    private int order;
    private int msgDecompression;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTalker() {
        return talker;
    }

    public void setTalker(String talker) {
        this.talker = talker;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getMsgDecompression() {
        return msgDecompression;
    }

    public void setMsgDecompression(int msgDecompression) {
        this.msgDecompression = msgDecompression;
    }
}

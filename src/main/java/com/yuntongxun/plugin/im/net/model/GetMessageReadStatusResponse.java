package com.yuntongxun.plugin.im.net.model;

/**
 * The IM REST request for who read a message.
 */
public class GetMessageReadStatusResponse {

    private String userName;
    private String msgId;
    private String version;
    private String isReturnList;
    private int type;
    private int pageNo;
    private int pageSize;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIsReturnList() {
        return isReturnList;
    }

    public void setIsReturnList(String isReturnList) {
        this.isReturnList = isReturnList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}

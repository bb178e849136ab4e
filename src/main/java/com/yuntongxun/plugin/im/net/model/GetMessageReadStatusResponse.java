package com.yuntongxun.plugin.im.net.model;

/**
 * Body of MessageReceipt: whose read (type 1) or unread (type 2) receipts of a message, a page
 * at a time.
 */
public class GetMessageReadStatusResponse {
    private String userName;
    private String msgId;
    private String version;
    private String isReturnList;
    private int type;
    private int pageNo;
    private int pageSize;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setIsReturnList(String isReturnList) {
        this.isReturnList = isReturnList;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public String toString() {
        return "{msgId=" + msgId + ", type=" + type + ", pageNo=" + pageNo + "}";
    }
}

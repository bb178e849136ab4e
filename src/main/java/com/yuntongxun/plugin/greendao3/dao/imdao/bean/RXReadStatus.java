package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

/**
 * A message whose read receipt is waiting to be sent.
 */
public class RXReadStatus {

    private Long id;
    private String msgId;

    public RXReadStatus() {
    }

    public RXReadStatus(Long id, String msgId) {
        this.id = id;
        this.msgId = msgId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}

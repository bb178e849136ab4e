package com.yuntongxun.plugin.greendao3.dao.contactdao.bean;

/**
 * A friend of the user (by IM account).
 */
public class RXFriend {

    private Long id;
    private String account;
    private String remark;
    private String time;
    private int status;

    public RXFriend() {
    }

    public RXFriend(Long id, String account, String remark, String time, int status) {
        this.id = id;
        this.account = account;
        this.remark = remark;
        this.time = time;
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

package com.yuntongxun.plugin.greendao3.dao.contactdao.bean;

/**
 * A contact the user follows specially.
 */
public class RXSpecialFocusContact {

    private Long id;
    private String account;
    private String time;

    public RXSpecialFocusContact() {
    }

    public RXSpecialFocusContact(Long id, String account, String time) {
        this.id = id;
        this.account = account;
        this.time = time;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

package com.yuntongxun.plugin.greendao3.dao.contactdao.bean;

/**
 * A contact the user follows specially (by account and mobile number).
 */
public class RXSpecialFocusContact {

    private Long id;
    private String account;
    private String phoneNum;
    private String userName;
    private String time;

    public RXSpecialFocusContact() {
    }

    public RXSpecialFocusContact(Long id, String account, String phoneNum, String userName, String time) {
        this.id = id;
        this.account = account;
        this.phoneNum = phoneNum;
        this.userName = userName;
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

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

package com.yuntongxun.plugin.greendao3.dao.contactdao.bean;

/**
 * A friend request: who asked, their words, and whether it was answered and read.
 */
public class RXFriendValMessage {

    private Long id;
    private String account;
    private String message;
    private String time;
    private String userName;
    private String sex;
    private String url;
    private String photoMD5;
    private int status;
    private int isRead;

    public RXFriendValMessage() {
    }

    public RXFriendValMessage(Long id, String account, String message, String time, String userName, String sex, String url, String photoMD5, int status, int isRead) {
        this.id = id;
        this.account = account;
        this.message = message;
        this.time = time;
        this.userName = userName;
        this.sex = sex;
        this.url = url;
        this.photoMD5 = photoMD5;
        this.status = status;
        this.isRead = isRead;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhotoMD5() {
        return photoMD5;
    }

    public void setPhotoMD5(String photoMD5) {
        this.photoMD5 = photoMD5;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setRead(int isRead) {
        this.isRead = isRead;
    }
}

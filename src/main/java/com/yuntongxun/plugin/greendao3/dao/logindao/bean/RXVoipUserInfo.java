package com.yuntongxun.plugin.greendao3.dao.logindao.bean;

/**
 * A user of the account server as the login screen shows them.
 */
public class RXVoipUserInfo {

    private Long id;
    private String account;
    private String nickname;
    private String photourl;
    private String urlmd5;
    private String sex;
    private String signature;
    private String phonenum;
    private String mobile;
    private String voipaccount;
    private String compId;
    private String companyname;

    public RXVoipUserInfo() {
    }

    public RXVoipUserInfo(Long id, String account, String nickname, String photourl, String urlmd5, String sex, String signature, String phonenum, String mobile, String voipaccount, String compId, String companyname) {
        this.id = id;
        this.account = account;
        this.nickname = nickname;
        this.photourl = photourl;
        this.urlmd5 = urlmd5;
        this.sex = sex;
        this.signature = signature;
        this.phonenum = phonenum;
        this.mobile = mobile;
        this.voipaccount = voipaccount;
        this.compId = compId;
        this.companyname = companyname;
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getUrlmd5() {
        return urlmd5;
    }

    public void setUrlmd5(String urlmd5) {
        this.urlmd5 = urlmd5;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVoipaccount() {
        return voipaccount;
    }

    public void setVoipaccount(String voipaccount) {
        this.voipaccount = voipaccount;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }
}

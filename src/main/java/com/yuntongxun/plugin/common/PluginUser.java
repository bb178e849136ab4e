/*
 * Holds one account's login and profile data as a mutable bean: each private field is read and
 * written only through its own getter and setter, with no checks or derived values. A few fields
 * start with defaults: userName is empty, loginAuthType is NORMAL_AUTH, and the meeting limits are
 * 16, 5 and 30. Every other field is null, or false for isOuter, until its setter runs.
 */
package com.yuntongxun.plugin.common;

import com.yuntongxun.ecsdk.ECInitParams;

/**
 * 账号信息
 */
public class PluginUser{
    /**
     * The live-user category field has no default, so getLiveUserCategory returns null until it is
     * set. A switch on that null result throws NullPointerException.
     */
    public enum LiveUserCategory{
        USER, ASSISTANT, VIP;
    }
    /** 登录帐号 */
    private String userId;
    /** 用户昵称 */
    private String userName = "";
    /**
     * The app key and app token stay null until set; nothing here requires them to be set
     * together.
     */
    private String appKey;
    private String appToken;
    /**
     * With this default, an instance whose setter is never called reports normal authentication.
     * The setter also accepts null, which replaces the default.
     */
    private ECInitParams.LoginAuthType loginAuthType = ECInitParams.LoginAuthType.NORMAL_AUTH;
    /**
     * Password, fmpasswd and passMd5 are stored as the setters receive them. No hashing or
     * comparison happens in this class.
     */
    private String password;
    private String oaAccount;

    /** 手机号码 */
    private String userPhone;

    /** 关联手机电话会议最大与会方数 */
    private int phoneMeetingNum = 16;

    /** 关联视频会议最大与会方数 */
    private int videoMeetingNum = 5;

    /** 关联电话离线语音消息会议最大与会方数 */
    private int voiceMeetingNum = 30;

    private String fmpasswd;
    private String mUrl;
    private String authtag;
    private String passMd5;
    /**
     * A boolean bean property, read with isOuter and written with setOuter, defaulting to false.
     */
    private boolean isOuter;
    private String compId;
    private String loginTokenMd5;
    private String staffno;
    /**直播用户属性**/
    private LiveUserCategory mLiveUserCategory;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns an empty string rather than null before any setter call. After setUserName(null),
     * later calls return null.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public int getPhoneMeetingNum() {
        return phoneMeetingNum;
    }

    /**
     * Accepts any int, including zero or negative values; nothing here checks the value against
     * the defaults of 16, 5 or 30.
     */
    public void setPhoneMeetingNum(int phoneMeetingNum) {
        this.phoneMeetingNum = phoneMeetingNum;
    }

    public int getVoiceMeetingNum() {
        return voiceMeetingNum;
    }

    public void setVoiceMeetingNum(int voiceMeetingNum) {
        this.voiceMeetingNum = voiceMeetingNum;
    }

    public int getVideoMeetingNum() {
        return videoMeetingNum;
    }

    public void setVideoMeetingNum(int videoMeetingNum) {
        this.videoMeetingNum = videoMeetingNum;
    }

    public String getFmpasswd() {
        return fmpasswd;
    }

    public void setFmpasswd(String fmpasswd) {
        this.fmpasswd = fmpasswd;
    }

    public ECInitParams.LoginAuthType getLoginAuthType() {
        return loginAuthType;
    }

    public void setLoginAuthType(ECInitParams.LoginAuthType loginAuthType) {
        this.loginAuthType = loginAuthType;
    }

    /**
     * Reads the mUrl field; the accessor names drop the m prefix.
     */
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getAuthtag() {
        return authtag;
    }

    public void setAuthtag(String authtag) {
        this.authtag = authtag;
    }

    public String getPassMd5() {
        return passMd5;
    }

    public void setPassMd5(String passMd5) {
        this.passMd5 = passMd5;
    }

    public boolean isOuter() {
        return isOuter;
    }

    public void setOuter(boolean isOuter) {
        this.isOuter = isOuter;
    }

    public String getOaAccount() {
        return oaAccount;
    }

    public void setOaAccount(String oaAccount) {
        this.oaAccount = oaAccount;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getLoginTokenMd5() {
        return loginTokenMd5;
    }

    public void setLoginTokenMd5(String loginTokenMd5) {
        this.loginTokenMd5 = loginTokenMd5;
    }

    public String getStaffno() {
        return staffno;
    }

    public void setStaffno(String staffno) {
        this.staffno = staffno;
    }

    public LiveUserCategory getLiveUserCategory() {
        return mLiveUserCategory;
    }

    public void setLiveUserCategory(LiveUserCategory mLiveUserCategory) {
        this.mLiveUserCategory = mLiveUserCategory;
    }
}

package com.yuntongxun.plugin.greendao3.dao.circledao.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;
import org.greenrobot.greendao.annotation.Transient;

@Entity(nameInDb = "CIRCLE_COMMENT")
public class Comment {

    @Id(autoincrement = false)
    private Long id;

    @Property(nameInDb = "MSG_ID")
    private Long msgId;
    /**
     * 动态的url
     */
    @Property(nameInDb = "VERSION")
    private String version;

    /**
     * 发评论人的电话号码
     */
    @Property(nameInDb = "PHONE_NUM")
    private String phoneNum;

    /**
     * 发评论人的account
     */
    @Property(nameInDb = "ACCOUNT")
    private String account;

    /**
     * 内容
     */
    @Property(nameInDb = "CONTENT")
    private String content;

    /**
     * 发评论人的时间
     */
    @Property(nameInDb = "TIME")
    private String time;

    /**
     * 发评论人的名字
     */
    @Transient
    private String userName;

    /**
     * 发评论人的头像
     */
    @Transient
    private String photoUrl;

    @Transient
    private String sex;

    @Transient
    private String photoMD5;

    /**
     * 接受评论人的account
     */
    @Property(nameInDb = "ACCEPTER_ACCOUNT")
    private String accepterAccount;

    /**
     * 接受评论人的电话号码
     */
    @Property(nameInDb = "ACCEPTER_PHONE_NUM")
    private String accepterPhoneNum;

    /**
     * 接受评论人的名字
     */
    @Transient
    private String accepterUserName;

    @Generated(hash = 1009417511)
    public Comment(Long id, Long msgId, String version, String phoneNum, String account, String content, String time,
                   String userName, String photoUrl, String sex, String photoMD5, String accepterAccount, String accepterPhoneNum,
                   String accepterUserName) {
        this.id = id;
        this.msgId = msgId;
        this.version = version;
        this.phoneNum = phoneNum;
        this.account = account;
        this.content = content;
        this.time = time;
        this.userName = userName;
        this.photoUrl = photoUrl;
        this.sex = sex;
        this.photoMD5 = photoMD5;
        this.accepterAccount = accepterAccount;
        this.accepterPhoneNum = accepterPhoneNum;
        this.accepterUserName = accepterUserName;
    }

    @Generated(hash = 2045308008)
    public Comment() {
    }

    public Comment(long id, long momentId, String youVersion, String myPhone, String myAccount, String content, String time,
                   String toAccount, String toPhone) {
        this.id = id;
        this.msgId = momentId;
        version = youVersion;
        phoneNum = myPhone;
        account = myAccount;
        this.content = content;
        this.time = time;
        accepterAccount = toAccount;
        accepterPhoneNum = toPhone;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMsgId() {
        return msgId != null ? msgId : 0L;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getAccepterAccount() {
        return accepterAccount;
    }

    public void setAccepterAccount(String accepterAccount) {
        this.accepterAccount = accepterAccount;
    }

    public String getAccepterPhoneNum() {
        return accepterPhoneNum;
    }

    public void setAccepterPhoneNum(String accepterPhoneNum) {
        this.accepterPhoneNum = accepterPhoneNum;
    }

    public String getAccepterUserName() {
        return accepterUserName;
    }

    public void setAccepterUserName(String accepterUserName) {
        this.accepterUserName = accepterUserName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhotoMD5() {
        return photoMD5;
    }

    public void setPhotoMD5(String photoMD5) {
        this.photoMD5 = photoMD5;
    }

    @Override
    public String toString() {
        return "CircleComment [id=" + id + ", msgId=" + msgId + ", version="
                + version + ", phoneNum=" + phoneNum + ", account=" + account
                + ", content=" + content + ", time=" + time + ", userName="
                + userName + ", accepterAccount=" + accepterAccount
                + ", accepterPhoneNum=" + accepterPhoneNum
                + ", accepterUserName=" + accepterUserName + "]";
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setId(Long id) {
        this.id = id;
    }

}

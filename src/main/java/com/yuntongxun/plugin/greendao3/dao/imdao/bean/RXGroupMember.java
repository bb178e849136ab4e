/*
 * Represents one group member for local storage and converts it to and from the SDK's
 * ECGroupMember. build copies the shared contact fields and stores the member role as its
 * ECGroupMember.Role ordinal, and toECGroupMember turns that ordinal back into a Role. id,
 * employeeName, level, mtel, the avatar pair, dnm and up are set only through setters or the
 * constructor; neither conversion carries them.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;

public class RXGroupMember {

    private Long id;

    //联系人VoIP账号
    private String voipAccount;

    //联系人昵称
    private String displayName;
    //联系人电话
    private String tel;
    //联系人邮箱
    private String email;
    //备注信息
    private String remark;
    //联系人所属
    private String belong;
    //联系人是否被禁言
    private boolean isBan;
    //联系人群内角色
    private int role;
    //联系人性别
    private int sex;

    //联系人员工名
    private String employeeName;
    //用户级别
    private String level;
    //用户移动电话.
    private String mtel;

    private String avaterUrl;
    private String avaterMd5;

    public boolean isBan() {
        return isBan;
    }

    public void setBan(boolean ban) {
        isBan = ban;
    }

    public String getAvaterUrl() {
        return avaterUrl;
    }

    public void setAvaterUrl(String avaterUrl) {
        this.avaterUrl = avaterUrl;
    }

    public String getAvaterMd5() {
        return avaterMd5;
    }

    public void setAvaterMd5(String avaterMd5) {
        this.avaterMd5 = avaterMd5;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * Falls back when displayName is null, nil or just repeats the VoIP account: it returns
     * employeeName if that is not null or nil, and otherwise voipAccount. Example: displayName
     * "1001", voipAccount "1001" and employeeName "emp" return "emp"; with an empty employeeName
     * the result is "1001".
     */
    public String getDisplayName() {

        if (BackwardSupportUtil.isNullOrNil(displayName)|| displayName.equals(voipAccount)) {

            if (!BackwardSupportUtil.isNullOrNil(employeeName)) {
                return  employeeName;
            } else {
                return voipAccount;
            }
        }
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getVoipAccount() {
        return voipAccount;
    }

    public void setVoipAccount(String voipAccount) {
        this.voipAccount = voipAccount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMtel() {
        return mtel;
    }

    public void setMtel(String mtel) {
        this.mtel = mtel;
    }

    public String getDnm() {
        return dnm;
    }

    public void setDnm(String dnm) {
        this.dnm = dnm;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }

    private String dnm;

    private String up;
    public RXGroupMember() {
    }

    /**
     * Sets only the ten core fields; employeeName, level, mtel, the avatar fields, dnm and up stay
     * null.
     */
    public RXGroupMember(Long id, String voipAccount, String displayName,
                         String tel, String email, String remark, String belong, boolean isBan,
                         int role, int sex) {
        this.id = id;
        this.voipAccount = voipAccount;
        this.displayName = displayName;
        this.tel = tel;
        this.email = email;
        this.remark = remark;
        this.belong = belong;
        this.isBan = isBan;
        this.role = role;
        this.sex = sex;
    }

    /**
     * Leaves id null and stores the role as the ordinal of getMemberRole(), the form that
     * toECGroupMember expects when converting back.
     */
    public static RXGroupMember build(ECGroupMember groupMember) {

        RXGroupMember rxGroupMember = new RXGroupMember();
        rxGroupMember.setVoipAccount(groupMember.getVoipAccount());
        rxGroupMember.setDisplayName(groupMember.getDisplayName());
        rxGroupMember.setTel(groupMember.getTel());
        rxGroupMember.setEmail(groupMember.getEmail());
        rxGroupMember.setRemark(groupMember.getRemark());
        rxGroupMember.setBelong(groupMember.getBelong());
        rxGroupMember.setBan(groupMember.isBan());
        rxGroupMember.setRole(groupMember.getMemberRole().ordinal());
        rxGroupMember.setSex(groupMember.getSex());
        return rxGroupMember;
    }

    /**
     * Passes getDisplayName() rather than the raw field, so the SDK object may receive
     * employeeName or voipAccount instead of the stored displayName.
     */
    public static ECGroupMember toECGroupMember(RXGroupMember groupMember) {

        ECGroupMember ecGroupMember = new ECGroupMember();
        ecGroupMember.setVoipAccount(groupMember.getVoipAccount());
        ecGroupMember.setDisplayName(groupMember.getDisplayName());
        ecGroupMember.setTel(groupMember.getTel());
        ecGroupMember.setEmail(groupMember.getEmail());
        ecGroupMember.setRemark(groupMember.getRemark());
        ecGroupMember.setBelong(groupMember.getBelong());
        ecGroupMember.setBan(groupMember.isBan());
        // role is used as an index into Role.values(), so it must lie between 0 and the number of
        // roles minus one; any other value throws ArrayIndexOutOfBoundsException.
        ecGroupMember.setRole(ECGroupMember.Role.values()[groupMember.getRole()]);
        ecGroupMember.setSex(groupMember.getSex());
        return ecGroupMember;
    }
}

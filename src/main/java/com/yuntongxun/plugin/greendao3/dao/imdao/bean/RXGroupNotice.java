package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

/**
 * A group notice (joined, left, invited, dismissed …) kept for the notice list.
 */
public class RXGroupNotice {

    private Long id;
    private String groupId;
    private String groupName;
    private String member;
    private String nickName;
    private String content;
    private String dateCreate;
    private int type;
    private boolean read;

    public RXGroupNotice() {
    }

    public RXGroupNotice(Long id, String groupId, String groupName, String member, String nickName, String content, String dateCreate, int type, boolean read) {
        this.id = id;
        this.groupId = groupId;
        this.groupName = groupName;
        this.member = member;
        this.nickName = nickName;
        this.content = content;
        this.dateCreate = dateCreate;
        this.type = type;
        this.read = read;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRead() {
        return read;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}

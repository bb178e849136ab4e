package com.yuntongxun.plugin.im.net.model;

/**
 * Body of InviteJoinGroup for a scanned group code: the group, its owner and who joins.
 */
public class GetSweepCodeResponse {
    private String groupId;
    private String userName;
    private String[] members;
    private String confirm;
    private String declared;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMembers(String[] members) {
        this.members = members;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public void setDeclared(String declared) {
        this.declared = declared;
    }

    @Override
    public String toString() {
        return "{groupId=" + groupId + ", userName=" + userName + ", declared=" + declared + "}";
    }
}

package com.yuntongxun.plugin.im.net.model;

/**
 * Body of ModifyGroupAndMemberRole: the discussion to make a group, asked by useracc (appId#user).
 */
public class ModifyGroupRequest {
    private String groupId;
    private String useracc;

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setUseracc(String useracc) {
        this.useracc = useracc;
    }
}

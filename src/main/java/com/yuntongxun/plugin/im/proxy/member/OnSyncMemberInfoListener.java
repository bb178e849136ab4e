package com.yuntongxun.plugin.im.proxy.member;

/**
 * 同步群组成员信息事件监听
 * 当群组成员改变时触发预留
 * groupId 群组的ID ， member 变更的成员 一般表现为组员加入 或移除
 */
public interface OnSyncMemberInfoListener {
    /**
     * Receives the group id and one changed member account per call.
     */
    void updateMemberInfo(String groupId, String member);
}

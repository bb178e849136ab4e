package com.ralnebex.redpacketui.callback;

import com.ralnebex.redpacketsdk.bean.RPUserBean;

import java.util.List;

/**
 * Receives the members of a group for the member picker.
 */
public interface GroupMemberCallback {

    void setGroupMember(List<RPUserBean> members);
}

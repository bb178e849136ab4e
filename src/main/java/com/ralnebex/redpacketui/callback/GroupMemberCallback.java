package com.ralnebex.redpacketui.callback;

import java.util.List;
import com.ralnebex.redpacketsdk.bean.RPUserBean;

/**
 * Receives the group's members for an exclusive red packet.
 */
public interface GroupMemberCallback {
    void setGroupMember(List<RPUserBean> members);

    void groupMemberError(String code, String message);
}

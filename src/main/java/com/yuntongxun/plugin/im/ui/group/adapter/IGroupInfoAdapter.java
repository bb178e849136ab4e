/*
 * Receives every user action from the group info grid and its footer. The adapter and the footer
 * holder call these methods only when a callback was supplied.
 */
package com.yuntongxun.plugin.im.ui.group.adapter;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;

public interface IGroupInfoAdapter {

    void onStartAllGroupMember();

    void onGroupQrCode();

    void onModifyGroupName();

    void onModifyGroupDeclare();

    void onGroupManger();

    void onGroupMangerAdd();

    void onModifySelfName();

    void onSwitchNewsNotify(boolean modify);

    void onGroupFileHistory();

    void onSwitchTopChat(boolean top);

    void onShowNickNameINGroup();

    void onStartChatHistory();

    /**
     * Called with the member whose remove icon was tapped.
     */
    void onStartDelGroupMember(RXGroupMember incomingGroupMember);

    void onStartAddGroupMember();

    void onClearChatMessage();

    void onExitGroup();

    void onGroupChangeType(ECGroup group);
    void onStartGroupMemberDetail(RXGroupMember groupMember);
}

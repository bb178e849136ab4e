/*
 * Receives the members, manager names and role flags loaded by GroupInfoPresenter.
 */
package com.yuntongxun.plugin.im.ui.group.adapter;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;

import java.util.ArrayList;
import java.util.List;

public interface IGroupInfoView {

    void onLoadGroupMemberComplete(List<RXGroupMember> list, ArrayList<String> groupMemberList, boolean isOwner, boolean isAdmin);

}

/*
 * Loads a group's members from the local database, works out the current user's role from them,
 * and reports the result to the attached IGroupInfoView. It also reads member accounts and
 * per-account user settings.
 */
package com.yuntongxun.plugin.im.ui.group.adapter;

import android.database.Cursor;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXUserSettingTools;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoPresenter extends BasePresenter<IGroupInfoView> {
    public GroupInfoPresenter() {

    }


    /**
     * Reads up to count members through a cursor. By index, the cursor columns are account 0,
     * employee name 1, avatar URL 2, avatar MD5 3, sex 4, role 5 and display name 6.
     */
    public void getGroupMember(final ECGroup group, int count) {
        if(group == null) {
            return;
        }
        List<RXGroupMember> memberList = new ArrayList<>();
        ArrayList<String> mangerList = new ArrayList<>();
        boolean isOwner = false;
        boolean isAdmin = false;
        Cursor cursor = DBRXGroupMemberTools.getInstance().querySubAll(group.getGroupId(), count);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                RXGroupMember rxGroupMember = new RXGroupMember();
                rxGroupMember.setBelong(group.getGroupId());
                rxGroupMember.setVoipAccount(cursor.getString(0));
                rxGroupMember.setDisplayName(cursor.getString(6));
                rxGroupMember.setEmployeeName(cursor.getString(1));
                rxGroupMember.setAvaterUrl(cursor.getString(2));
                rxGroupMember.setAvaterMd5(cursor.getString(3));
                rxGroupMember.setSex(cursor.getInt(4));
                rxGroupMember.setRole(cursor.getInt(5));
                // 如果是群主/管理员
                if(rxGroupMember.getVoipAccount().equals(AppMgr.getUserId())) {
                    // Role 0 for the current user makes them both owner and admin; role 1 makes
                    // them admin only.
                    if(rxGroupMember.getRole() == 0) {
                        isOwner = true;
                        isAdmin = true;
                    } else if(rxGroupMember.getRole() == 1) {
                        isAdmin = true;
                    }
                } else if(rxGroupMember.getRole() == 1) {
                    mangerList.add(rxGroupMember.getDisplayName());
                }
                memberList.add(rxGroupMember);
            }
        }
        // Closed whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }
        // The view may be detached, in which case the results are dropped.
        if (mView != null) {
            mView.onLoadGroupMemberComplete(memberList, mangerList, isAdmin, isOwner);
        }

    }

    /**
     * 返回群组成员的Account
     * @param group ECGroup对象
     */
    public String[] getGroupMemberAccount(ECGroup group){
        return DBRXGroupMemberTools.getInstance().getGroupAllMemberAccount(group);

    }


    /**
     * 获取用户设置信息
     *
     * @param account 账号
     */
    public RXUserSetting getBaseUserSetting(String account) {
        RXUserSetting setting = DBRXUserSettingTools.getInstance().getUserSetting(account);
        if (null == setting) {
            return null;
        }
        // A stored setting with an empty username has the account filled in and is written back
        // through insert before it is returned.
        if (TextUtil.isEmpty(setting.getUsername())) {
            setting.setUsername(account);
            DBRXUserSettingTools.getInstance().insert(setting);
        }
        return setting;
    }
}

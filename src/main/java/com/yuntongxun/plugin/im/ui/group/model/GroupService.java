package com.yuntongxun.plugin.im.ui.group.model;

import android.content.Intent;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupOption;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Groups of the logged-in account, kept in step with the IM server through the SDK's group
 * manager: my group list, a group's details, renaming and announcement, quitting and dismissing,
 * message notices, and admins (a stored group counts as joined). Each finished operation updates the group table and tells the
 * registered listeners (and, for the list and deletions, broadcasts it).
 */
public class GroupService {

    public static final String TAG = LogUtil.getLogUtilsTag(GroupService.class);

    public static final String ACTION_SYNC_GROUP = "com.yuntongxun.rongxin.ACTION_SYNC_GROUP";
    public static final String ACTION_GROUP_DEL = "com.yuntonxun.ecdemo.ACTION_GROUP_DEL";

    /** True until the first full list sync has finished. */
    public static boolean isFirstSync = true;

    public interface Callback {
        void onSyncGroup();

        void onSyncGroupInfo(String groupId);

        void onGroupDel(String groupId);

        void onError(ECError error);
    }

    public interface GroupOptionCallback {
        void onComplete(String msg);

        void onError(ECError error);
    }

    private static final List<Callback> LISTENERS = new ArrayList<>();

    public static void addListener(Callback listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(Callback listener) {
        LISTENERS.remove(listener);
    }

    private static List<Callback> listeners() {
        return new ArrayList<>(LISTENERS);
    }

    private static boolean isSuccess(ECError error) {
        return error != null && error.errorCode == 200;
    }

    private static void notifyError(ECError error) {
        for (Callback c : listeners()) {
            c.onError(error);
        }
    }

    private static void notifyGroupInfo(String groupId) {
        for (Callback c : listeners()) {
            c.onSyncGroupInfo(groupId);
        }
    }

    private static ECGroupManager manager() {
        return ECDevice.getECGroupManager();
    }

    /** Fetches the groups I am in and makes the group table match: new and changed ones stored, the others marked left. */
    public static void syncGroup() {
        ECGroupManager manager = manager();
        if (manager == null) {
            return;
        }
        manager.queryOwnGroups(new ECGroupManager.OnQueryOwnGroupsListener() {
            @Override
            public void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups) {
                if (!isSuccess(error)) {
                    LogUtil.e(TAG, "syncGroup failed " + error);
                    notifyError(error);
                    return;
                }
                isFirstSync = false;
                Set<String> mine = new HashSet<>();
                if (groups != null) {
                    for (ECGroup group : groups) {
                        mine.add(group.getGroupId());
                        DBECGroupTools.getInstance().insert(RXGroup.copyForm(group), true);
                    }
                }
                for (String groupId : DBECGroupTools.getInstance().getAllGroupIdBy(true)) {
                    if (!mine.contains(groupId)) {
                        DBECGroupTools.getInstance().updateJoinStatus(groupId, false);
                    }
                }
                for (Callback c : listeners()) {
                    c.onSyncGroup();
                }
                RongXinApplicationContext.sendBroadcast(new Intent(ACTION_SYNC_GROUP));
            }
        });
    }

    public static void syncGroupInfo(String groupId) {
        syncGroupInfo(groupId, false);
    }

    /** Fetches one group's details into the group table; withMembers also refreshes its members. */
    public static void syncGroupInfo(final String groupId, final boolean withMembers) {
        ECGroupManager manager = manager();
        if (manager == null || TextUtil.isEmpty(groupId)) {
            return;
        }
        manager.getGroupDetail(groupId, new ECGroupManager.OnGetGroupDetailListener() {
            @Override
            public void onGetGroupDetailComplete(ECError error, ECGroup group) {
                if (!isSuccess(error) || group == null) {
                    notifyError(error);
                    return;
                }
                DBECGroupTools.getInstance().insert(RXGroup.copyForm(group), true);
                if (withMembers) {
                    GroupMemberService.synsGroupMember(groupId);
                }
                notifyGroupInfo(groupId);
            }
        });
    }

    /** Whether the group and its name are already in the group table. */
    public static boolean isGroupInfoExist(String groupId) {
        RXGroup group = DBECGroupTools.getInstance().getECGroup(groupId);
        return group != null && !TextUtil.isEmpty(group.getName());
    }

    /** Sends a changed name (mode 1) or announcement (mode 2) of the group. */
    public static void modifyGroup(final ECGroup group, int mode) {
        ECGroupManager manager = manager();
        if (manager == null || group == null) {
            return;
        }
        manager.modifyGroup(group, new ECGroupManager.OnModifyGroupListener() {
            @Override
            public void onModifyGroupComplete(ECError error, ECGroup result) {
                if (!isSuccess(error)) {
                    notifyError(error);
                    return;
                }
                ECGroup changed = result != null ? result : group;
                RXGroup local = DBECGroupTools.getInstance().getECGroup(changed.getGroupId());
                if (local != null) {
                    local.setName(changed.getName());
                    local.setDeclare(changed.getDeclare());
                    DBECGroupTools.getInstance().update(local);
                }
                notifyGroupInfo(changed.getGroupId());
            }
        });
    }

    private static void onLeft(String groupId) {
        RXGroup local = DBECGroupTools.getInstance().getECGroup(groupId);
        if (local != null) {
            DBECGroupTools.getInstance().delete(local);
        }
        for (Callback c : listeners()) {
            c.onGroupDel(groupId);
        }
        Intent intent = new Intent(ACTION_GROUP_DEL);
        intent.putExtra("groupId", groupId);
        RongXinApplicationContext.sendBroadcast(intent);
    }

    public static void quitGroup(final String groupId) {
        ECGroupManager manager = manager();
        if (manager == null) {
            return;
        }
        manager.quitGroup(groupId, new ECGroupManager.OnQuitGroupListener() {
            @Override
            public void onQuitGroupComplete(ECError error, String id) {
                if (!isSuccess(error)) {
                    notifyError(error);
                    return;
                }
                onLeft(groupId);
            }
        });
    }

    /** Dismisses the group (its owner or an admin). */
    public static void disGroup(final String groupId) {
        ECGroupManager manager = manager();
        if (manager == null) {
            return;
        }
        manager.deleteGroup(groupId, new ECGroupManager.OnDeleteGroupListener() {
            @Override
            public void onDeleteGroupComplete(ECError error, String id) {
                if (!isSuccess(error)) {
                    notifyError(error);
                    return;
                }
                onLeft(groupId);
            }
        });
    }

    /** Turns the group's message notices on (NORMAL) or off (SILENCE) on the server and in the table. */
    public static void setGroupMessageOption(final ECGroupOption option) {
        ECGroupManager manager = manager();
        if (manager == null || option == null) {
            return;
        }
        manager.setGroupMessageOption(option, new ECGroupManager.OnSetGroupMessageOptionListener() {
            @Override
            public void onSetGroupMessageOptionComplete(ECError error, String groupId) {
                if (!isSuccess(error)) {
                    notifyError(error);
                    return;
                }
                setGroupMsgNoticeSetMute(option.getRule() == ECGroupOption.Rule.SILENCE, option.getGroupId());
                notifyGroupInfo(option.getGroupId());
            }
        });
    }

    /** Stores whether the group's notices are muted (IsNotice 2) or not (1). */
    public static void setGroupMsgNoticeSetMute(boolean mute, String groupId) {
        DBECGroupTools.getInstance().updateGroupNofity(mute ? 2 : 1, groupId);
    }

    private static void setRole(final String groupId, final String account, ECGroupMember.Role role,
                                final String msg, final GroupOptionCallback callback) {
        ECGroupManager manager = manager();
        if (manager == null) {
            return;
        }
        manager.setGroupMemberRole(groupId, account, role, new ECGroupManager.OnSetGroupMemberRoleListener() {
            @Override
            public void onSetGroupMemberRoleComplete(ECError error) {
                if (callback == null) {
                    return;
                }
                if (isSuccess(error)) {
                    callback.onComplete(msg);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /** Makes each of the accounts an admin; the callback hears once, after the last one. */
    public static void addGroupManger(final String groupId, final List<String> accounts, final GroupOptionCallback callback) {
        if (accounts == null || accounts.isEmpty()) {
            if (callback != null) {
                callback.onComplete(groupId);
            }
            return;
        }
        final int[] left = {accounts.size()};
        final ECError[] failed = {null};
        for (String account : accounts) {
            setRole(groupId, account, ECGroupMember.Role.MANAGER, groupId, new GroupOptionCallback() {
                @Override
                public void onComplete(String msg) {
                    done();
                }

                @Override
                public void onError(ECError error) {
                    failed[0] = error;
                    done();
                }

                private void done() {
                    if (--left[0] > 0 || callback == null) {
                        return;
                    }
                    if (failed[0] == null) {
                        callback.onComplete(groupId);
                    } else {
                        callback.onError(failed[0]);
                    }
                }
            });
        }
    }

    public static void removeGroupManager(String groupId, String account, GroupOptionCallback callback) {
        setRole(groupId, account, ECGroupMember.Role.MEMBER, account, callback);
    }

    /** Makes the account the group's owner (I become an ordinary member). */
    public static void updateGroupRole(String groupId, String account, GroupOptionCallback callback) {
        setRole(groupId, account, ECGroupMember.Role.OWNER, account, callback);
    }
}

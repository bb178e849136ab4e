package com.yuntongxun.plugin.im.ui.group.model;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupOption;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the local groups and their members in step with the IM server and runs the group
 * operations (rename, mute, quit, dismiss, managers); the screens listening hear of the results.
 */
public class GroupService {

    private static final String TAG = LogUtil.getLogUtilsTag(GroupService.class);

    /** Hears the group list and a group's details being synced, a group going away, and errors. */
    public interface Callback {
        void onSyncGroup();

        void onSyncGroupInfo(String groupId);

        void onGroupDel(String groupId);

        void onError(ECError error);
    }

    /** The result of one group operation. */
    public interface GroupOptionCallback {
        void onComplete(String msg);

        void onError(ECError error);
    }

    /** True until the first full sync of the group list finished. */
    public static boolean isFirstSync = true;

    private static final List<Callback> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(Callback callback) {
        if (callback != null && !LISTENERS.contains(callback)) LISTENERS.add(callback);
    }

    public static void removeListener(Callback callback) {
        LISTENERS.remove(callback);
    }

    private static ECGroupManager manager() {
        return ECDevice.getECGroupManager();
    }

    private static void error(ECError error) {
        for (Callback c : LISTENERS) c.onError(error);
    }

    /** Fetches the user's groups: new and changed ones are stored, ones the user left are removed. */
    public static void syncGroup() {
        if (manager() == null) return;
        manager().queryOwnGroups(new ECGroupManager.OnQueryOwnGroupsListener() {
            @Override
            public void onQueryOwnGroupsComplete(ECError e, List<ECGroup> groups) {
                if (e.errorCode != 200) {
                    LogUtil.e(TAG, "sync groups failed " + e.errorCode);
                    error(e);
                    return;
                }
                Set<String> ids = new HashSet<>();
                for (ECGroup g : groups) {
                    ids.add(g.getGroupId());
                    DBECGroupTools.getInstance().insert(RXGroup.copyForm(g), true);
                    DBECGroupTools.getInstance().updateJoinStatus(g.getGroupId(), true);
                }
                for (RXGroup local : new ArrayList<>(DBECGroupTools.getInstance().getAllECGroup())) {
                    if (!ids.contains(local.getGroupId())) {
                        DBECGroupTools.getInstance().delete(local);
                        DBRXGroupMemberTools.getInstance().del(local.getGroupId());
                    }
                }
                isFirstSync = false;
                for (Callback c : LISTENERS) c.onSyncGroup();
            }
        });
    }

    public static void syncGroupInfo(String groupId) {
        syncGroupInfo(groupId, false);
    }

    /** Fetches one group's details and members and stores them. */
    public static void syncGroupInfo(final String groupId, final boolean notifyOnly) {
        if (manager() == null || groupId == null) return;
        manager().getGroupDetail(groupId, new ECGroupManager.OnGetGroupDetailListener() {
            @Override
            public void onGetGroupDetailComplete(ECError e, ECGroup group) {
                if (e.errorCode != 200 || group == null) {
                    error(e);
                    return;
                }
                DBECGroupTools.getInstance().insert(RXGroup.copyForm(group), true);
                manager().queryGroupMembers(groupId, new ECGroupManager.OnQueryGroupMembersListener() {
                    @Override
                    public void onQueryGroupMembersComplete(ECError e2, List<ECGroupMember> members) {
                        if (e2.errorCode == 200 && members != null) {
                            DBRXGroupMemberTools.getInstance().insertRX(members, true);
                        }
                        for (Callback c : LISTENERS) c.onSyncGroupInfo(groupId);
                    }
                });
            }
        });
    }

    /** The group is known locally. */
    public static boolean isGroupInfoExist(String groupId) {
        return DBECGroupTools.getInstance().isGroupExist(groupId);
    }

    /** Changes the group's name or declaration (mode 1 name, 2 declaration) on the server and here. */
    public static void modifyGroup(ECGroup group, int mode) {
        if (manager() == null) return;
        manager().modifyGroup(group, new ECGroupManager.OnModifyGroupListener() {
            @Override
            public void onModifyGroupComplete(ECError e, ECGroup g) {
                if (e.errorCode != 200) {
                    error(e);
                    return;
                }
                DBECGroupTools.getInstance().insert(RXGroup.copyForm(g), true);
                for (Callback c : LISTENERS) c.onSyncGroupInfo(g.getGroupId());
            }
        });
    }

    /** Notices of the group on (mute false) or off, as the server reported it. */
    public static void setGroupMsgNoticeSetMute(boolean mute, String groupId) {
        DBECGroupTools.getInstance().updateGroupNofity(mute ? 2 : 1, groupId);
    }

    public static void setGroupMessageOption(final ECGroupOption option) {
        if (manager() == null) return;
        manager().setGroupMessageOption(option, new ECGroupManager.OnSetGroupMessageOptionListener() {
            @Override
            public void onSetGroupMessageOptionComplete(ECError e, String groupId) {
                if (e.errorCode != 200) {
                    error(e);
                    return;
                }
                setGroupMsgNoticeSetMute(option.getRule() == ECGroupOption.Rule.SILENCE, groupId);
                for (Callback c : LISTENERS) c.onSyncGroupInfo(groupId);
            }
        });
    }

    private static void removeLocal(String groupId) {
        RXGroup g = DBECGroupTools.getInstance().getECGroup(groupId);
        if (g != null) DBECGroupTools.getInstance().delete(g);
        DBRXGroupMemberTools.getInstance().del(groupId);
        for (Callback c : LISTENERS) c.onGroupDel(groupId);
    }

    public static void quitGroup(String groupId) {
        if (manager() == null) return;
        manager().quitGroup(groupId, new ECGroupManager.OnQuitGroupListener() {
            @Override
            public void onQuitGroupComplete(ECError e, String id) {
                if (e.errorCode != 200) {
                    error(e);
                    return;
                }
                removeLocal(id);
            }
        });
    }

    public static void disGroup(String groupId) {
        if (manager() == null) return;
        manager().deleteGroup(groupId, new ECGroupManager.OnDeleteGroupListener() {
            @Override
            public void onDeleteGroupComplete(ECError e, String id) {
                if (e.errorCode != 200) {
                    error(e);
                    return;
                }
                removeLocal(id);
            }
        });
    }

    private static void setRole(final String groupId, final List<String> accounts, final ECGroupMember.Role role,
                                final GroupOptionCallback callback) {
        if (manager() == null || accounts.isEmpty()) return;
        final int[] left = {accounts.size()};
        for (String account : accounts) {
            manager().setGroupMemberRole(groupId, account, role, new ECGroupManager.OnSetGroupMemberRoleListener() {
                @Override
                public void onSetGroupMemberRoleComplete(ECError e) {
                    if (e.errorCode != 200) {
                        if (callback != null) callback.onError(e);
                        return;
                    }
                    if (--left[0] == 0) {
                        syncGroupInfo(groupId);
                        if (callback != null) callback.onComplete(role.name());
                    }
                }
            });
        }
    }

    public static void addGroupManger(String groupId, List<String> accounts, GroupOptionCallback callback) {
        setRole(groupId, accounts, ECGroupMember.Role.MANAGER, callback);
    }

    public static void removeGroupManager(String groupId, String account, GroupOptionCallback callback) {
        List<String> one = new ArrayList<>();
        one.add(account);
        setRole(groupId, one, ECGroupMember.Role.MEMBER, callback);
    }

    /** Makes the member the group's owner. */
    public static void updateGroupRole(String groupId, String account, GroupOptionCallback callback) {
        List<String> one = new ArrayList<>();
        one.add(account);
        setRole(groupId, one, ECGroupMember.Role.OWNER, callback);
    }
}

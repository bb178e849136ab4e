/*
 * Keeps a local database copy of group membership in step with the IM SDK's group manager, and
 * tells registered listeners when a group's members may have changed. Each public static entry
 * point first re-reads the SDK group manager into the lazily created singleton and returns
 * silently if it is null. Otherwise it issues an asynchronous SDK call whose callback checks the
 * error code, updates the member table through the database helper, shows toasts or sends
 * broadcasts, and then calls notify with the group id. Listeners live in one shared list on the
 * singleton. One method instead goes through a REST request and, on success, asks the group
 * service to resync group info.
 */
package com.yuntongxun.plugin.im.ui.group.model;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.MD5Util;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnCreateGroupStateListener;
import com.yuntongxun.plugin.im.net.IMRequestUtils;
import com.yuntongxun.plugin.im.ui.group.GroupNoticeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GroupMemberService {
    /**
     * Created on the first getInstance call; every static method reaches the shared manager and
     * listener list through it.
     */
    private static GroupMemberService sInstence;
    /**
     * Refreshed from ECDevice by getGroupManager before each SDK call, so the value set in the
     * constructor is overwritten rather than relied on.
     */
    private ECGroupManager mGroupManager;
    /**
     * Called by notify in registration order; addListener skips a listener already present, so
     * each registered listener runs once per notify.
     */
    private List<OnSynsGroupMemberListener> mGroupMemberListener = new ArrayList<>();
    public static final String TAG = LogUtil.getLogUtilsTag(GroupMemberService.class);


    public static GroupMemberService getInstance() {
        if(sInstence == null) {
            sInstence = new GroupMemberService();
        }
        return sInstence;
    }

    private GroupMemberService() {
        mGroupManager = ECDevice.getECGroupManager();
    }


    /**
     * 同步群组成员，并补全成员显示名称
     */
    public static void synsGroupMemberPage(final String groupId) {
        LogUtil.d(TAG, "[synsGroupMemberPage] ECGroupManager " + getInstance().mGroupManager + " groupId " + groupId);
        // Reloads the manager before the null check; when the SDK returns none, the sync ends
        // without querying, deleting or notifying.
        getGroupManager();
        if(getInstance().mGroupManager == null) {
            return;
        }
        getInstance().mGroupManager.queryGroupMembers(groupId, new ECGroupManager.OnQueryGroupMembersListener() {

            @Override
            public void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members) {
                LogUtil.d(TAG, "[synsGroupMemberPage][onQueryGroupMembersComplete] error " + error
                        + " members size:" + (members == null ? "null size" : members.size()));
                // On failure nothing is written and listeners are not notified, so the existing
                // local rows stay as they were.
                if(getInstance().isSuccess(error)) {
                    // Existing rows for the group are deleted before the new list is inserted, so
                    // a successful reply with an empty or null list leaves the group with no
                    // stored members, yet listeners are still notified.
                    DBRXGroupMemberTools.getInstance().del(groupId);
                    List<ECGroupMember> groupMembers = new ArrayList<>();
                    if (members != null && !members.isEmpty()) {
                        for(ECGroupMember member : members) {
                            String displayName = member.getDisplayName();
                            // A name counts as missing when it is empty or equal to the account
                            // itself; a member whose display name equals its account gets the name
                            // built by initGroupDisplayName for this group and account instead.
                            if(TextUtil.isEmpty(displayName) || displayName.equals(member.getVoipAccount())) {
                                displayName = IMPluginHelper.initGroupDisplayName(RongXinApplicationContext.getContext(), groupId, member.getVoipAccount());
                            }
                            member.setDisplayName(displayName);
                            groupMembers.add(member);
                        }
                        // The names were set in place on the SDK member objects, so insertRX
                        // stores the completed names.
                        DBRXGroupMemberTools.getInstance().insertRX(groupMembers, true);
                    }
                    getInstance().notify(groupId);
                }
            }
        });
    }

    /**
     * 同步群组成员
     */
    public static void synsGroupMember(final String groupId) {
        getGroupManager();
        LogUtil.d(TAG, "[synsGroupMember] ECGroupManager " + getInstance().mGroupManager + " groupId " + groupId);
        if(getInstance().mGroupManager == null) {
            return;
        }
        getInstance().mGroupManager.queryGroupMembers(groupId, new ECGroupManager.OnQueryGroupMembersListener() {

            @Override
            public void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members) {
                LogUtil.d(TAG, "[synsGroupMember][onQueryGroupMembersComplete] error " + error + " members size:" + (members == null ? "null size" : members.size()));
                if(getInstance().isSuccess(error)) {
                    DBRXGroupMemberTools.getInstance().del(groupId);
                    List<ECGroupMember> groupMembers = new ArrayList<>();
                    if(members != null && !members.isEmpty()) {
                        for(ECGroupMember member : members) {
                            String displayName = member.getDisplayName();
                            // Unlike the paged sync, only an empty name is replaced, and with the
                            // account string, so a name equal to the account is kept as is.
                            if(TextUtil.isEmpty(displayName)) {
                                displayName = member.getVoipAccount();
                            }
                            member.setDisplayName(displayName);
                            groupMembers.add(member);
                        }
                        DBRXGroupMemberTools.getInstance().insertRX(groupMembers, true);
                        // Group notice handling runs only when the reply contained at least one
                        // member.
                        GroupNoticeHelper.sendGroupMemberService(groupId, null, false, false, false);
                    }
                    getInstance().notify(groupId);
                    // The sync broadcast goes out after the listeners, on every successful reply
                    // including an empty one.
                    RongXinApplicationContext.sendBroadcast(new Intent("com.yuntongxun.rongxin.ACTION_SYNC_GROUP"));
                }
            }
        });
    }

    /**
     * 同步最新群组信息之后通知更新
     */
    private void notify(String groupId) {
        // Runs the listeners synchronously on whatever thread delivered the SDK or REST callback
        // that called it.
        LogUtil.d(TAG, "[notify] " + groupId);
        if(getInstance().mGroupMemberListener != null) {
            for (OnSynsGroupMemberListener listener : mGroupMemberListener) {
                LogUtil.d(TAG, "[notify] " + listener);
                listener.onSynsGroupMember(groupId);
            }
        }
    }

    /**
     * 邀请成员
     */
    public static void inviteMembers(String groupId, String declared,
                              ECGroupManager.InvitationMode mode, String[] members, final OnCreateGroupStateListener onCreateGroupStateListener) {

        // A null or empty invite list logs and returns before any SDK call, so the caller's
        // listener gets neither onCompleted nor onFailed.
        if(members == null
                || members.length <= 0) {
            LogUtil.e(TAG, "[inviteMembers] members array is null...");
            return;
        }

        String[] groupMember = IMPluginManager.getManager().getGroupMember(groupId);
        LogUtil.d(TAG, "[inviteMembers] " + Arrays.toString(members) + " groupMember " + Arrays.toString(groupMember));
        HashSet<String> memberList = new HashSet<>();
        memberList.addAll(Arrays.asList(members));
        memberList.addAll(Arrays.asList(groupMember));
        // Leaves the requested accounts minus those already in the group: requested {a, b, c} with
        // current {b, d} gives {a, b, c, d} after both adds and {a, c} after removeAll; if every
        // account is already a member the SDK call still goes ahead with an empty array.
        memberList.removeAll(Arrays.asList(groupMember));
        LogUtil.d(TAG, "[inviteMembers] " + memberList.toString());
        getGroupManager();
        if(getInstance().mGroupManager == null) {
            return;
        }
        // Calls the private enum overload, which repeats the manager check; the anonymous listener
        // reads mode, so that parameter must stay effectively final.
        inviteMembers(groupId, declared, mode, memberList.toArray(new String[memberList.size()]),  new ECGroupManager.OnInviteJoinGroupListener() {
            @Override
            public void onInviteJoinGroupComplete(ECError error, String groupId, String[] members) {
                if(getInstance().isSuccess(error)) {
                    // Force-pull adds members directly, so they are stored locally at once from
                    // the returned accounts; any other mode only sends an invitation, so nothing
                    // is stored and the toast says confirmation is pending.
                    if(mode == ECGroupManager.InvitationMode.FORCE_PULL) {
                        List<ECGroupMember> groupMembers = getGroupMembers(groupId, members);
                        DBRXGroupMemberTools.getInstance().insertRX(groupMembers, true);
                        if (onCreateGroupStateListener != null) {
                            onCreateGroupStateListener.onCompleted(groupId);
                        }

                    } else {
                        ToastUtil.showMessage("邀请成功，等待对方确认");
                        if (onCreateGroupStateListener != null) {
                            onCreateGroupStateListener.onCompleted(groupId);
                        }

                    }
                } else if(error.errorCode == 590017 || error.errorCode == 590038) {
                    ToastUtil.showMessage("邀请成员失败,群组成员已存在");
                    if (onCreateGroupStateListener != null) {
                        onCreateGroupStateListener.onFailed(error.errorCode);
                    }
                } else if(error.errorCode == 590011) {
                    ToastUtil.showMessage(R.string.ytx_invite_fail_member_reached_cap);
                    if (onCreateGroupStateListener != null) {
                        onCreateGroupStateListener.onFailed(error.errorCode);
                    }
                } else {
                    ToastUtil.showMessage("邀请成员失败[" + error.errorCode + "]");
                    if (onCreateGroupStateListener != null) {
                        onCreateGroupStateListener.onFailed(error.errorCode);
                    }
                }
                // Listeners are notified after every outcome, success or failure.
                getInstance().notify(groupId);
            }
        });
    }

    /**
     * Inserts a locally built received text message into the group conversation announcing that
     * the current user invited the accounts named in field; an empty field adds nothing.
     */
    private static void insertInviteMemberMsg(final String groupId, String field) {
        if (field.length() <= 0) return;
        RXMessage imsg = new RXMessage();
        imsg.setType(ECMessage.Type.TXT);
        imsg.setFrom("10089");
        imsg.setSessionId(groupId);
        imsg.setDirection(ECMessage.Direction.RECEIVE);
        imsg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        long nowtime = System.currentTimeMillis();
        imsg.setMsgTime(nowtime);
        imsg.setTo(groupId);
        // The message id is the MD5 of the current time in milliseconds joined with field, so the
        // same text at another millisecond gets a different id.
        imsg.setMsgId(MD5Util.md5(nowtime + field));
        String userId = AppMgr.getUserId();
        String initNickName = IMPluginHelper.initNickName(RongXinApplicationContext.getContext(), userId);
        ECTextMessageBody messageBody = new ECTextMessageBody(initNickName + " " +
                RongXinApplicationContext.getContext().getString(R.string.ytx_group_invite_msg, field));
        imsg.setBody(messageBody);
        // Tags the message with the group id under GroupNotice and the current user under
        // readInfo, appended to whatever user data the new message already holds.
        String userData =
                UserData.build(imsg.getUserData())
                        .appendUserData("GroupNotice", groupId)
                        .appendUserData("readInfo", AppMgr.getUserId())
                        .create();
        imsg.setUserData(userData);
        DBECMessageTools.getInstance().insert(imsg);
    }

    public static List<ECGroupMember> getGroupMembers(String groupId, String[] members) {
        // Returns null, not an empty list, for an empty group id or when no accounts are given.
        if(TextUtils.isEmpty(groupId) || members == null || members.length <= 0) {
            return null;
        }

        List<ECGroupMember> groupMembers = new ArrayList<>();
        for(String tel : members) {
            ECGroupMember groupMember = new ECGroupMember();
            groupMember.setBelong(groupId);
            groupMember.setVoipAccount(tel);
            // The current user's account gets the MANAGER role and every other account MEMBER;
            // each account is also stored as the member's tel.
            if(AppMgr.getUserId().equals(tel)) {
                groupMember.setRole(ECGroupMember.Role.MANAGER);
            } else {
                groupMember.setRole(ECGroupMember.Role.MEMBER);
            }
            groupMember.setTel(tel);
            groupMembers.add(groupMember);
        }
        return groupMembers;
    }
    /**
     * Enum overload used by the public inviteMembers; it hands the filtered array and the given
     * listener straight to inviteJoinGroup.
     */
    private static void inviteMembers(String groupId, String declared,
                                      ECGroupManager.InvitationMode mode, String[] members, ECGroupManager.OnInviteJoinGroupListener listener) {
        getGroupManager();
        if(getInstance().mGroupManager == null) {
            return;
        }
        getInstance().mGroupManager.inviteJoinGroup(groupId, declared, members, mode, listener);
    }

    /**
     * Same as the enum overload but passes the invitation mode as a raw int to the SDK's int
     * variant.
     */
    private static void inviteMembers(String groupId, String declared,
                                      int mode, String[] members, ECGroupManager.OnInviteJoinGroupListener listener) {
        getGroupManager();
        if(getInstance().mGroupManager == null) {
            return;
        }
        getInstance().mGroupManager.inviteJoinGroup(groupId, declared, members, mode, listener);
    }

    /**
     * 移除群组成员
     */
    public static void removerMember(final String groupid, final String member) {
        // Local rows change only after the server confirms the deletion.
        getGroupManager();
        if(getInstance().mGroupManager == null) {
            return;
        }

        getInstance().mGroupManager.deleteGroupMember(groupid, member, new ECGroupManager.OnDeleteGroupMembersListener() {

            @Override
            public void onDeleteGroupMembersComplete(ECError error, String groupId, String account) {
                if(getInstance().isSuccess(error)) {

                    // Deletes by the captured groupid and member arguments, not by the ids echoed
                    // in the callback.
                    DBRXGroupMemberTools.getInstance().delMember(groupid, member);
                    Intent intent = new Intent("com.yuntongxun.laidian.intent.CASIntent.ACTION_IM_GROUP_NOTICE_LOG_INIT");
                    // The broadcast text is the removed account's nickname followed by a phrase
                    // saying it was removed from the group chat.
                    String msg = IMPluginHelper.initNickName(RongXinApplicationContext.getContext(), account) + "被移出群聊";
                    intent.putExtra("text", msg);
                    RongXinApplicationContext.getContext().sendBroadcast(intent);
                } else {
                    ToastUtil.showMessage("移除成员失败[" + error.errorCode + "]");
                }
                // Uses the group id from the callback and runs on failure too.
                getInstance().notify(groupId);
            }
        });
    }




    public static void UpgradGroup(ECGroup group) {
        // Sends the group through the REST helper with the configured host, app id and token; the
        // reply body arrives as a JSON object.
        IMRequestUtils.SetModifyGroupAndMemberRole(RXConfig.REST_HOST, RXConfig.APP_ID, RXConfig.APP_TOKEN, group, new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    // Only an HTTP success whose statusCode field equals the string 000000
                    // triggers a fresh sync of the group's info; other replies change nothing
                    // here.
                    if (response.body().get("statusCode").equals("000000")) {
                        GroupService.syncGroupInfo(group.getGroupId());
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {

            }
        });
    }

    /**
     * 移除群组成员
     */
    public static void removerMember(final ECGroupMember mamber) {
        getGroupManager();
        if(getInstance().mGroupManager == null) {
            return;
        }

        // Group and account both come from the member object, for the SDK call and again for the
        // later local delete.
        getInstance().mGroupManager.deleteGroupMember(mamber.getBelong(), mamber.getVoipAccount(), new ECGroupManager.OnDeleteGroupMembersListener() {

            @Override
            public void onDeleteGroupMembersComplete(ECError error, String groupId, String account) {
                if(getInstance().isSuccess(error)) {
                    DBRXGroupMemberTools.getInstance().delMember(mamber.getBelong(), mamber.getVoipAccount());
                    Intent intent = new Intent("com.yuntongxun.laidian.intent.CASIntent.ACTION_IM_GROUP_NOTICE_LOG_INIT");

                    String msg = IMPluginHelper.initNickName(RongXinApplicationContext.getContext(), account) + "被移出群聊";
                    intent.putExtra("text", msg);
                    RongXinApplicationContext.getContext().sendBroadcast(intent);
                } else {
                    ToastUtil.showMessage("移除成员失败[" + error.errorCode + "]");
                }
                getInstance().notify(groupId);
            }
        });
    }

    /**
     * 查询群组成员名片
     */
    public static void queryGroupMemberCard(final String groupId, String account) {
        getGroupManager();
        if(getInstance().mGroupManager == null) {
            return;
        }
        // This SDK call takes the account before the group id, the reverse of this method's
        // parameter order.
        getInstance().mGroupManager.queryMemberCard(account, groupId, new ECGroupManager.OnQueryMemberCardListener() {

            @Override
            public void onQueryMemberCardComplete(ECError error, ECGroupMember ecGroupMember) {
                // A successful reply with a null member changes nothing and notifies no one.
                if (getInstance().isSuccess(error)) {
                    if(ecGroupMember != null) {
                        LogUtil.d(TAG, "groupmember  " + ecGroupMember.toString());
                        // The stored row is updated in place, and listeners receive the group the
                        // returned member belongs to rather than the groupId argument.
                        DBRXGroupMemberTools.getInstance().updateGroupMember(ecGroupMember);
                        getInstance().notify(ecGroupMember.getBelong());
                    }
                } else {
                    LogUtil.e(TAG, "query group member card fail , errorCode=" + error.errorCode);
                }
            }
        });

    }

    /**
     * 修改群组成员名片
     */
    public static void modifyGroupMemberCard(final String groupId, final ECGroupMember ecGroupMember, final Boolean isTips) {
        getGroupManager();
        if(getInstance().mGroupManager == null) {
            return;
        }
        // The callback's member parameter shadows the argument, so the stored row is built from
        // what the server returns.
        getInstance().mGroupManager.modifyMemberCard(ecGroupMember, new ECGroupManager.OnModifyMemberCardListener() {

            @Override
            public void onModifyMemberCardComplete(ECError error,final ECGroupMember ecGroupMember) {
                if(getInstance().isSuccess(error)) {
                    if(ecGroupMember != null) {
                        // isTips controls only whether toasts appear, on success and on failure
                        // alike; storing and notifying happen either way.
                        if (isTips) {
                            ToastUtil.showMessage(R.string.ytx_modify_group_alias_success);
                        }
                        // The row is replaced by a delete followed by an insert, keyed by the
                        // returned member's group and account.
                        DBRXGroupMemberTools.getInstance().delMember(ecGroupMember.getBelong(), ecGroupMember.getVoipAccount());

                        RXGroupMember rxGroupMember = RXGroupMember.build(ecGroupMember);

                        DBRXGroupMemberTools.getInstance().insert(rxGroupMember, true);
                        // Listeners receive the groupId argument here, not the returned member's
                        // group.
                        getInstance().notify(groupId);
                    }
                } else {
                    if (isTips) {
                        ToastUtil.showMessage(R.string.ytx_modify_group_alias_failed);
                    }

                    LogUtil.e(TAG, "query group member card fail , errorCode=" + error.errorCode);
                }
            }
        });

    }

    private boolean isSuccess(ECError error) {
        // Only error code 200 counts as success; every caller treats any other code as failure.
        return error.errorCode == 200;
    }

    /**
     * Receives the id of the group whose member data may have changed after a sync, invite,
     * removal or card change.
     */
    public interface OnSynsGroupMemberListener {
        void onSynsGroupMember(String groupId);
    }

    private static void getGroupManager() {
        // Replaces the cached manager on every call, so a null from ECDevice also clears one set
        // earlier.
        getInstance().mGroupManager = ECDevice.getECGroupManager();
    }

    public static void addListener(OnSynsGroupMemberListener listener) {
        // Duplicates are detected with List.contains, so a listener equal to one already
        // registered is not added again.
        if(!getInstance().mGroupMemberListener.contains(listener)) {
            getInstance().mGroupMemberListener.add(listener);
        }
    }

    public static void removeListener(OnSynsGroupMemberListener listener) {
        // Removes the first equal listener; a listener that was never registered is ignored.
        if(getInstance().mGroupMemberListener.contains(listener)) {
            getInstance().mGroupMemberListener.remove(listener);
        }
    }
}

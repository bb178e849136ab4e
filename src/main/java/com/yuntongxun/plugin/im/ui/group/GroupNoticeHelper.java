/*
 * Turns group notice pushes from the messaging SDK into local text messages that appear in the
 * group's conversation, and keeps local group data in step with them. inertGroupNoticeMessage
 * switches on the notice type, casts to the matching notice subclass, resolves a display name for
 * the member concerned, formats a localized line, builds a received text message through
 * buildGroupNoticeMessage, tags its user data with a JSON list of name/account records, and stores
 * it. Along the way it updates the local group table, triggers member syncs and sends broadcasts
 * so open screens can refresh. getNoticeContent strips tag markers from notice text for display,
 * and a lazily created singleton holds an optional listener that notify forwards notices to.
 */
package com.yuntongxun.plugin.im.ui.group;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECBatchInviterMsg;
import com.yuntongxun.ecsdk.im.group.ECChangeMemberRoleMsg;
import com.yuntongxun.ecsdk.im.group.ECDismissGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.im.group.ECInviteMember;
import com.yuntongxun.ecsdk.im.group.ECInviterMsg;
import com.yuntongxun.ecsdk.im.group.ECJoinGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECModifyGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECQuitGroupMsg;
import com.yuntongxun.ecsdk.im.group.ECRemoveMemberMsg;
import com.yuntongxun.ecsdk.im.group.ECReplyInviteGroupMsg;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupNotice;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.net.model.NoticeResponse;
import com.yuntongxun.plugin.im.service.GroupSyncService;
import com.yuntongxun.plugin.im.ui.group.model.GroupMemberService;
import com.yuntongxun.plugin.im.ui.group.model.GroupService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupNoticeHelper {
    private static final String TAG = LogUtil.getLogUtilsTag(GroupNoticeHelper.class);
    /**
     * Shared instance that holds the listener; it is created on the first getHelper call, not when
     * the class loads.
     */
    private static GroupNoticeHelper mHelper;
    /**
     * Receiver for pushed notices; while it is null, notify does nothing.
     */
    private OnPushGroupNoticeMessageListener mListener;

    /**
     * Returns the shared instance, creating it on the first call so later calls see the same
     * listener field.
     */
    private static GroupNoticeHelper getHelper() {
        if (mHelper == null) {
            mHelper = new GroupNoticeHelper();
        }
        return mHelper;
    }

    /**
     * Unwraps the first admin and member tag pairs to their inner text, and swaps the first
     * groupId pair for the locally stored group's name. A null input is returned unchanged.
     * Example: "<admin>u1</admin> invited <member>u2</member>" becomes "u1 invited u2".
     */
    public static CharSequence getNoticeContent(String content) {
        if (content == null)
            return content;
        // Only the first opening and closing tags are located. String.replace then swaps every
        // identical copy of that whole tagged span, so a repeated "<admin>u1</admin>" is unwrapped
        // everywhere, but a different second pair is left alone.
        if (content.indexOf("<admin>") != -1 && content.indexOf("</admin>") != -1) {
            int start = content.indexOf("<admin>");
            int end = content.indexOf("</admin>");
            String adminList = content.substring(start + "<admin>".length(), end);
            // end plus the closing tag's length reaches just past the closing tag, so the replaced
            // span covers both markers and the text between them.
            content = content.replace(content.substring(start, end + "</admin>".length()), adminList);
        }
        if (content.indexOf("<member>") != -1 && content.indexOf("</member>") != -1) {
            int start = content.indexOf("<member>");
            int end = content.indexOf("</member>");
            String memberList = content.substring(start + "<member>".length(), end);
            content = content.replace(content.substring(start, end + "</member>".length()), memberList);
        }
        if (content.indexOf("<groupId>") != -1 && content.indexOf("</groupId>") != -1) {
            int start = content.indexOf("<groupId>");
            int end = content.indexOf("</groupId>");
            String groupId = content.substring(start + "<groupId>".length(), end);
            ECGroup ecGroup = DBECGroupTools.getInstance().getECGroup(groupId);
            // The tag is replaced by an empty string when the group is not in the local table, so
            // the raw tag never reaches the screen.
            content = content.replace(content.substring(start, end + "</groupId>".length()), ecGroup != null ? ecGroup.getName() : "");
        }
        return content;
    }


    /**
     * Wraps a notice as a received text message in the group's conversation; an empty tip returns
     * null and every caller then skips storing. The notice's own id becomes the message id, and
     * its creation time becomes the message time.
     */
    private static RXMessage buildGroupNoticeMessage(ECGroupNoticeMessage msg, String remindTip) {
        if (TextUtils.isEmpty(remindTip)) {
            return null;
        }

        RXMessage message = new RXMessage();
        message.setType(ECMessage.Type.TXT);
        message.setFrom("10089");
        // Session id and recipient are both the group id, so the message is filed under the group
        // conversation rather than a one-to-one chat.
        message.setSessionId(msg.getGroupId());
        message.setDirection(ECMessage.Direction.RECEIVE);
        message.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        message.setMsgTime(msg.getDateCreated());
        message.setTo(msg.getGroupId());
        message.setMsgId(msg.getMsgId());
        message.setBody(new ECTextMessageBody(remindTip));

        // This overrides the RECEIVE status set above, so every stored notice carries SUCCESS.
        message.setMsgStatus(ECMessage.MessageStatus.SUCCESS);

        // Marks the message as a group notice for this group and records the current user under
        // readInfo. Callers add their own keys later by rebuilding from getUserData, which keeps
        // these two entries.
        message.setUserData(UserData.build(message.getUserData()).appendUserData("GroupNotice", msg.getGroupId()).appendUserData("readInfo", AppMgr.getUserId()).create());
        return message;
    }

    /**
     * Stores the message at once and, when the group is not in the local table, asks the SDK for
     * its details in the background. The fetch is skipped entirely if the SDK's group manager is
     * null.
     */
    public static void syncGroupInfo(final String groupId, final RXMessage message) {
        ECGroup group = DBECGroupTools.getInstance().getECGroup(groupId);
        if (group == null) {
            ECGroupManager ecGroupManager = ECDevice.getECGroupManager();
            if (ecGroupManager != null) {
                ecGroupManager.getGroupDetail(groupId, new ECGroupManager.OnGetGroupDetailListener() {
                    @Override
                    public void onGetGroupDetailComplete(ECError ecError, ECGroup ecGroup) {
                        // Only a 200 result with a non-null group is inserted; any other outcome
                        // leaves the local table without the group.
                        if (ecError.errorCode != 200 || ecGroup == null) {
                            return;
                        }
                        DBECGroupTools.getInstance().
                                insert(RXGroup.copyForm(ecGroup), true);
                    }
                });
            }
        }
        // This insert runs before the detail callback returns, so the message can exist before its
        // group row does.
        DBECMessageTools.getInstance().
                insert(message);
    }

    /**
     * 群组通知消息处理
     *
     * @param msg
     * @param listener
     */
    public static void inertGroupNoticeMessage(ECGroupNoticeMessage msg, final OnPushGroupNoticeMessageListener listener) {
        // Application context, used for the localized strings in every branch.
        Context context = RongXinApplicationContext.getContext();
        RXMessage message;
        // Name/account records for the people the notice concerns; most branches serialize this
        // list to JSON into the message's user data so the display can link names to accounts.
        List<NoticeResponse> lists = new ArrayList<>();
        Gson gson = new Gson();
        switch (msg.getType()) {
            case INVITE:
                // Handles the current user being invited: a placeholder group holding only id and
                // name is inserted first, so the conversation has a group row before the group and
                // member syncs fill in the rest.
                ECInviterMsg ecInvite = (ECInviterMsg) msg;
                LogUtil.d(TAG, "inertGroupNoticeMessage... [INVITE]  memberId=" + ecInvite.getMember() + ", name=" + ecInvite.getNickName());
                ECGroup group = new ECGroup();
                group.setGroupId(msg.getGroupId());
                group.setName(msg.getGroupName());
                DBECGroupTools.getInstance().
                        insert(RXGroup.copyForm(group), true);
                GroupService.syncGroupInfo(msg.getGroupId());
                GroupMemberService.synsGroupMember(ecInvite.getGroupId());
                String content;
                // A declared source of "fromQRCode" uses a fixed QR-code text; any other source
                // names the inviting admin and uses the "you" form of the invite text.
                if (ecInvite.getDeclared().equals("fromQRCode")){
                    content=context.getString(R.string.ytx_group_qrcode_msg);
                }else{
                    content = IMPluginHelper.initNickName(context, ecInvite.getAdmin());
                    content += " " + context.getString(R.string.ytx_group_invite_msg, context.getString(R.string.ytx_you));
                }
                LogUtil.d(TAG, "inertGroupNoticeMessage... [INVITE]  content=" + content);
                message = buildGroupNoticeMessage(msg, content);
                // For a QR-code join the record is the current user; otherwise it pairs the
                // notice's nickname with the admin account.
                NoticeResponse records = new NoticeResponse();
                if (!ecInvite.getDeclared().equals("fromQRCode")){
                    records.setName(ecInvite.getNickName());
                    records.setAccount(ecInvite.getAdmin());
                }else{
                    records.setName(IMPluginHelper.initNickName(context, AppMgr.getUserId()));
                    records.setAccount(AppMgr.getUserId());
                }
                lists.add(records);
                if (message != null) {
                    message.setUserData(UserData.build(message.getUserData()).appendUserData("GroupInviteMemberList", gson.toJson(lists)).create());
                    DBECMessageTools.getInstance().insert(message);
                }
                // 更新群组信息
                Intent intent = new Intent("com.yuntongxun.action.intent.ACTION_GROUP_STATUS_CHANGE");
                intent.putExtra("groupId", msg.getGroupId());
                // Receivers read the "groupId" extra to refresh that one group.
                RongXinApplicationContext.sendBroadcast(intent);
                break;
            case INVITE_ALL:
                // Batch invite: the text is built as inviter name, invited text, member names
                // joined by "、", then the joined text. With inviter u1 and members u2 and u3 the
                // result is "u1" + invited text + "u2、u3" + joined text.
                ECBatchInviterMsg inviteMsg = (ECBatchInviterMsg) msg;
                String name;
                // The inviter is the fixed QR-code text, the admin's group display name when
                // another user invited, or "you" when the current user did.
                if (inviteMsg.getDeclared().equals("fromQRCode")) {
                    name = context.getString(R.string.ytx_group_qrcode_msg);
                } else if (!inviteMsg.getAdmin().equals(AppMgr.getUserId())) {
                    name = IMPluginHelper.initGroupDisplayName(context, inviteMsg.getGroupId(), inviteMsg.getAdmin());
                } else {
                    name = context.getString(R.string.ytx_you);
                }
                List<ECInviteMember> marray = inviteMsg.getList();
                StringBuffer nameList = new StringBuffer();
                nameList.append(name);
                nameList.append(context.getString(R.string.im_invited_itp));

                // The comparison is against the localized "you" string, so the current user is
                // never added as the inviter record.
                if (!name.equals(context.getString(R.string.ytx_you))) {
                    NoticeResponse r = new NoticeResponse();
                    r.setName(name);
                    r.setAccount(inviteMsg.getAdmin());
                    lists.add(r);
                }
                for (ECInviteMember member : marray) {
                    LogUtil.d(TAG, "inertGroupNoticeMessage... [INVITE_ALL]  memberId=" + member.getMember() + ", name=" + member.getNickName());
                    // Keeps the part after the first '#', so "x#u2" gives "u2"; with no '#',
                    // indexOf returns -1 and the substring starts at 0, keeping the whole id.
                    String userId = member.getMember().substring(member.getMember().indexOf("#") + 1);
                    String userName;
                    // An empty nickname, or one equal to the bare id, counts as no real nickname,
                    // so the name is looked up through the group display-name helper instead.
                    if (TextUtil.isEmpty(member.getNickName()) || member.getNickName().equals(userId)) {
                        userName = IMPluginHelper.initGroupDisplayName(context, inviteMsg.getGroupId(), userId);
                    } else {
                        userName = member.getNickName();
                    }

                    nameList.append(userName);
                    nameList.append("、");
                    NoticeResponse rs = new NoticeResponse();
                    rs.setName(userName);
                    rs.setAccount(userId);
                    lists.add(rs);

                }
                // Drops the trailing "、" left by the loop.
                nameList.deleteCharAt(nameList.length() - 1);
                nameList.append(context.getString(R.string.im_joined_group_tip));
                LogUtil.d(TAG, "inertGroupNoticeMessage... [INVITE_ALL]  content=" + nameList.toString());
                message = buildGroupNoticeMessage(msg, nameList.toString());
                if (message != null) {
                    try {
                        message.setUserData(UserData.build(message.getUserData()).appendUserData("GroupInviteMemberList", gson.toJson(lists)).create());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unlike the other branches, this one stores through syncGroupInfo, so a group
                    // missing locally is also fetched.
                    syncGroupInfo(inviteMsg.getGroupId(), message);
                }
                break;
            case JOIN:
                // A member joined: the member list is resynced and a "<name> joined" line is
                // stored with that member's record.
                ECJoinGroupMsg joinMsg = (ECJoinGroupMsg) msg;
                GroupMemberService.synsGroupMember(joinMsg.getGroupId());
                LogUtil.d(TAG, "inertGroupNoticeMessage... [JOIN]  memberId=" + joinMsg.getMember() + ", name=" + joinMsg.getNickName());
                // Same prefix stripping as in the batch branch: the text after the first '#' is
                // the user id.
                String mUserId = joinMsg.getMember().substring(joinMsg.getMember().indexOf("#") + 1);
                String userName;
                if (TextUtil.isEmpty(joinMsg.getNickName()) || joinMsg.getNickName().equals(mUserId)) {
                    userName = IMPluginHelper.initGroupDisplayName(RongXinApplicationContext.getContext(), joinMsg.getGroupId(), mUserId);
                } else {
                    userName = joinMsg.getNickName();
                }
                content = userName + RongXinApplicationContext.getContext().getResources().getString(R.string.im_joined_group_tip2);

                LogUtil.d(TAG, "inertGroupNoticeMessage... [JOIN]  content=" + content);
                NoticeResponse records1 = new NoticeResponse();
                records1.setName(userName);
                records1.setAccount(mUserId);
                lists.add(records1);
                message = buildGroupNoticeMessage(msg, content);
                if (message != null) {
                    message.setUserData(UserData.build(message.getUserData()).appendUserData("GroupInviteMemberList", gson.toJson(lists)).create());
                    DBECMessageTools.getInstance().insert(message);
                }

                break;

            case REPLY_INVITE:
                // When the configuration flag CLOSE_REPLY_INVITE is set, reply notices are ignored
                // entirely.
                if (!RXConfig.CLOSE_REPLY_INVITE) {
                    ECReplyInviteGroupMsg replyMsg = (ECReplyInviteGroupMsg) msg;
                    GroupMemberService.synsGroupMember(replyMsg.getGroupId());
                    String memberName = IMPluginHelper.initGroupDisplayName(context, replyMsg.getGroupId(), replyMsg.getMember());
                    // True when the admin in the notice is someone other than the current user; a
                    // message is stored only in that case and when getConfirm returns 2.
                    boolean isManagerReply = !replyMsg.getAdmin().equals(AppMgr.getUserId());
                    if (isManagerReply && replyMsg.getConfirm() == 2) {
                        message = buildGroupNoticeMessage(msg, (IMPluginHelper.initNickName(context, replyMsg.getAdmin())) + " " + context.getString(R.string.ytx_group_invite_msg, memberName));
                        if (message != null) {
                            // Rebuilds the user data without adding a member list, so this message
                            // carries only the keys set by buildGroupNoticeMessage.
                            message.setUserData(UserData.build(message.getUserData()).create());
                            DBECMessageTools.getInstance().insert(message);
                        }
                    }
                }

                break;
            case QUIT:
                // A member left: the member list is resynced first, then a quit line is stored
                // unless the leaver is the current user.
                ECQuitGroupMsg quitGroupMsg = (ECQuitGroupMsg) msg;
                LogUtil.d(TAG, "inertGroupNoticeMessage... [QUIT]  memberId=" + quitGroupMsg.getMember() + ", name=" + quitGroupMsg.getNickName());
                GroupMemberService.synsGroupMember(quitGroupMsg.getGroupId());
                // The raw member value is compared with the current user id; on a match the
                // group's chat is deleted locally and no notice is stored.
                if (AppMgr.getUserId().equals(quitGroupMsg.getMember())) {
                    DBRXConversationTools.getInstance().deleteChatting(msg.getGroupId(), false);
                    break;
                }
                String mtUserId = quitGroupMsg.getMember().substring(quitGroupMsg.getMember().indexOf("#") + 1);
                String nickName;
                if (TextUtil.isEmpty(quitGroupMsg.getNickName()) || quitGroupMsg.getNickName().equals(mtUserId)) {
                    nickName = IMPluginHelper.initGroupDisplayName(RongXinApplicationContext.getContext(), quitGroupMsg.getGroupId(), mtUserId);
                } else {
                    nickName = quitGroupMsg.getNickName();
                }
                // The nickname fills the placeholder in the quit text resource.
                content = context.getString(R.string.ytx_quit_group_remind_tip, nickName);
                LogUtil.d(TAG, "inertGroupNoticeMessage... [QUIT]  content=" + content);
                NoticeResponse records2 = new NoticeResponse();
                records2.setName(nickName);
                records2.setAccount(mtUserId);
                lists.add(records2);
                message = buildGroupNoticeMessage(msg, content);
                if (message != null) {
                    message.setUserData(UserData.build(message.getUserData()).appendUserData("GroupInviteMemberList", gson.toJson(lists)).create());
                    DBECMessageTools.getInstance().insert(message);
                }

                break;

            case DISMISS:
                // Marks the group as no longer joined and broadcasts the deletion with the id
                // under "group_id"; no message is stored for a dismissal.
                ECDismissGroupMsg dismissGroupMsg = (ECDismissGroupMsg) msg;
                DBECGroupTools.getInstance().updateJoinStatus(msg.getGroupId(), false);
                Intent intent1 = new Intent();
                intent1.setAction("com.yuntonxun.ecdemo.ACTION_GROUP_DEL");
                intent1.putExtra("group_id", dismissGroupMsg.getGroupId());
                RongXinApplicationContext.sendBroadcast(intent1);

                break;

            case MODIFY_GROUP:
                ECModifyGroupMsg modifyGroupMsg = (ECModifyGroupMsg) msg;
                LogUtil.d(TAG, "inertGroupNoticeMessage... [MODIFY_GROUP]  memberId=" + modifyGroupMsg.getMember() + ", name=" + modifyGroupMsg.getNickName());
                // The local name is written only when the group is stored and the new name
                // differs, which avoids a needless update.
                RXGroup ecGroup = DBECGroupTools.getInstance().getECGroup(msg.getGroupId());
                if (ecGroup != null) {
                    if (!modifyGroupMsg.getGroupName().equals(ecGroup.getName())) {
                        ecGroup.setName(modifyGroupMsg.getGroupName());
                        DBECGroupTools.getInstance().update(ecGroup);
                    }
                }
                String mgUserId = modifyGroupMsg.getMember().substring(modifyGroupMsg.getMember().indexOf("#") + 1);
                if (TextUtil.isEmpty(modifyGroupMsg.getNickName()) || modifyGroupMsg.getNickName().equals(mgUserId)) {
                    nickName = IMPluginHelper.initGroupDisplayName(RongXinApplicationContext.getContext(), modifyGroupMsg.getGroupId(), mgUserId);
                } else {
                    nickName = modifyGroupMsg.getNickName();
                }
                // Default text announces a name change; it is replaced below when the change
                // document carries a new declaration.
                content = context.getString(R.string.ytx_modify_group_name_remind_tip, nickName);
                LogUtil.d(TAG, "inertGroupNoticeMessage... [MODIFY_GROUP]  content=" + content);
                try {
                    String modifyDoc = modifyGroupMsg.getModifyDoc();
                    LogUtil.d(TAG, "inertGroupNoticeMessage... [MODIFY_GROUP]  modifyDoc=" + modifyDoc);
                    if (!TextUtils.isEmpty(modifyDoc)) {
                        // Escaped quotes are turned into plain quotes so the document parses as
                        // JSON. Example: {\"groupDeclared\":\"hi\"} becomes
                        // {"groupDeclared":"hi"}, and content becomes the declaration text, a
                        // newline, then "hi".
                        if (modifyDoc.contains("\\\"")) {
                            modifyDoc = modifyDoc.replace("\\\"", "\"");
                        }
                        JSONObject json = new JSONObject(modifyDoc);
                        if (json.has("groupDeclared")) {
                            String declared = json.getString("groupDeclared");
                            String modifyGroupDeclare = context.getString(R.string.ytx_modify_group_declare_remind_tip, nickName);
                            content = modifyGroupDeclare + "\n" + declared;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                NoticeResponse records3 = new NoticeResponse();
                records3.setName(nickName);
                records3.setAccount(mgUserId);
                lists.add(records3);
                message = buildGroupNoticeMessage(msg, content);
                if (message != null) {
                    message.setUserData(UserData.build(message.getUserData()).appendUserData("GroupInviteMemberList", gson.toJson(lists)).create());
                    DBECMessageTools.getInstance().insert(message);
                }

                break;
            case REMOVE_MEMBER:
                // A member was removed. If it is the current user, the group is marked not joined
                // and a status-change broadcast is sent, but the notice is still stored, with
                // "you" in the text.
                ECRemoveMemberMsg removeGroupMsg = (ECRemoveMemberMsg) msg;
                LogUtil.d(TAG, "inertGroupNoticeMessage... [REMOVE_MEMBER]  memberId=" + removeGroupMsg.getMember() + ", name=" + removeGroupMsg.getNickName());
                if (AppMgr.getUserId().equals(removeGroupMsg.getMember())) {
                    DBECGroupTools.getInstance().updateJoinStatus(msg.getGroupId(), false);
                    Intent intent2 = new Intent("com.yuntongxun.action.intent.ACTION_GROUP_STATUS_CHANGE");
                    intent2.putExtra("groupId", msg.getGroupId());
                    RongXinApplicationContext.sendBroadcast(intent2);
                }
                String mrUserId = removeGroupMsg.getMember().substring(removeGroupMsg.getMember().indexOf("#") + 1);
                // An empty parsed id also falls back to the display-name lookup, along with the
                // missing-nickname cases.
                if (TextUtil.isEmpty(mrUserId) || TextUtil.isEmpty(removeGroupMsg.getNickName()) || removeGroupMsg.getNickName().equals(mrUserId)) {
                    nickName = IMPluginHelper.initGroupDisplayName(RongXinApplicationContext.getContext(), removeGroupMsg.getGroupId(), mrUserId);
                } else {
                    nickName = removeGroupMsg.getNickName();
                }
                content = (AppMgr.getUserId().equals(removeGroupMsg.getMember())) ? context.getString(R.string.ytx_kick_group_remind_tip, context.getString(R.string.ytx_you)) : context.getString(R.string.ytx_kick_group_remind_tip, nickName);
                LogUtil.d(TAG, "inertGroupNoticeMessage... [REMOVE_MEMBER]  content=" + content);

                NoticeResponse records4 = new NoticeResponse();
                records4.setName(nickName);
                records4.setAccount(mrUserId);
                lists.add(records4);
                message = buildGroupNoticeMessage(msg, content);
                if (message != null) {
                    // The record list is stored under GROUP_REMOVE_MEMBER rather than
                    // GroupInviteMemberList, so readers of removal notices must look up that key.
                    message.setUserData(UserData.build(message.getUserData()).appendUserData("GROUP_REMOVE_MEMBER", gson.toJson(lists)).create());
                    DBECMessageTools.getInstance().insert(message);
                }
                break;
            case CHANGE_MEMBER_ROLE:
                // Role change: the text is chosen by whether the role string contains "1", then
                // "2", then neither, each with a separate form for when the member is the current
                // user.
                ECChangeMemberRoleMsg changeMemberRoleMsg = (ECChangeMemberRoleMsg) msg;
                LogUtil.d(TAG, "inertGroupNoticeMessage... [CHANGE_MEMBER_ROLE]  memberId=" + changeMemberRoleMsg.getMember()
                        + ", name=" + changeMemberRoleMsg.getNickName());
                String roleUserId = changeMemberRoleMsg.getMember().
                        substring(changeMemberRoleMsg.getMember().indexOf("#") + 1);
                if (TextUtil.isEmpty(roleUserId) || TextUtil.isEmpty(changeMemberRoleMsg.getNickName()) || changeMemberRoleMsg.getNickName().equals(roleUserId)) {
                    nickName = IMPluginHelper.initGroupDisplayName(RongXinApplicationContext.getContext(), changeMemberRoleMsg.getGroupId(), roleUserId);
                } else {
                    nickName = changeMemberRoleMsg.getNickName();
                }
                LogUtil.d(TAG, "inertGroupNoticeMessage... [CHANGE_MEMBER_ROLE]  changeRoleMsg=" + changeMemberRoleMsg.getRoleMsg());
                // The checks are substring tests in this order, so a role string such as "12"
                // matches the first branch and never reaches the "2" test.
                if (changeMemberRoleMsg.getRoleMsg().contains("1")) {
                    if (changeMemberRoleMsg.getMember().equals(AppMgr.getUserId())) {
                        content = context.getString(R.string.ytx_str_group_admin_change_to_you);
                    } else {
                        content = context.getString(R.string.ytx_str_group_admin_change, nickName);
                    }
                } else if (changeMemberRoleMsg.getRoleMsg().contains("2")) {
                    if (changeMemberRoleMsg.getMember().equals(AppMgr.getUserId())) {
                        content = context.getString(R.string.ytx_str_group_manger_change_to_you);
                    } else {
                        content = context.getString(R.string.ytx_str_group_manger_change, nickName);
                    }
                } else {
                    if (changeMemberRoleMsg.getMember().equals(AppMgr.getUserId())) {
                        content = context.getString(R.string.ytx_str_group_manger_removed_to_you);
                    } else {
                        content = context.getString(R.string.ytx_str_group_manger_removed, nickName);
                    }
                }
                LogUtil.d(TAG, "inertGroupNoticeMessage... [CHANGE_MEMBER_ROLE]  content=" + content);

                NoticeResponse records5 = new NoticeResponse();
                records5.setName(nickName);
                records5.setAccount(roleUserId);
                lists.add(records5);
                message = buildGroupNoticeMessage(msg, content);
                if (message != null) {
                    message.setUserData(UserData.build(message.getUserData()).appendUserData("GroupInviteMemberList", gson.toJson(lists)).create());
                    DBECMessageTools.getInstance().insert(message);
                }
                break;
            // Other notice types are ignored: nothing is stored and no broadcast is sent.
            default:
                break;
        }
    }


    /**
     * 当成员有变化时，启动GroupSyncService进行群成员表的同步
     *
     * @param groupId
     * @param member
     * @param deleteOther
     * @param insert
     * @param syncGroup
     */
    public static void sendGroupMemberService(String groupId, String member, boolean deleteOther, boolean insert, boolean syncGroup) {
        // Starts GroupSyncService with the member-sync action; deleteOther travels under the extra
        // name "delete", and the other flags travel under their own names.
        Intent intent = new Intent(RongXinApplicationContext.getContext(),GroupSyncService.class);
        intent.setAction("com.yuntongxun.plugin.im.action.groupmember_sync");
        intent.putExtra("groupId", groupId);
        intent.putExtra("member", member);
        intent.putExtra("delete", deleteOther);
        intent.putExtra("insert", insert);
        intent.putExtra("syncGroup", syncGroup);
        RongXinApplicationContext.getContext().startService(intent);
        // The change broadcast goes out as soon as the service is started, so receivers may reload
        // before the sync has finished.
        sendGroupMemberChangeBroadcast();
    }

    /**
     * 群成员变化的广播
     */
    public static void sendGroupMemberChangeBroadcast(){
        // The broadcast carries no extras, so receivers must reload whatever member data they
        // show.
        Intent intent = new Intent("com.yuntongxun.plugin.im.ACTION_GROUP_MEMBER_CHANGE");
        RongXinApplicationContext.sendBroadcast(intent);
    }

    /**
     * 判断当前用户是否是群主
     * @param groupId
     * @return
     */
    private static boolean isOwner(String groupId) {
        boolean isOwner = false;
        // Returns false when the group is not in the local table; otherwise it compares the
        // current user id with the stored owner.
        ECGroup ecGroup = DBECGroupTools.getInstance().getECGroup(groupId);
        if (ecGroup == null) {
            return isOwner;
        }
        return AppMgr.getUserId().equals(ecGroup.getOwner());
    }

    /**
     * 通知客户端有消息消息
     *
     * @param groupNotice
     */
    private void notify(RXGroupNotice groupNotice) {
        // Reads the listener from the shared instance rather than from this object, and skips the
        // call when no listener is registered.
        if (getHelper().mListener != null) {
            getHelper().mListener.onPushGroupNoticeMessage(groupNotice);
        }
    }

    /**
     * Rewrites the list in place, turning every comma in each element into a double quote; for
     * example, "a,b" becomes a, a double quote, then b. An empty list is left unchanged.
     */
    private static void baseList(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i).replace(",", "\"");
            list.set(i, s);
        }
    }


    /**
     * Callback that notify uses to hand a group notice record to the client.
     */
    public interface OnPushGroupNoticeMessageListener {

        void onPushGroupNoticeMessage(RXGroupNotice groupNotice);
    }
}

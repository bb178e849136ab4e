/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): groups and their members, kept by the IM relay of the
 * stand-in server; every member hears group changes as group notices. Results come back on the
 * main thread. */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.im.ECGroupOption;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ECGroupManager {

    public enum InvitationMode { NEED_CONFIRM, FORCE_PULL }

    public interface OnCreateGroupListener {
        void onCreateGroupComplete(ECError error, ECGroup group);
    }

    public interface OnGetGroupDetailListener {
        void onGetGroupDetailComplete(ECError error, ECGroup group);
    }

    public interface OnModifyGroupListener {
        void onModifyGroupComplete(ECError error, ECGroup group);
    }

    public interface OnQueryOwnGroupsListener {
        void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
    }

    public interface OnQueryGroupMembersListener {
        void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members);
    }

    public interface OnInviteJoinGroupListener {
        void onInviteJoinGroupComplete(ECError error, String groupId, String[] members);
    }

    public interface OnJoinGroupListener {
        void onJoinGroupComplete(ECError error, String groupId);
    }

    public interface OnDeleteGroupMembersListener {
        void onDeleteGroupMembersComplete(ECError error, String groupId, String member);
    }

    public interface OnQuitGroupListener {
        void onQuitGroupComplete(ECError error, String groupId);
    }

    public interface OnDeleteGroupListener {
        void onDeleteGroupComplete(ECError error, String groupId);
    }

    public interface OnSetGroupMessageOptionListener {
        void onSetGroupMessageOptionComplete(ECError error, String groupId);
    }

    public interface OnSetGroupMemberRoleListener {
        void onSetGroupMemberRoleComplete(ECError error);
    }

    public interface OnQueryMemberCardListener {
        void onQueryMemberCardComplete(ECError error, ECGroupMember member);
    }

    public interface OnModifyMemberCardListener {
        void onModifyMemberCardComplete(ECError error, ECGroupMember member);
    }

    ECGroupManager() {
    }

    private static String me() {
        return ECDevice.account();
    }

    private static ECGroup group(JSONObject answer) {
        JSONObject g = answer.optJSONObject("group");
        return g == null ? null : ECGroup.fromJson(g);
    }

    /** Creates the group with the account as owner and only member. */
    public void createGroup(ECGroup group, OnCreateGroupListener listener) {
        EcRelay.call("group/create", EcRelay.json("account", me(), "group", group.toJson()), (error, answer) -> {
            if (listener != null) listener.onCreateGroupComplete(error, error.errorCode == 200 ? group(answer) : group);
        });
    }

    public void getGroupDetail(String groupId, OnGetGroupDetailListener listener) {
        EcRelay.call("group/detail", EcRelay.json("account", me(), "groupId", groupId), (error, answer) -> {
            if (listener != null) listener.onGetGroupDetailComplete(error, group(answer));
        });
    }

    /** Changes the name, notice and other fields of a group (owner or manager only). */
    public void modifyGroup(ECGroup group, OnModifyGroupListener listener) {
        EcRelay.call("group/modify", EcRelay.json("account", me(), "groupId", group.getGroupId(), "group", group.toJson()), (error, answer) -> {
            if (listener != null) listener.onModifyGroupComplete(error, error.errorCode == 200 ? group(answer) : group);
        });
    }

    /** The groups the account is a member of. */
    public void queryOwnGroups(OnQueryOwnGroupsListener listener) {
        EcRelay.call("group/own", EcRelay.json("account", me()), (error, answer) -> {
            List<ECGroup> groups = new ArrayList<>();
            JSONArray a = answer.optJSONArray("groups");
            for (int i = 0; a != null && i < a.length(); i++) groups.add(ECGroup.fromJson(a.optJSONObject(i)));
            if (listener != null) listener.onQueryOwnGroupsComplete(error, groups);
        });
    }

    public void queryGroupMembers(String groupId, OnQueryGroupMembersListener listener) {
        EcRelay.call("group/members", EcRelay.json("account", me(), "groupId", groupId), (error, answer) -> {
            List<ECGroupMember> members = new ArrayList<>();
            JSONArray a = answer.optJSONArray("members");
            for (int i = 0; a != null && i < a.length(); i++) members.add(ECGroupMember.fromJson(a.optJSONObject(i)));
            if (listener != null) listener.onQueryGroupMembersComplete(error, members);
        });
    }

    /** FORCE_PULL adds the members at once; NEED_CONFIRM only sends them the invitation. */
    public void inviteJoinGroup(String groupId, String declared, String[] members, InvitationMode mode, OnInviteJoinGroupListener listener) {
        JSONArray a = new JSONArray();
        for (String m : members) a.put(m);
        EcRelay.call("group/invite", EcRelay.json("account", me(), "groupId", groupId, "declared", declared,
                "members", a, "force", mode == InvitationMode.FORCE_PULL), (error, answer) -> {
            if (listener != null) listener.onInviteJoinGroupComplete(error, groupId, members);
        });
    }

    /** The mode as a number: 1 is FORCE_PULL, anything else NEED_CONFIRM. */
    public void inviteJoinGroup(String groupId, String declared, String[] members, int mode, OnInviteJoinGroupListener listener) {
        inviteJoinGroup(groupId, declared, members, mode == 1 ? InvitationMode.FORCE_PULL : InvitationMode.NEED_CONFIRM, listener);
    }

    public void joinGroup(String groupId, String declared, OnJoinGroupListener listener) {
        EcRelay.call("group/join", EcRelay.json("account", me(), "groupId", groupId, "declared", declared), (error, answer) -> {
            if (listener != null) listener.onJoinGroupComplete(error, groupId);
        });
    }

    /** Removes a member (owner or manager only). */
    public void deleteGroupMember(String groupId, String member, OnDeleteGroupMembersListener listener) {
        EcRelay.call("group/removeMember", EcRelay.json("account", me(), "groupId", groupId, "member", member), (error, answer) -> {
            if (listener != null) listener.onDeleteGroupMembersComplete(error, groupId, member);
        });
    }

    public void quitGroup(String groupId, OnQuitGroupListener listener) {
        EcRelay.call("group/quit", EcRelay.json("account", me(), "groupId", groupId), (error, answer) -> {
            if (listener != null) listener.onQuitGroupComplete(error, groupId);
        });
    }

    /** Dismisses the group (owner only). */
    public void deleteGroup(String groupId, OnDeleteGroupListener listener) {
        EcRelay.call("group/dismiss", EcRelay.json("account", me(), "groupId", groupId), (error, answer) -> {
            if (listener != null) listener.onDeleteGroupComplete(error, groupId);
        });
    }

    public void setGroupMessageOption(ECGroupOption option, OnSetGroupMessageOptionListener listener) {
        EcRelay.call("group/option", EcRelay.json("account", me(), "groupId", option.getGroupId(),
                "notice", option.getRule() == ECGroupOption.Rule.NORMAL), (error, answer) -> {
            if (listener != null) listener.onSetGroupMessageOptionComplete(error, option.getGroupId());
        });
    }

    /** Makes a member owner, manager or plain member (owner only). */
    public void setGroupMemberRole(String groupId, String member, ECGroupMember.Role role, OnSetGroupMemberRoleListener listener) {
        EcRelay.call("group/role", EcRelay.json("account", me(), "groupId", groupId, "member", member, "role", role.name()), (error, answer) -> {
            if (listener != null) listener.onSetGroupMemberRoleComplete(error);
        });
    }

    public void queryMemberCard(String member, String groupId, OnQueryMemberCardListener listener) {
        EcRelay.call("group/card", EcRelay.json("account", me(), "groupId", groupId, "member", member), (error, answer) -> {
            JSONObject m = answer.optJSONObject("member");
            if (listener != null) listener.onQueryMemberCardComplete(error, m == null ? null : ECGroupMember.fromJson(m));
        });
    }

    /** Changes a member's card: the member himself, or the owner or a manager. */
    public void modifyMemberCard(ECGroupMember member, OnModifyMemberCardListener listener) {
        EcRelay.call("group/modifyCard", EcRelay.json("account", me(), "member", member.toJson()), (error, answer) -> {
            JSONObject m = answer.optJSONObject("member");
            if (listener != null) listener.onModifyMemberCardComplete(error, m == null ? member : ECGroupMember.fromJson(m));
        });
    }
}

/*
 * Shows a chat group's details page: a grid of members, settings rows for notifications, name,
 * subject, description and message clearing, and a button to leave or dissolve the group.
 * initContentView first runs initData, which registers a broadcast receiver, builds the DAOs,
 * reads the group from GroupDao and starts a server fetch of its members. The fetch result then
 * drives refreshMembers, which fills displayMembers for MemberAdapter. Exit, dissolve and clearing
 * go through ConfirmDialog, with pendingAction carrying the chosen action into onConfirm. Group
 * events arriving by broadcast reload the members or close the page, and on tablets pages are
 * swapped inside the parent MessageFragment or ContactsFragment instead of starting activities.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.GroupMembersAct;
import cn.com.galnevan.EnterpriseHall.action.OrgUserAct;
import cn.com.galnevan.EnterpriseHall.action.SelectFriendsAct;
import cn.com.galnevan.EnterpriseHall.constant.AvatarImage;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.model.Contact;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.MemberCallback;
import cn.com.galnevan.EnterpriseHall.service.UserInfoCallback;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.ToastUtil;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.MessageDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.NoScrollGridView;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.SettingItem;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ConfirmDialog.ConfirmListener, CommonTopBar.OnLeftClickListener {

    /**
     * Group id taken from the "UserId" extra in onArgsReceived; it keys every DAO lookup, server
     * call and broadcast check in this fragment.
     */
    private String groupId;
    private String groupName;
    /**
     * Group record read from GroupDao by loadMembers; null when nothing is stored for groupId, and
     * the page then shows the passed name and an empty grid.
     */
    private GroupInfo group;
    private String userId;

    /**
     * The stored "account" preference cut at the first "@", e.g. "u1@host" becomes "u1"; owner ids
     * are compared against this value.
     */
    private String account;
    /**
     * Holds the group's owner ids from getOwnerIds, not the ids from getMemberIds.
     */
    private List<String> memberIds;
    /**
     * Users returned by the member fetch; stays null until a fetch succeeds, and refreshMembers
     * treats null as "show every id".
     */
    private List<UserInfo> remoteMembers;
    /**
     * Backing list of MemberAdapter, rebuilt by refreshMembers and ending with the add entry when
     * isMember is set.
     */
    private List<UserInfo> displayMembers;

    private UserDao userInfoDao;
    private OrgDao contactDao;
    private GroupDao groupManager;

    private MemberAdapter memberAdapter;

    /**
     * Set to true when the owner ids contain account; it enables the add cell and lowers the
     * member cap from 8 to 7.
     */
    private boolean isMember;
    /**
     * Action awaiting confirmation: 1 exit, 2 dissolve, 3 clear messages; written in onClick and
     * read in onConfirm.
     */
    private int pendingAction;
    private CommonTopBar topBar;

    private NoScrollGridView memberGrid;
    private SettingItem showAllMembersItem;
    private SettingItem newMsgNotifyItem;
    private SettingItem groupNameItem;
    private SettingItem groupSubjectItem;
    private SettingItem groupDescriptionItem;
    private SettingItem maxCountItem;
    private SettingItem clearMsgItem;
    private Button exitButton;

    @Override
    public int getLayoutId() {
        return R.layout.group_info_fragment;
    }

    /**
     * Takes two kinds of Intent: one carrying invitee ids under "Select_Conv_User", sent on as a
     * group invite, and one naming the group to show. The first group is stored as given; a later
     * Intent for a different group id replaces both fields and calls onResume, while one for the
     * same id changes nothing.
     */
    @Override
    public void onArgsReceived(Object data) {
        super.onArgsReceived(data);
        if (data != null && data instanceof Intent) {
            Intent intent = (Intent) data;
            if (intent.hasExtra("Select_Conv_User")) {
                final String[] userIds = intent.getStringArrayExtra("Select_Conv_User");
                // 邀请好友，发请求加入群
                if (userIds != null && userIds.length > 0) {
                    // The invite is dropped without notice when the XMPP service is not bound or
                    // not authenticated.
                    if (xxService != null && xxService.isAuthenticated()) {
                        in.srain.cube.util.CLog.d("BaseFragment", "邀请加入群组人数：" + userIds.length);
                        xxService.inviteToGroup(groupId, userIds, groupName);
                    }
                }
            } else {
                if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(groupName)) {
                    groupId = intent.getStringExtra("UserId");
                    groupName = intent.getStringExtra("GroupName"); // 群名
                    in.srain.cube.util.CLog.d("BaseFragment", "mGroupId = " + groupId);
                    in.srain.cube.util.CLog.d("BaseFragment", "mUserName = " + groupName);
                } else {
                    String tempGroupId = intent.getStringExtra("UserId");
                    String tempGroupName = intent.getStringExtra("GroupName");
                    if (!groupId.equals(tempGroupId)) {
                        groupId = tempGroupId;
                        groupName = tempGroupName;
                        onResume();
                    }
                }
            }
        }
    }

    /**
     * Must run before the views are bound: loadMembers sets group synchronously, and
     * initContentView reads that field to fill the settings rows. The loading dialog shown here is
     * closed either by loadMembers directly or by the fetch callback.
     */
    public void initData() {
        bindXmppService();

        IntentFilter filter = new IntentFilter();
        String[] filterAction = new String[]{
                "ACTION_GROUP_DELETE",
                "ACTION_EXIT_GROUP",
                "ACTION_RECEIVE_KICK_OUT_GROUP",
                "ACTION_SYNC_GROUP_MEMBERS"
        };
        for (String action : filterAction) {
            filter.addAction(action);
        }
        // From API 33 (TIRAMISU) a runtime receiver has to state whether it is exported;
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getBaseActivity().registerReceiver(groupReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getBaseActivity().registerReceiver(groupReceiver, filter);
        }

        // split("@")[0] returns the whole string when there is no "@", so an account without a
        // domain is used unchanged.
        account = PreferenceUtils.getString(getHostActivity(), "account").split("@")[0];
        userId = PreferenceUtils.getString(getHostActivity(), "UserId");

        userInfoDao = new UserDao(getHostActivity());
        displayMembers = new ArrayList<UserInfo>();
        contactDao = new OrgDao(getHostActivity());
        groupManager = new GroupDao(getHostActivity());

        getBaseActivity().dialogManager.showLoading(getHostActivity());
        loadMembers();
    }

    @Override
    public void initContentView(View rootView) {
        // initData comes first so that group is already read from GroupDao when the rows below are
        // filled.
        initData();

        topBar = (CommonTopBar) rootView.findViewById(R.id.commonTopBar);
        if (getBaseActivity().application.isTablet) {
            topBar.setLeftImage(R.drawable.back_pad);
        } else {
            topBar.setLeftImage(R.mipmap.back);
        }
        topBar.setTitle(R.string.group_info);
        topBar.setOnLeftClickListener(this);

        memberGrid = (NoScrollGridView) rootView.findViewById(R.id.member_grid);
        memberGrid.setOnItemClickListener(this);
        showAllMembersItem = (SettingItem) rootView.findViewById(R.id.settings_show_all_members);
        showAllMembersItem.setOnClickListener(this);
        newMsgNotifyItem = (SettingItem) rootView.findViewById(R.id.settings_new_msg_notify);
        // The click is taken on the checked text view, not the whole row. The flag flips between
        // the TRUE and FALSE ordinals of BindFlag, is saved through GroupDao, and only then is the
        // switch toggled to match; with no group loaded the click does nothing.
        newMsgNotifyItem.getCheckedTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group == null) {
                    return;
                }
                if (group.getNotifyFlag() == BindConstants.BindFlag.TRUE.ordinal()) {
                    group.setNotifyFlag(BindConstants.BindFlag.FALSE.ordinal());
                } else {
                    group.setNotifyFlag(BindConstants.BindFlag.TRUE.ordinal());
                }

                groupManager.updateNotifyFlag(groupId,
                        group.getNotifyFlag());
                newMsgNotifyItem.toggle();
            }
        });
        // A missing group, or any flag value other than the TRUE ordinal, shows the switch off.
        if (group != null && group.getNotifyFlag() == BindConstants.BindFlag.TRUE.ordinal()) {
            newMsgNotifyItem.setChecked(true);
        } else {
            newMsgNotifyItem.setChecked(false);
        }
        groupNameItem = (SettingItem) rootView.findViewById(R.id.settings_group_name);
        // Falls back to the name passed in the arguments when no group record exists.
        groupNameItem.setCheckText(group != null ? group.getName() : groupName);

        groupSubjectItem = (SettingItem) rootView.findViewById(R.id.settings_group_subject);
        groupSubjectItem.setCheckText(group == null || group.getTitle() == null ? "" : group.getTitle());

        groupDescriptionItem = (SettingItem) rootView.findViewById(R.id.settings_group_description);
        groupDescriptionItem.setCheckText(group == null || group.getDescription() == null ? "" : group.getDescription());

        maxCountItem = (SettingItem) rootView.findViewById(R.id.settings_max_count);
        // The member limit is fixed text here, not read from the group record.
        maxCountItem.setCheckText("50人");
        clearMsgItem = (SettingItem) rootView.findViewById(R.id.settings_clear_msg);
        clearMsgItem.setOnClickListener(this);
        exitButton = (Button) rootView.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);

        // Counts getMemberIds plus getOwnerIds, e.g. 3 plus 1 gives 4; this is the full count,
        // while the grid shows at most 8 cells. refreshMembers computes it again after the fetch.
        int totalMemberCount = (group != null && group.getMemberIds() != null ? group.getMemberIds().size() : 0)
                + (group != null && group.getOwnerIds() != null ? group.getOwnerIds().size() : 0);
        showAllMembersItem.setTitleText(getString(R.string.str_discussion_members_tips, totalMemberCount));
        // The adapter is created after loadMembers already started the fetch; the reply is a
        // Handler message, handled only after the running call on its thread returns, so
        // refreshMembers finds the adapter set.
        memberAdapter = new MemberAdapter();
        memberGrid.setAdapter(memberAdapter);
    }

    /**
     * 刷新群组界面
     */
    private void refreshMembers() {
        // The list is cleared first, so each call builds the grid only from the group's ids and
        // remoteMembers.
        displayMembers.clear();
        if (group != null) {
            memberIds = group.getOwnerIds();
            if (memberIds != null && memberIds.size() > 0) {
                if (memberIds.contains(account)) {
                    isMember = true;
                }
                // Owner ids come first, then getMemberIds, so owners take the first cells when the
                // cap cuts the list short.
                List<String> allIds = new ArrayList<String>();
                allIds.addAll(memberIds);
                List<String> removedIds = group.getMemberIds();
                if (removedIds != null && removedIds.size() > 0) {
                    allIds.addAll(removedIds);
                }
                // Server user ids are gathered once so each group id below is matched by a plain
                // list lookup.
                List<String> remoteIds = new ArrayList<String>();
                if (remoteMembers != null && remoteMembers.size() > 0) {
                    for (UserInfo reuser : remoteMembers) {
                        remoteIds.add(reuser.getUserId());
                    }
                }

                for (String id : allIds) {
                    // Each id is resolved locally: the saved user, else the org contact, else a
                    // bare UserInfo whose ids are the part before "@", e.g. "u7@host" gives "u7"
                    // with no name, which makes getView fetch the name.
                    UserInfo userInfo = userInfoDao.getUser(id);
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                        Contact contact = contactDao.getContact(id);
                        if (contact != null) {
                            userInfo.setUserId(contact.getId());
                            userInfo.setImLoginId(contact.getImLoginId());
                            userInfo.setName(contact.getName());
                        } else {
                            String temp = id.split("@")[0];
                            userInfo.setImLoginId(temp);
                            userInfo.setUserId(temp);
                        }
                    }

                    // Until the server has returned a list every id is shown; after that only ids
                    // the server returned are shown, compared by the part before "@". A
                    // member gets at most 7 people so the add cell makes 8; a non-member keeps
                    // adding while size is 0 to 7, so up to 8 people and no add cell.
                    if (remoteMembers == null
                            || remoteIds.contains(id.split("@")[0])) {
                        if ((isMember && displayMembers.size() < 7)
                                || (!isMember && displayMembers.size() <= 7)) {
                            displayMembers.add(userInfo);
                        }
                    }
                }
            }
        }

        // addAddButton appends after the members, so the add entry is always the last cell, which
        // onItemClick and getView both rely on.
        if (memberAdapter != null) {
            memberAdapter.addAddButton();
            memberAdapter.notifyDataSetChanged();
        }

        if (showAllMembersItem != null) {
            int totalMemberCount = (group.getMemberIds() != null ? group.getMemberIds().size()
                    : 0)
                    + (group.getOwnerIds() != null ? group.getOwnerIds().size()
                    : 0);
            showAllMembersItem.setTitleText(getString(
                    R.string.str_discussion_members_tips,
                    totalMemberCount));
        }

        // The label defaults to exit; when account is among the owner ids it becomes dissolve.
        // onClick later reads this label to pick the confirmed action.
        if (exitButton != null) {
            exitButton.setText(R.string.exit_group);
            if (memberIds != null && memberIds.size() > 0
                    && memberIds.contains(account)) {
                exitButton.setText(R.string.dissolve_group);
            }
        }
    }

    /**
     * 从服务器拉取群组成员信息
     */
    private void loadMembers() {
        // The group is read again from GroupDao on every call, and ACTION_SYNC_GROUP_MEMBERS calls
        // this again. When the group is missing or has no owner ids, no fetch starts, so
        // refreshMembers does not run and the loading dialog is dismissed here.
        group = groupManager.getGroup(groupId);
        if (group != null) {
            memberIds = group.getOwnerIds();
            if (memberIds != null && memberIds.size() > 0) {
                if (memberIds.contains(account)) {
                    isMember = true;
                }
                final List<String> allIds = new ArrayList<String>();
                allIds.addAll(memberIds);
                List<String> removedIds = group.getMemberIds();
                if (removedIds != null && removedIds.size() > 0) {
                    allIds.addAll(removedIds);
                }

                // Ids are sent as their part before "@", joined by commas, and the substring drops
                // the trailing comma, e.g. "a@h" and "b@h" give "a,b". allIds holds at least one
                // id here, so the buffer is never empty when cut.
                StringBuffer uids = new StringBuffer();
                for (int i = 0; i < allIds.size(); i++) {
                    String uid = allIds.get(i).split("@")[0];
                    uids.append(uid);
                    uids.append(",");
                }
                ApiClient.getInstance().fetchUsers(
                        uids.substring(0, uids.length() - 1), new MemberCallback(new Handler() {
                            public void handleMessage(android.os.Message msg) {
                                switch (msg.what) {
                                    // On success the server list replaces remoteMembers, and
                                    // refreshMembers then shows only ids found in it.
                                    case 1:
                                        remoteMembers = (List<UserInfo>) msg.obj;
                                        break;
                                    // On failure remoteMembers keeps its last value; if no list
                                    // ever arrived it stays null, and refreshMembers then shows
                                    // every id.
                                    case -1:
                                        for (String id : allIds) {
                                            UserInfo userInfo = userInfoDao.getUser(id);
                                            if (userInfo == null) {
                                                userInfo = new UserInfo();
                                                Contact contact = contactDao.getContact(id);
                                                if (contact != null) {
                                                    userInfo.setUserId(contact.getId());
                                                    userInfo.setImLoginId(contact.getImLoginId());
                                                    userInfo.setName(contact.getName());
                                                } else {
                                                    String temp = id.split("@")[0];
                                                    userInfo.setImLoginId(temp);
                                                    userInfo.setUserId(temp);
                                                }
                                            }
                                            displayMembers.add(userInfo);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Every reply code, success, failure or other, rebuilds the grid
                                // and closes the loading dialog.
                                refreshMembers();
                                getBaseActivity().dialogManager.dismissLoading();
                            }
                        }));
                // Returns so the dialog stays up until the callback closes it.
                return;
            }
        }
        getBaseActivity().dialogManager.dismissLoading();
    }

    @Override
    public void onDestroy() {
        // Undoes the receiver registration and service binding made in initData.
        if (groupReceiver != null) {
            getBaseActivity().unregisterReceiver(groupReceiver);
        }
        unbindXmppService();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        in.srain.cube.util.CLog.d("BaseFragment", "GroupInfoFragment onActivityResult: requestCode="
                + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        switch (requestCode) {
            // 16 matches the request code given to startActivityForResult when the phone layout
            // opens SelectFriendsAct from the add cell; picked ids are invited the same way as in
            // onArgsReceived.
            case 16:
                if (data != null) {
                    final String[] userIds = data
                            .getStringArrayExtra("Select_Conv_User");
                    // 邀请好友，发请求加入群
                    if (userIds != null && userIds.length > 0) {
                        if (xxService != null && xxService.isAuthenticated()) {
                            in.srain.cube.util.CLog.d("BaseFragment", "邀请加入群组人数："
                                    + userIds.length);
                            xxService.inviteToGroup(groupId, userIds, groupName);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_show_all_members:
                // On tablets the members page is shown inside the parent fragment's pane; with any
                // other parent type the click does nothing. On phones GroupMembersAct is started
                // with a slide animation.
                if (getBaseActivity().application.isTablet) {
                    Intent intent = new Intent();
                    intent.putExtra("groupId", groupId);
                    if (getParentFragment() instanceof MessageFragment) {
                        ((MessageFragment) getParentFragment()).showContent(
                                R.id.fl_message_content, GroupMembersFragment.class, intent);
                    } else if (getParentFragment() instanceof ContactsFragment) {
                        ((ContactsFragment) getParentFragment()).showContent(
                                R.id.fl_contacts_content, GroupMembersFragment.class, intent);
                    }
                } else {
                    Intent intent = new Intent(getHostActivity(),
                            GroupMembersAct.class);
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                    getHostActivity().overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }
                break;
            case R.id.settings_clear_msg:
                // 3 marks clearing; onConfirm acts only if the user accepts the dialog, and
                // onCancel does nothing.
                pendingAction = 3;
                String message = getString(R.string.confirm_clear_group_messages_alert);
                ConfirmDialog.getInstance().showConfirm(getHostActivity(), message, this);
                break;
            case R.id.btn_exit:
                String msg;
                // The choice follows the label refreshMembers set: the exit label means action 1,
                // any other label means action 2.
                if (exitButton.getText().toString()
                        .equals(getString(R.string.exit_group))) {
                    pendingAction = 1;
                    msg = getString(R.string.confirm_exit_group_alert);
                } else {
                    pendingAction = 2;
                    msg = getString(R.string.confirm_dissolve_group_alert);
                }
                ConfirmDialog.getInstance().showConfirm(getHostActivity(), msg, this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        UserInfo user = memberAdapter.getMember(position);
        Bundle bundle = new Bundle();
        // 群组中加号按钮
        if (position == memberAdapter.getCount() - 1
                && user.getImLoginId().equals("add@pxh")) {
            Intent intent = new Intent();
            // tagFromFragment 1 and the group id are handed to the friend selector in both
            // layouts.
            bundle.putInt("tagFromFragment", 1);
            bundle.putString("groupId", groupId);
            if (getBaseActivity().application.isTablet) {
                intent.putExtras(bundle);
                if (getParentFragment() instanceof MessageFragment) {
                    ((MessageFragment) getParentFragment()).showContent(
                            R.id.fl_message_content, SelectFriendsFragment.class, intent);
                } else if (getParentFragment() instanceof ContactsFragment) {
                    ((ContactsFragment) getParentFragment()).showContent(
                            R.id.fl_contacts_content, SelectFriendsFragment.class, intent);
                }
            } else {
                Intent intent1 = new Intent(getHostActivity(), SelectFriendsAct.class);
                intent1.putExtras(bundle);
                // Started from the host activity with request code 16, the code onActivityResult
                // handles.
                getHostActivity().startActivityForResult(intent1, 16);
                getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        } else {
            // Any other cell opens the tapped member's profile, keyed by user id.
            if (getBaseActivity().application.isTablet) {
                Intent intent = new Intent();
                intent.putExtra("UserId", user.getUserId());
                intent.putExtra("tagFromFragment", 1);
                if (getParentFragment() instanceof MessageFragment) {
                    ((MessageFragment) getParentFragment()).showContent(
                            R.id.fl_message_content, OrgUserFragment.class, intent);
                } else if (getParentFragment() instanceof ContactsFragment) {
                    ((ContactsFragment) getParentFragment()).showContent(
                            R.id.fl_contacts_content, OrgUserFragment.class, intent);
                }
            } else {
                bundle.putString("UserId", user.getUserId());
                IntentHelper.startActivity(getHostActivity(),
                        OrgUserAct.class, bundle);
                getHostActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
            }
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        // Exit and dissolve need the bound XMPP service and do nothing without it; both pass the
        // account name, not the stored user id.
        switch (pendingAction) {
            case 1:
                if (xxService != null) {
                    xxService.exitGroup(groupId, account);
                }
                break;
            case 2:
                if (xxService != null) {
                    xxService.dissolveGroup(groupId, account);
                }
                break;
            case 3:
                // Clearing deletes the session's stored messages first, then broadcasts
                // "ACTION_MESSAGE_DETELE" carrying the group id as sessionId.
                MessageDao messageManager = new MessageDao(getHostActivity());
                messageManager.deleteBySession(groupId);
                // 删除所有消息
                Intent intent = new Intent("ACTION_MESSAGE_DETELE");
                intent.putExtra("sessionId", groupId);
                getHostActivity().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeftClick() {
        // On tablets going back shows the chat pane inside the parent fragment; on phones the page
        // is finished.
        if (getBaseActivity().application.isTablet) {
            if (getParentFragment() instanceof MessageFragment) {
                ((MessageFragment) getParentFragment()).showContent(
                        R.id.fl_message_content, ChattingFragment.class, null);
            } else if (getParentFragment() instanceof ContactsFragment) {
                ((ContactsFragment) getParentFragment()).showContent(
                        R.id.fl_contacts_content, ChattingFragment.class, null);
            }
        } else {
            getBaseActivity().finishPage();
        }
    }

    /**
     * 平板打开空页面
     */
    private void openEmptyPage() {
        // Tablet counterpart of closing the page: the parent's pane is switched to an empty
        // fragment, and nothing happens for other parent types.
        if (getParentFragment() instanceof MessageFragment) {
            ((MessageFragment) getParentFragment()).showContent(
                    R.id.fl_message_content, EmptyFragment.class, null);
        } else if (getParentFragment() instanceof ContactsFragment) {
            ((ContactsFragment) getParentFragment()).showContent(
                    R.id.fl_contacts_content, EmptyFragment.class, null);
        }
    }

    /**
     * Grid adapter over displayMembers; positions map straight onto that list, and each item id is
     * its position.
     */
    private class MemberAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getMember(position);
        }

        /**
         * Appends a placeholder UserInfo holding only the "add@pxh" id, and nothing for
         * non-members. It must run after the member entries are added, since callers treat the
         * last cell as the add cell.
         */
        public void addAddButton() {
            if (isMember) {
                UserInfo user = new UserInfo();
                // 加号
                user.setImLoginId("add@pxh");
                displayMembers.add(user);
            }
        }

        @Override
        public int getCount() {
            return displayMembers.size();
        }

        public UserInfo getMember(int position) {
            return displayMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New views get a ViewHolder stored as their tag; recycled views reuse it, so every
            // field set below has to be reset on each bind.
            if (convertView == null) {
                convertView = View.inflate(getHostActivity(), R.layout.grid_member_item,
                        null);
                holder = new ViewHolder();
                holder.avatarButton = (Button) convertView
                        .findViewById(R.id.btn_avatar);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_nickname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserInfo userInfo = getMember(position);
            // Records which member this view now shows; the fetch callback below writes into the
            // view only while this still matches.
            holder.boundUser = userInfo;
            // Cleared first because a recycled view may still carry an earlier name or the "me"
            // label.
            holder.avatarButton.setText("");
            holder.nameText.setText("");
            // The add cell shows the add selector as its background and hides the name slot.
            if (userInfo.getImLoginId().equals("add@pxh")
                    && position == getCount() - 1) {
                holder.avatarButton
                        .setBackgroundResource(R.drawable.add_contact_selector);
                holder.nameText.setVisibility(View.INVISIBLE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);

                String name = userInfo.getName();
                // With no name known yet, the default image is shown and the user is fetched. On
                // result 1, the name and avatar are written into the captured holder while it
                // still shows this member.
                if (TextUtils.isEmpty(name)) {
                    // 进入查询成员信息
                    holder.avatarButton.setBackgroundResource(R.mipmap.default_image);
                    // Captured as finals for the callback; the holder may be rebound to another
                    // member before the reply comes. Until a name arrives, every bind of this
                    // member starts another fetch.
                    final String memberId = userInfo.getUserId();
                    final int pos = position;
                    final ViewHolder finalHolder = holder;
                    UserInfoCallback userInfoCallback = new UserInfoCallback(new Handler() {
                        public void handleMessage(android.os.Message msg) {
                            switch (msg.what) {
                                case 1:
                                    UserInfo user = (UserInfo) msg.obj;
                                    String name = user.getName();
                                    // The name is set on the same UserInfo object the list holds,
                                    // so later binds take the named branch and skip the fetch.
                                    userInfo.setName(name);
                                    // The entry is looked up again, since the list may have been
                                    // rebuilt while the fetch was running.
                                    int idx = displayMembers.indexOf(userInfo);
                                    if (idx >= 0) {
                                        displayMembers.set(idx, userInfo);
                                    }

                                    if (finalHolder.boundUser == userInfo) {
                                        // The avatar id is read from UserDao by member id rather
                                        // than from the reply.
                                        String avatarId = userInfoDao
                                                .getAvatarId(memberId);
                                        setAvatarBackground(finalHolder.avatarButton, avatarId);
                                        finalHolder.nameText.setText(name);
                                    }
                                    break;
                                case -1:
                                    in.srain.cube.util.CLog.d("BaseFragment", "获取用户信息失败--------》 " + memberId);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 1, -1);
                    ApiClient.getInstance().fetchUser(memberId, userInfoCallback);
                } else {
                    // userId is the stored "UserId" preference; the current user without an avatar
                    // id gets the "me" icon and label instead of an avatar.
                    if (userInfo.getUserId().equals(userId)) {
                        // 当头像为空，显示本人
                        if (TextUtils.isEmpty(userInfo.getAvatarId())) {
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.name_icon_me);
                            holder.avatarButton.setBackgroundDrawable(drawable);
                            holder.avatarButton.setText(R.string.me);
                        } else {
                            setAvatarBackground(holder.avatarButton, userInfo.getAvatarId());
                        }
                    } else {
                        setAvatarBackground(holder.avatarButton, userInfo.getAvatarId());
                    }

                    holder.nameText.setText(name);
                }
            }

            return convertView;
        }
    }

    /**
     * 设置头像
     */
    public void setAvatarBackground(Button mAvatarButton, String userAvatarString) {
        // Scans AvatarImage for the entry whose value equals the given id and uses its key as the
        // drawable resource; with no match, default_image stays.
        int avatarResId = R.mipmap.default_image;

        for (AvatarImage item : AvatarImage.values()) {
            if (item.getValue().equals(userAvatarString)) {
                avatarResId = item.getKey();
                break;
            }
        }

        // The resource is decoded to a bitmap and wrapped with rounded corners of 5 dp, converted
        // to pixels for this screen, and no margin.
        mAvatarButton.setBackgroundDrawable(new RoundedBitmapDisplayer.RoundedDrawable(BitmapFactory
                .decodeResource(getResources(), avatarResId), DensityUtils.dip2px(getHostActivity(), 5.0F), 0));
    }

    /**
     * Views of one grid cell plus the member that cell currently shows.
     */
    class ViewHolder {
        Button avatarButton;
        TextView nameText;
        UserInfo boundUser;
    }

    /**
     * 群组操作监听
     */
    BroadcastReceiver groupReceiver = new BroadcastReceiver() {

        // Handles the four actions registered in initData. Each outcome that ends the group for
        // this user leaves the page: the empty pane on tablets, finishPage on phones through
        // onLeftClick.
        @Override
        public void onReceive(Context context, Intent intent) {
            in.srain.cube.util.CLog.d("BaseFragment", "【GroupInfoFragment】 received action = "
                    + intent.getAction());
            if ("ACTION_GROUP_DELETE".equals(intent.getAction())) {
                // An "isError" extra marks the reply to a dissolve request; without it the
                // broadcast reports a deleted group, and only the group shown here closes the
                // page.
                if (intent.hasExtra("isError")) {
                    if (intent.getBooleanExtra("isError", false)) {
                        ConfirmDialog.getInstance().showAlert(
                                getHostActivity(),
                                "群组解散失败", null);
                    } else {
                        ToastUtil.show("群组解散成功");
                        if (getBaseActivity().application.isTablet) {
                            openEmptyPage();
                        } else {
                            onLeftClick();
                        }
                    }
                } else {
                    String gid = intent.getStringExtra("groupId");
                    if (groupId.equals(gid)) { // 退出当前群组
                        if (getBaseActivity().application.isTablet) {
                            openEmptyPage();
                        } else {
                            onLeftClick();
                        }
                    }
                }
            } else if ("ACTION_EXIT_GROUP"
                    .equals(intent.getAction())) {
                // No group id is compared for this action, so any successful exit result closes
                // this page.
                if (intent.getBooleanExtra("isError", false)) {
                    ConfirmDialog.getInstance().showAlert(getHostActivity(),
                            "退出群组失败", null);
                } else {
                    ToastUtil.show("退出群组成功");
                    if (getBaseActivity().application.isTablet) {
                        openEmptyPage();
                    } else {
                        onLeftClick();
                    }
                }

            } else if ("ACTION_SYNC_GROUP_MEMBERS"
                    .equals(intent.getAction())) {
                // Re-reads the group and fetches members again; no loading dialog is shown for
                // this reload, though dismissLoading still runs.
                loadMembers();
            } else if ("ACTION_RECEIVE_KICK_OUT_GROUP"
                    .equals(intent.getAction())) {
                // A missing or different group id leaves the page open.
                String gid = intent.getStringExtra("groupId");
                if (groupId.equals(gid)) {// 退出当前群组
                    if (getBaseActivity().application.isTablet) {
                        openEmptyPage();
                    } else {
                        onLeftClick();
                    }
                }
            }
        }
    };
}

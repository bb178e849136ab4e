/*
 * Lists roster friends who are not yet in a target (a group, a chat session or the
 * special-attention list) and lets the user pick several of them. onArgsReceived reads the mode
 * from an Intent. initContentView builds the views and calls refreshAdapter, which binds a new
 * FriendsAdapter over displayedUsers and selectedUserIds and then loads friends. When the roster
 * has ids, the handler narrows it to the users the server returns; filterUsers then removes
 * friends already in the target. The right button returns the chosen ids, and both buttons reset
 * the mode fields.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.adapter.FriendsAdapter;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.db.OrgDao;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.MemberCallback;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.info.Friend;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;

import in.srain.cube.util.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for row toggles and for both top-bar buttons, so all selection and
 * navigation state lives in the fields below.
 */
public class SelectFriendsFragment extends BaseFragment implements FriendsAdapter.OnUserSelectListener,CommonTopBar.OnLeftClickListener,CommonTopBar.OnRightClickListener {
    private ListView friendsListView;
    /**
     * Rows passed to the adapter; filterUsers refills this list in place and then notifies the
     * adapter.
     */
    private List<Friend> displayedUsers;
    private FriendsAdapter friendsAdapter;
    private FriendDao rosterManager;
    private CommonTopBar topBar;
    /**
     * onRightClick sends exactly these ids; filterUsers empties the list on every reload.
     */
    private List<String> selectedUserIds;

    /**
     * Java starts this at 0, which is the create-group case, until an Intent sets it; both buttons
     * reset it to -1.
     */
    private int fromTag;
    private String groupId;
    private GroupDao groupManager;
    private boolean isFromSpecialAttention;
    private boolean isFromChattingListDialog;
    /**
     * Compared with the full roster user id, including any part after '@', when the screen is
     * opened from the chat list dialog.
     */
    private String sessionId;

    @Override
    public int getLayoutId() {
        return R.layout.select_friends_fragment;
    }

    @Override
    public void onArgsReceived(Object argument) {
        super.onArgsReceived(argument);
        // Only an Intent is read; any other argument leaves the current mode unchanged.
        if (argument != null && (argument instanceof Intent)) {
            Intent intent = (Intent) argument;
            isFromSpecialAttention = intent.getBooleanExtra("isFromSpecialAttention", false);
            isFromChattingListDialog = intent.getBooleanExtra("isFromChattingListDialog", false);
            // groupId is read only together with the tag, so a tag-less Intent keeps any earlier
            // groupId.
            if (intent.hasExtra("tagFromFragment")) {
                fromTag = intent.getIntExtra("tagFromFragment", -1);
                groupId = intent.getStringExtra("groupId");
            }

            if (isFromChattingListDialog) sessionId = intent.getStringExtra("sessionId");

            // Arguments can arrive after the views exist; in that case the list is rebuilt and
            // reloaded for the new mode.
            if (friendsAdapter != null) {
                refreshAdapter();
            }
        }
    }

    public void initData() {
        rosterManager = new FriendDao(getHostActivity());
        groupManager =new GroupDao(getHostActivity());
        displayedUsers = new ArrayList<Friend>();
        selectedUserIds = new ArrayList<String>();
    }

    @Override
    public void initContentView(View view) {
        // Runs first so the DAOs and lists exist before refreshAdapter binds them.
        initData();
        topBar = (CommonTopBar) view.findViewById(R.id.backTopBar);
        if (getBaseActivity().screenConfig.isPad){
            topBar.setLeftImage(R.drawable.back_pad);
        }else {
            topBar.setLeftImage(R.mipmap.back);
        }
        topBar.setTitle(R.string.recent_contacts_list);
        topBar.setRightTextId(R.string.add);
        topBar.setOnRightClickListener(this);
        topBar.setOnLeftClickListener(this);
        friendsListView = (ListView) view.findViewById(R.id.lv_selected_friends);
        View emptyView = view.findViewById(R.id.empty_view);
        TextView tvEmptyTitle = (TextView) view.findViewById(R.id.tv_empty_title);
        tvEmptyTitle.setText(R.string.empty_friend_title);
        friendsListView.setEmptyView(emptyView);
        refreshAdapter();
    }

    /**
     * Each call creates a fresh adapter and starts a new load; nothing is cached between calls.
     */
    public void refreshAdapter() {
        friendsAdapter = new FriendsAdapter(getHostActivity(), displayedUsers);
        friendsAdapter.setSelectedIds(selectedUserIds);
        friendsAdapter.setOnUserSelectListener(this);
        friendsListView.setAdapter(friendsAdapter);
        loadFriends();
    }

    private void loadFriends() {
        List<String> fromFriendIds = rosterManager.getFriendIds();
        // With no roster ids there is nothing to query, so the roster goes straight to filtering
        // with no loading indicator.
        if (fromFriendIds != null && fromFriendIds.size() > 0) {
            // Query user info for the bare ids (the part before '@'), comma separated
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < fromFriendIds.size(); i++) {
                buffer.append(fromFriendIds.get(i).split("@")[0]);
                buffer.append(",");
            }
            getBaseActivity().loadingHelper.showLoading(getHostActivity());
            // Example: ids "a@x" and "b@x" build "a,b,", and the substring drops the trailing
            // comma to send "a,b". The result comes back through handler.
            ApiClient.getInstance().fetchUserInfos(buffer.substring(0, buffer.length() - 1), new MemberCallback(handler));
        } else {
            filterUsers(rosterManager.getFriends());
        }
    }

    /**
     * Receives the MemberCallback result: what 1 carries a List of UserInfo, and what -1 falls
     * back to the whole roster.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Bails out if the fragment has lost its activity or has not built its adapter yet.
            if (getHostActivity() == null || friendsAdapter == null) return;
            List<Friend> mfriends = new ArrayList<Friend>();
            List<Friend> originFriends = rosterManager.getFriends();
            // Any what other than 1 or -1 leaves mfriends empty, so filterUsers shows an empty
            // list.
            switch (msg.what) {
                case 1: {
                    List<UserInfo> mUserInfos = (List<UserInfo>) msg.obj;
                    if (mUserInfos != null && mUserInfos.size() > 0) {
                        CLog.d("BaseFragment", "mUserInfos.size() = " + mUserInfos.size());
                        // Keep only roster entries whose bare ids equal a returned user id
                        List<Friend> friendList = new ArrayList<>();
                        for (int i = 0; i < mUserInfos.size(); i++) {
                            UserInfo userInfo = mUserInfos.get(i);
                            for (int j = 0; j < originFriends.size(); j++) {
                                Friend friend = originFriends.get(j);
                                // This is an exact match on the bare roster id, so a returned id
                                // "u1" keeps the roster id "u1@srv".
                                if (friend.getUserId().split("@")[0].equals(userInfo.getUserId())) {
                                    friendList.add(friend);
                                }
                            }
                        }
                        // friendList follows the order of mUserInfos, and a user id returned twice
                        // adds its friend twice.
                        if (friendList.size() > 0) mfriends.addAll(friendList);
                    } else {
                        // A null or empty server reply falls back to the full local roster.
                        if (originFriends.size() > 0) mfriends.addAll(originFriends);
                    }
                    break;
                }
                case -1:
                    if (originFriends.size() > 0) mfriends.addAll(originFriends);
                    break;
            }
            // Placed after the switch so the loading indicator is dismissed for every message
            // code.
            getBaseActivity().loadingHelper.dismissLoading();
            filterUsers(mfriends);
        }
    };

    /**
     * Mode checks run in a fixed order: special attention first, then the chat-list dialog, then
     * fromTag 0 to 2. If none applies, for example fromTag -1 with both flags false, nothing is
     * added.
     */
    private void filterUsers(List<Friend> mfriends) {
        displayedUsers.clear();
        selectedUserIds.clear();
        // Drops friends whose bare id, the part before '@', already appears among OrgDao's user
        // ids. An empty OrgDao list keeps every friend.
        if (isFromSpecialAttention) {
            OrgDao orgDao = new OrgDao(getHostActivity());
            List<String> orgLists = orgDao.getUserIds();
            if (orgLists.size() > 0) {
                for (Friend friend : mfriends) {
                    if (!orgLists.contains(friend.getUserId().split("@")[0])) {
                        displayedUsers.add(friend);
                    }
                }
            } else {
                if (mfriends.size() > 0) displayedUsers.addAll(mfriends);
            }
        } else if (isFromChattingListDialog) {
            if (mfriends.size() > 0) {
                for (Friend friend : mfriends) {
                    // Uses an exact match on the full id, so a sessionId without the "@..." suffix
                    // excludes nobody.
                    if (!friend.getUserId().equals(sessionId)) {
                        displayedUsers.add(friend);
                    }
                }
            }
        } else if ((fromTag == 1) || (fromTag == 2) || fromTag == 0) {
            GroupInfo groupInfo = groupManager.getGroup(groupId);
            if (groupInfo != null) {
                List<String> groupMembers = groupInfo.getMemberIds();
                if (groupMembers != null && groupMembers.size() > 0) {
                    for (Friend friend : mfriends) {
                        // Unlike the special-attention branch, this compares full ids, so member
                        // ids must carry the same '@' suffix as the roster.
                        if (!groupMembers.contains(friend.getUserId())) {
                            displayedUsers.add(friend);
                        }
                    }
                } else {
                    if (mfriends.size() > 0) displayedUsers.addAll(mfriends);
                }
            } else {
                if (mfriends.size() > 0) displayedUsers.addAll(mfriends);
            }
        }
        // The adapter keeps displayedUsers as its data, so a notify is enough and no new adapter
        // is needed.
        friendsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftClick() {
        // On a pad the parent fragment swaps its content pane back by mode. A MessageFragment
        // parent has no fromTag 0 case, so that press changes no pane.
        if (getBaseActivity().screenConfig.isPad){
            if (getParentFragment() instanceof MessageFragment){
                if (isFromChattingListDialog){
                    ((MessageFragment)getParentFragment()).switchFragment(R.id.fl_message_content, ChattingFragment.class, null);
                }else if (fromTag == 1){
                    ((MessageFragment)getParentFragment()).switchFragment(R.id.fl_message_content, GroupInfoFragment.class, null);
                }else if (fromTag == 2){
                    ((MessageFragment)getParentFragment()).switchFragment(R.id.fl_message_content, GroupMembersFragment.class, null);
                }
            }else if (getParentFragment() instanceof ContactsFragment){
                if (isFromSpecialAttention){
                    ((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, SpecialAttentionFragment.class, null);
                }else if (fromTag == 1){
                    ((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, GroupInfoFragment.class, null);
                }else if (fromTag == 2){
                    ((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, GroupMembersFragment.class, null);
                }else if (fromTag == 0){
                    ((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, CreateGroupFragment.class, null);
                }
            }
        }else {
            getBaseActivity().goBack();
        }
        // Resets the mode so a later visit without these extras does not reuse the old mode.
        isFromSpecialAttention = false;
        isFromChattingListDialog = false;
        fromTag = -1;
    }

    @Override
    public void onRightClick() {
        // With no selection the button does nothing, and the mode fields stay set.
        if (selectedUserIds.size() > 0) {
            String[] userIds = new String[selectedUserIds.size()];
            for (int i = 0; i < selectedUserIds.size(); i++) {
                userIds[i] = selectedUserIds.get(i);
            }

            Intent intent = new Intent();
            // Callers read the chosen ids as a String array under the key "Select_Conv_User".
            intent.putExtra("Select_Conv_User", userIds);
            if (getBaseActivity().screenConfig.isPad){
                if (getParentFragment() instanceof MessageFragment){
                    if (isFromChattingListDialog){
                        ((MessageFragment)getParentFragment()).switchFragment(R.id.fl_message_content, ChattingFragment.class, intent);
                    }else if (fromTag == 1){

                        ((MessageFragment)getParentFragment()).switchFragment(R.id.fl_message_content, GroupInfoFragment.class, intent);
                    }else if (fromTag == 2){
                        ((MessageFragment)getParentFragment()).switchFragment(R.id.fl_message_content, GroupMembersFragment.class, intent);
                    }
                }else if (getParentFragment() instanceof ContactsFragment){
                    if (isFromSpecialAttention){
                        ((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, SpecialAttentionFragment.class, intent);
                    }else if (fromTag == 1){
                        ((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, GroupInfoFragment.class, intent);
                    }else if (fromTag == 2){
                        ((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, GroupMembersFragment.class, intent);
                    }else if (fromTag == 0){
                        ((ContactsFragment)getParentFragment()).switchFragment(R.id.fl_contacts_content, CreateGroupFragment.class, intent);
                    }
                }
            }else {
                // On a phone, the result is set with RESULT_OK before goBack leaves the screen.
                getBaseActivity().setResult(Activity.RESULT_OK, intent);
                getBaseActivity().goBack();
            }
            isFromSpecialAttention = false;
            isFromChattingListDialog = false;
            fromTag = -1;
        }
    }

    @Override
    public void onFriendToggled(Friend friend) {
        // The adapter flips the id in its own selection and then redraws the rows to show the new
        // check state.
        friendsAdapter.toggleSelected(friend.getUserId());
        friendsAdapter.notifyDataSetChanged();
    }
}

/*
 * Shows the user's contact list below a header of shortcuts to the organization, group and
 * special-attention screens, and lets the user search users, open a chat or remove a contact.
 * initContentView wires up the views and calls initData, which builds the DAOs and, after a short
 * delay, the adapter, then starts a pull-to-refresh. onRefreshBegin leads to loadUserInfos, which
 * asks ApiClient for the friends' user records and hands the reply to messageHandler, which
 * refills userList from FriendDao. userList is shared by the handler, the adapter, the click
 * handlers and onConnectionStateChanged, and a contact's list position is its userList index plus
 * one for the header. On tablets, targets open as fragments in fl_contacts_content; on phones, as
 * new activities.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.action.MyGroupsAct;
import cn.com.galnevan.EnterpriseHall.action.OrgAct;
import cn.com.galnevan.EnterpriseHall.action.OrgUserAct;
import cn.com.galnevan.EnterpriseHall.action.SpecialAttentionAct;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.service.MemberCallback;
import cn.com.galnevan.EnterpriseHall.service.UserInfoCallback;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.constant.AvatarImage;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.info.Friend;
import cn.com.galnevan.EnterpriseHall.view.dialog.UserPickerDialog;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.PullRefreshHelper;
import cn.com.galnevan.EnterpriseHall.view.SwipeMenuBuilder;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuCreator;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuItem;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuListView;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import in.srain.cube.util.CLog;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for header and search clicks, row taps and long presses, swipe menu taps,
 * pull-to-refresh, the search dialog's pick and the host Home's refresh callbacks.
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Home.RefreshListener, UserPickerDialog.OnUserSelectListener, SwipeMenuListView.OnMenuItemClickListener, PtrHandler {

    /**
     * Null until the runnable posted by initData runs; messageHandler, onContactsChanged and
     * onConnectionStateChanged return early while it is null.
     */
    private ContactsAdapter adapter;
    private PtrFrameLayout ptrFrame;
    private SwipeMenuListView contactListView;

    private RelativeLayout searchLayout;
    private RelativeLayout organizationLayout;
    private RelativeLayout myGroupsLayout;
    private RelativeLayout specialAttentionLayout;

    /**
     * The last dialog opened from the search bar; onClick and openUserDetail check isShowing on
     * it, to avoid opening a second one or to close it before navigating.
     */
    private UserPickerDialog<UserInfo> searchDialog;

    /**
     * Local friend store: supplies the ids sent to the server, the friends that are shown and
     * their presence status, and receives the names fetched by loadUserInfo.
     */
    private FriendDao contactManager;
    /**
     * Local user records that rows read names and avatar ids from; a friend with no record here is
     * hidden until it is bound again.
     */
    private UserDao userDao;
    /**
     * Backing list of the adapter; created in initData, emptied and refilled by messageHandler and
     * reordered by onConnectionStateChanged.
     */
    private List<Friend> userList;
    /**
     * Intent kept from onArgsReceived and passed to ChattingFragment when a chat is opened at
     * start.
     */
    private Intent pendingIntent;

    /**
     * Read from the intent's isInitToChatting extra; cleared by whichever of the tablet runnable
     * in initContentView or onHiddenChanged acts on it first, so the pending chat opens once.
     */
    private boolean initToChatting;
    /**
     * Added as a list header, so the contact at userList index i sits at list position i + 1.
     */
    private View headerView;

    /**
     * Receives the reply to loadUserInfos through MemberCallback, on the looper of the thread that
     * creates the fragment; each accepted message empties userList and then refills it according
     * to what.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg_user) {
            // A reply arriving after the fragment is detached, or before the adapter exists, is
            // dropped and userList keeps its rows.
            if (getHostActivity() == null || adapter == null) {
                return;
            }
            // 常用列表
            final List<Friend> friends = contactManager.getFriends();
            // Emptied for each accepted message; what -1 refills at once, what 1 refills in a
            // posted runnable, so the list is briefly empty in between.
            userList.clear();
            adapter.notifyDataSetChanged();

            switch (msg_user.what) {
                // what -1 shows every local friend, unfiltered, and ends the pull-to-refresh
                // animation.
                case -1:
                    if (friends.size() > 0) {
                        userList.addAll(friends);
                    }
                    adapter.notifyDataSetChanged();
                    ptrFrame.refreshComplete();
                    break;
                // what 1: obj holds the UserInfo list for the requested ids. Only friends whose
                // account part equals a returned id are kept, so friend "1001@host" matches returned
                // "1001". A friend matching several returned ids is added once per match. A null
                // or empty result falls back to every local friend.
                case 1: {
                    // read now: the message is recycled once handleMessage returns
                    final Object result = msg_user.obj;
                    // Handler.post queues the filtering as a later message on this handler's
                    // looper instead of running it inline.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            List<UserInfo> mUserInfos = (List<UserInfo>) result;
                            if (mUserInfos != null && mUserInfos.size() > 0) {
                                CLog.d("BaseFragment","mUserInfos.size() = " + mUserInfos.size());
                                List<Friend> commonUserInfos = new ArrayList<>();
                                for (int i = 0; i < mUserInfos.size(); i++) {
                                    UserInfo mUserInfo = mUserInfos.get(i);

                                    for (int j = 0; j < friends.size(); j++) {
                                        Friend commonContacts = friends.get(j);
                                        // Compares only the part before the first @; a friend id
                                        // without @ is compared whole.
                                        if (commonContacts.getUserId().split("@")[0].equals(mUserInfo.getUserId())) {
                                            commonUserInfos.add(commonContacts);
                                        }
                                    }
                                }

                                // When no friend matches any returned id, the list stays empty.
                                if (commonUserInfos.size() > 0) {
                                    userList.addAll(commonUserInfos);
                                }

                            } else {
                                if (friends.size() > 0) {
                                    userList.addAll(friends);
                                }
                            }
                            // Ends the refresh started by onRefreshBegin whether or not any friend
                            // matched.
                            ptrFrame.refreshComplete();
                            CLog.d("BaseFragment", "commonUserInfos.size() = " + userList.size());
                            adapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
        }
    };

    /**
     * Called by the search dialog when a user is picked; opens that user's detail page.
     */
    @Override
    public void onUserSelected(Object info) {
        UserInfo userInfo = (UserInfo) info;
        openUserDetail(userInfo);
    }

    /**
     * Only an Intent argument is kept; anything else, null included, clears initToChatting and
     * leaves pendingIntent as it was.
     */
    @Override
    public void onArgsReceived(Object arguments) {
        super.onArgsReceived(arguments);
        if (arguments == null || !(arguments instanceof Intent)) {
            initToChatting = false;
        } else {
            pendingIntent = (Intent) arguments;
            initToChatting = pendingIntent.getBooleanExtra("isInitToChatting", false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contacts;
    }

    /**
     * Binds the search bar, header shortcuts and list, sets up pull-to-refresh and the swipe
     * delete menu, registers with Home for refresh callbacks, and lastly calls initData.
     */
    @Override
    public void initContentView(View contentView) {
        searchLayout = (RelativeLayout) contentView.findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.tv_search_title)).setText(R.string.search_contacts);

        ptrFrame = (PtrFrameLayout) contentView.findViewById(R.id.fragment_ptr_home_ptr_frame);
        contactListView = ((SwipeMenuListView) contentView.findViewById(R.id.swipeMenuListView));

        // Inflated with no parent and then attached to the list as its header below.
        headerView = View.inflate(getHostActivity(), R.layout.contacts_header, null);

        organizationLayout = (RelativeLayout) headerView.findViewById(R.id.rl_organization);
        myGroupsLayout = (RelativeLayout) headerView.findViewById(R.id.rl_my_groups);
        specialAttentionLayout = (RelativeLayout) headerView.findViewById(R.id.rl_special_attention);
        organizationLayout.setOnClickListener(this);
        myGroupsLayout.setOnClickListener(this);
        specialAttentionLayout.setOnClickListener(this);

        // The header is added here, before setAdapter runs in initData's delayed runnable, the
        // order older ListView versions require.
        contactListView.addHeaderView(headerView);

        PullRefreshHelper pullRefreshHelper = new PullRefreshHelper(getHostActivity(), ptrFrame, 2);
        pullRefreshHelper.setup();
        ptrFrame.setPtrHandler(this);
        // Keeps horizontal drags, which open the swipe menu, from also starting a pull-to-refresh.
        ptrFrame.disableWhenHorizontalMove(true);

        contactListView.setDrawingCacheEnabled(false);
        contactListView.setScrollingCacheEnabled(false);

        // create a menu
        SwipeMenuCreator swipeMenuCreator = SwipeMenuBuilder.from(getHostActivity()).create(R.string.delete);
        // Rows get a swipe menu built with the delete label; a tap on it goes to onMenuItemClick.
        contactListView.setMenuCreator(swipeMenuCreator);

        contactListView.setOnItemClickListener(this);
        contactListView.setOnItemLongClickListener(this);
        contactListView.setOnMenuItemClickListener(this);

        ((Home) getBaseActivity()).setRefreshListener(this);

        // On tablets the content pane is filled once the view is laid out: with a chat when the
        // fragment was opened to start one, otherwise with a blank page.
        if (getBaseActivity().application.isTablet) {
            // 平板：在右侧内容区显示聊天页或空白页
            ptrFrame.post(new Runnable() {
                @Override
                public void run() {
                    if (initToChatting) {
                        showFragment(R.id.fl_contacts_content, ChattingFragment.class, pendingIntent);
                    } else {
                        showFragment(R.id.fl_contacts_content, EmptyFragment.class, null);
                    }
                    // Reset so onHiddenChanged does not open the same chat again.
                    initToChatting = false;
                }
            });
        }
        initData();
    }

    /**
     * When the fragment becomes visible with a chat still pending, the chat opens in the content
     * pane 150 ms later; the flag is cleared first, so later visibility changes do not reopen it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        CLog.d("BaseFragment", "ContactsFragment onHiddenChanged...  hidden = " + hidden);
        if (!hidden) {
            if (initToChatting) {
                initToChatting = false;
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(R.id.fl_contacts_content, ChattingFragment.class, pendingIntent);
                    }
                }, 150);
            }
        }
    }

    /**
     * Creates the DAOs and an empty userList at once; the adapter is created 100 ms later, and its
     * autoRefresh calls onRefreshBegin, which leads to the first load.
     */
    private void initData() {
        userDao = new UserDao(getHostActivity());
        contactManager = new FriendDao(getHostActivity());
        userList = new ArrayList<Friend>();

        // 延时填充
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter = new ContactsAdapter();
                contactListView.setAdapter(adapter);
                ptrFrame.autoRefresh(true);
            }
        }, 100);
    }

    /**
     * Header shortcuts open in the content pane on tablets and as a sliding activity on phones;
     * the search bar opens a user-picker dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_organization:
                if (getBaseActivity().application.isTablet) {
                    showFragment(R.id.fl_contacts_content, OrgFragment.class, null);
                } else {
                    IntentHelper.startActivity(getHostActivity(), OrgAct.class);
                    getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.rl_my_groups:
                if (getBaseActivity().application.isTablet) {
                    showFragment(R.id.fl_contacts_content, MyGroupsFragment.class, null);
                } else {
                    IntentHelper.startActivity(getHostActivity(), MyGroupsAct.class);
                    getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.rl_special_attention:
                if (getBaseActivity().application.isTablet) {
                    showFragment(R.id.fl_contacts_content, SpecialAttentionFragment.class, null);
                } else {
                    IntentHelper.startActivity(getHostActivity(), SpecialAttentionAct.class);
                    getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
                break;
            case R.id.rl_search:
                // A tap while the dialog is still showing is ignored instead of stacking another
                // dialog.
                if (searchDialog != null && searchDialog.isShowing()) {
                    return;
                }
                // A new dialog is built on each open, set to search users, and reports the pick to
                // onUserSelected.
                searchDialog = new UserPickerDialog<>(getHostActivity(), R.style.custom_dialog);
                searchDialog.setShowSearch(true);
                searchDialog.setSearchType(UserPickerDialog.SearchType.USERS);
                searchDialog.setHint(R.string.input_userName);
                searchDialog.setOnUserSelectListener(this);
                searchDialog.getWindow().setWindowAnimations(R.style.dialog_anim_style_2);
                searchDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Row view cache stored as the row's tag; nameView's own tag records which friend the row
     * currently shows.
     */
    class ViewHolder {
        private Button avatarView;
        private TextView statusView;
        private View dividerView;
        private TextView nameView;
    }

    /**
     * Maps userList onto rows; the positions it receives exclude the header, which ListView places
     * itself.
     */
    private class ContactsAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getUser(position);
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        public Friend getUser(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever userList is refilled or reordered.
            return position;
        }

        /**
         * Binds one friend, taking name, avatar and status from the UserDao record stored under
         * the friend's id.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ViewHolder();
                view = getBaseActivity().getLayoutInflater().inflate(R.layout.common_contacts_item, null);
                viewHolder.nameView = (TextView) view.findViewById(R.id.tv_username);
                viewHolder.statusView = (TextView) view.findViewById(R.id.tv_status);
                viewHolder.avatarView = (Button) view.findViewById(R.id.iv_user_icon);
                viewHolder.dividerView = view.findViewById(R.id.view_horizontal_line);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            if (EHApplication.getInstance().isTablet) {
                view.setBackgroundResource(R.drawable.transparent_list_item_bg);
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                view.setBackgroundResource(R.drawable.list_item_bg);
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }

            // Emptied first so a recycled row never keeps the previous friend's name while this
            // one is unresolved.
            viewHolder.nameView.setText("");
            final Friend friend = getUser(position);
            // The id tag lets loadUserInfo's callback tell whether the row has since been recycled
            // for another friend.
            viewHolder.nameView.setTag(friend.getUserId());
            // Made visible again because a recycled row may have been hidden by the branch below.
            view.setVisibility(View.VISIBLE);

            // 根据用户ID从数据库中获取用户对象信息
            UserInfo userInfo = userDao.findUser(friend.getUserId());
            // With a local record the row is filled at once; without one it is hidden and a
            // single-user request is sent, so each bind of an unknown friend sends one request.
            if (userInfo != null) {
                setAvatar(viewHolder, friend, userInfo.getAvatarId());
                viewHolder.nameView.setText(userInfo.getName() + "");
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setText(getStatusText(friend.getUserId()));
            } else {
                view.setVisibility(View.GONE);
                viewHolder.avatarView.setBackgroundResource(R.mipmap.default_image);
                loadUserInfo(friend, viewHolder);
            }


            return view;
        }

    }

    /**
     * Passes every result on to the ChattingFragment found by findFragment, when there is one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CLog.d("BaseFragment", "ContactsFragment onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + intent);
        ChattingFragment chattingFragment = (ChattingFragment) findFragment(ChattingFragment.class);
        if (chattingFragment != null) {
            chattingFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Allows a pull only when the list content can be pulled down, that is, when it is scrolled to
     * its top.
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * Waits 300 ms before loading; refreshComplete is called later by loadUserInfos or
     * messageHandler, not here.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        ptrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {

                loadUserInfos(); // 刷新常用联系人

            }
        }, 300);

    }

    // 加载常用联系人数据
    private void loadUserInfos() {
        // Sends all account ids in one comma-separated request; friends 1001@host and 1002@host
        // give 1001,1002, the substring cutting the trailing comma.
        List<String> idList = contactManager.getFriendIds();

        // With no friends there is nothing to request, so the refresh ends here and userList keeps
        // its current rows.
        if (idList == null || idList.size() <= 0) {
            ptrFrame.refreshComplete();
            return;
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < idList.size(); i++) {
            stringBuffer.append(idList.get(i).split("@")[0]);
            stringBuffer.append(",");
        }

        // MemberCallback delivers the reply to messageHandler, which refills userList and ends the
        // refresh.
        ApiClient.getInstance().requestUserInfos(stringBuffer.substring(0, stringBuffer.length() - 1), new MemberCallback(messageHandler));
    }

    /**
     * On tablets any open search dialog is closed before the user's detail replaces the content
     * pane; on phones the detail opens as an activity with UserId in a bundle.
     */
    public void openUserDetail(UserInfo userInfo) {
        if (getBaseActivity().application.isTablet) {
            if (searchDialog != null && searchDialog.isShowing()) {
                searchDialog.dismiss();
                searchDialog = null;
            }
            Intent intent = new Intent();
            intent.putExtra("UserId", userInfo.getUserId());
            showFragment(R.id.fl_contacts_content, OrgUserFragment.class, intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("UserId", userInfo.getUserId());
            IntentHelper.startActivityWithBundle(getHostActivity(), OrgUserAct.class, bundle);
            getBaseActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Called by Home when contacts change; reloads through loadUserInfos directly, without the 300
     * ms wait of onRefreshBegin.
     */
    @Override
    public void onContactsChanged() {
        if (getBaseActivity() == null || adapter == null) {
            return;
        }

        CLog.d("BaseFragment", "\u66f4\u65b0\u5e38\u7528\u8054\u7cfb\u4eba\u6570\u636e...");
        // 同步常用联系人列表
        loadUserInfos();
    }

    /**
     * Called by Home on connection changes: copies each shown friend's status from FriendDao and
     * reorders userList with online friends first.
     */
    @Override
    public void onConnectionStateChanged() {
        if (getBaseActivity() == null || adapter == null) {
            return;
        }
        CLog.d("BaseFragment", "\u66f4\u65b0\u8054\u7cfb\u4eba\u5728\u7ebf\u72b6\u6001...");
        final List<Friend> localContacts = contactManager.getFriends();
        // 更新用户在线状态
        if (localContacts.size() > 0 && userList.size() > 0) {
            // 排序：在线的放在列表上，离线的放在列表下
            List<Friend> offlineUserList = new ArrayList<Friend>();
            // Online friends are inserted at index 0, so their order reverses; others are appended
            // in order. For A offline, B online, C online the result is C, B, A. A shown friend
            // with no matching local contact is dropped, and one matched twice appears twice.
            for (int i = 0; i < userList.size(); i++) {
                Friend selfUser = userList.get(i);

                for (Friend localContact : localContacts) {
                    if (localContact.getUserId().equals(selfUser.getUserId())) {
                        selfUser.setStatus(localContact.getStatus());

                        if (localContact.getStatus() == ChatMessage.PresenceStatus.ONLINE.ordinal()) {
                            offlineUserList.add(0, selfUser);
                        } else {
                            offlineUserList.add(offlineUserList.size(), selfUser);
                        }
                    }
                }
            }

            userList.clear();
            userList.addAll(offlineUserList);
        }

        // Notifies even when nothing was reordered, so rows re-read their online state through
        // isUserOnline.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // header 不对应联系人
        if (position < 1) {
            return;
        }
        final Friend friend = userList.get(position - 1/*减去header在list中占有的一个位置*/);
        // The chat session is keyed by the friend's jid, and the name fallback below looks the
        // user up by that same jid.
        String userId = friend.getJid();
        String userName = friend.getName();
        // An empty name or one ending in @pxh is replaced by the stored user's name, or by the jid
        // when no record exists.
        if (TextUtils.isEmpty(userName) || userName.endsWith("@pxh")) {
            final UserInfo userInfo = userDao.findUser(userId);
            userName = (userInfo != null) ? userInfo.getName() : userId;
        }
        if (getBaseActivity().application.isTablet) {
            Intent intent = new Intent();
            intent.putExtra("sessionId", userId);
            intent.putExtra("username", userName);
            showFragment(R.id.fl_contacts_content, ChattingFragment.class, intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("sessionId", userId);
            bundle.putString("username", userName);
            Intent intent = new Intent(getHostActivity(), ChattingAct.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing ChattingAct in the task and finishes
            // the activities above it instead of stacking another chat screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(bundle);
            getHostActivity().startActivity(intent);
            getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Deletes the swiped friend through Home's xmppService only when the service exists and is
     * authenticated; otherwise the swipe has no effect.
     */
    @Override
    public boolean onMenuItemClick(SwipeMenuView swipeMenuView, int position, SwipeMenuItem swipeMenuItem, int index) {
        // 删除好友
        if (((Home) getBaseActivity()).xmppService != null && ((Home) getBaseActivity()).xmppService.isAuthenticated()) {
            ((Home) getBaseActivity()).xmppService.deleteFriend(userList.get(position).getUserId());
        }
        return false;
    }

    /**
     * Returns true so the long press is consumed and onItemClick does not also fire; the removal
     * waits for the confirm dialog.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // header 不对应联系人
        if (position < 1) {
            return false;
        }
        getBaseActivity().dialogManager.showConfirm(getHostActivity(), getString(R.string.confirm_remove_user_alert), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // 删除好友
                if (((Home) getBaseActivity()).xmppService != null && ((Home) getBaseActivity()).xmppService.isAuthenticated()) {
                    ((Home) getBaseActivity()).xmppService.deleteFriend(userList.get(position - 1/*减去header在list中占有的一个位置*/).getUserId());
                }

            }
        });
        return true;
    }


    /**
     * Maps avatarId to a drawable through AvatarImage, falling back to the default image for an
     * unknown or null id, and draws it with 5 dp rounded corners at the alpha getAvatarAlpha
     * gives.
     */
    private void setAvatar(final ViewHolder viewHolder, final Friend contact, String avatarId) {
        int drawableId = R.mipmap.default_image;
        for (AvatarImage avatarImage : AvatarImage.values()) {
            if (avatarImage.getValue().equals(avatarId)) {
                drawableId = avatarImage.getKey();
                break;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        RoundedBitmapDisplayer.RoundedDrawable roundedDrawable = new RoundedBitmapDisplayer.RoundedDrawable(bitmap, DensityUtils.dp2px(getHostActivity(), 5.0F), 0);
        roundedDrawable.setAlpha(getAvatarAlpha(contact.getUserId()));
        viewHolder.avatarView.setBackgroundDrawable(roundedDrawable);
    }

    /**
     * Returns the second label only when Home's xmppService exists and isUserOnline is true; with
     * no service or an offline user the first label is returned.
     */
    private String getStatusText(String userId) {
        String statusText = "[\u79bb\u7ebf]";
        if (((Home) getBaseActivity()).xmppService == null) {
            statusText = "[\u79bb\u7ebf]";
        } else {
            if (isUserOnline(userId)) {
                statusText = "[\u5728\u7ebf]";
            } else {
                statusText = "[\u79bb\u7ebf]";
            }
        }
        return statusText;
    }

    /**
     * Alpha 255, fully opaque, for an online user and 127, about half, otherwise; a missing
     * xmppService counts as offline.
     */
    private int getAvatarAlpha(String userName) {
        int alpha = 127;
        if (((Home) getBaseActivity()).xmppService == null) {
            alpha = 127;
        } else {
            if (isUserOnline(userName)) {
                alpha = 255;
            } else {
                alpha = 127;
            }
        }
        return alpha;
    }

    /**
     * Dereferences xmppService directly, so callers check it for null first.
     */
    private boolean isUserOnline(String userId) {
        return ((Home) getBaseActivity()).xmppService.isOnline(userId);
    }

    /**
     * Fetches one user by account id for a row with no local record; the callback is built with 1
     * and -1, the two what values this handler tells apart.
     */
    private void loadUserInfo(final Friend friend, final ViewHolder holder) {
        final String accountId = friend.getUserId().split("@")[0];
        ApiClient.getInstance().requestUserInfo(accountId, new UserInfoCallback(new Handler() {
            @Override
            public void handleMessage(Message msg_user) {
                if (getHostActivity() == null) {
                    return;
                }
                String friendUserId = friend.getUserId();

                switch (msg_user.what) {
                    // what -1 only logs; the row stays hidden until it is bound again.
                    case -1: {
                        CLog.d("BaseFragment", "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25--------\u300b " + friendUserId);
                        break;
                    }
                    case 1: {
                        UserInfo userInfo = (UserInfo) msg_user.obj;
                        String userName = userInfo.getName();
                        // 更新数据表中的用户姓名
                        contactManager.updateName(friend.getUserId(), userName);
                        // the row may since show another friend
                        if (!friendUserId.equals(holder.nameView.getTag())) {
                            break;
                        }

                        // The avatar is read from UserDao by account id rather than taken from the
                        // reply.
                        String userAvatar = userDao.findAvatarId(accountId);
                        setAvatar(holder, friend, userAvatar);

                        // Only name, avatar and status are filled here; the row keeps the
                        // visibility getView gave it.
                        holder.nameView.setText(userName);
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setText(getStatusText(friend.getUserId()));
                        break;
                    }
                }
            }
        }, 1, -1));
    }
}

/*
 * Shows the stored notice messages, marks them read, and opens the matching group or one-to-one
 * chat when a row is tapped. initContentView runs initData first, which creates the DAOs, reads
 * the account and registers the broadcast receiver, and only then builds the adapter on the shared
 * noticeList. onResume and onArgsReceived reload the list, mark every notice read and broadcast
 * ACTION_IM_NOTICE_ISREAD. The receiver reloads when a notice arrives, but marks it read only
 * while isVisibleToUser is true. On a pad, chats and the empty state replace the parent fragment's
 * content pane; on a phone, ChattingAct is started as a separate activity.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.adapter.NoticeAdapter;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.UserInfoCallback;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.dialog.ConfirmDialog;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.group.MessageDao2;
import cn.com.galnevan.EnterpriseHall.xmpp.info.ChatMessage2;

import in.srain.cube.util.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知管理界面, 聊天界面入口
 */
public class IMNoticeFragment extends BaseFragment implements NoticeAdapter.OnItemClickListener, NoticeAdapter.OnNameLoadListener, CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener {
    private CommonTopBar topBar;

    /**
     * Used only to check that a group still exists before its chat is opened.
     */
    private GroupDao sessionManager;
    /**
     * Supplies the notice rows and also does the bulk mark-read and delete-all operations.
     */
    private MessageDao2 noticeManager;

    private NoticeAdapter noticeAdapter;
    private ListView noticeListView;
    /**
     * The adapter holds this same instance, so it is refilled in place rather than replaced.
     */
    private List<ChatMessage2> noticeList;
    /**
     * The signed-in account, used in onItemClick to tell which side of a one-to-one message is the
     * other party.
     */
    private String account;
    /**
     * Set true by onArgsReceived, and false by onLeave or by a status broadcast with a non-zero
     * index; it decides whether an incoming notice is marked read at once.
     */
    private boolean isVisibleToUser;
    private FriendDao friendManager;
    private UserDao userDao;

    public IMNoticeFragment() {
    }

    @Override
    public void onArgsReceived(Object obj) {
        super.onArgsReceived(obj);
        isVisibleToUser = true;
        // The adapter exists only after initContentView, so arguments that arrive before the view
        // is built only set the flag.
        if(noticeAdapter != null){
            getBaseActivity().cancelNotification();
            refreshAndMarkRead();
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        isVisibleToUser = false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.im_notice_fragment;
    }

    /**
     * Must run before initAdapter, because the adapter is constructed on noticeList. The receiver
     * is registered on the activity and is unregistered in onDestroy.
     */
    private void initData() {
        noticeList = new ArrayList<>();


        noticeManager = new MessageDao2(getHostActivity());
        sessionManager = new GroupDao(getHostActivity());
        friendManager = new FriendDao(getHostActivity());
        userDao = new UserDao(getHostActivity());

        account = PreferenceUtils.getString(getHostActivity(), "account");

        // receive broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_STATUS_CHANGED");
        filter.addAction("ACTION_IM_NOTICE_RECEIVED");
        filter.addAction("ACTION_MESSAGE_DETELE");
        getBaseActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void initContentView(View rootView) {
        initData();
        topBar = (CommonTopBar) rootView.findViewById(R.id.backTopBar);
        if (!getBaseActivity().application.isPad) {
            topBar.setLeftImage(R.mipmap.back);
            topBar.setOnLeftClickListener(this);
        }

        topBar.setTitle(R.string.message_management);
        topBar.setRightTextId(R.string.clear_im_notice);
        topBar.setOnRightClickListener(this);
        noticeListView = (ListView) rootView.findViewById(R.id.group_notice_lv);

        View emptyView = rootView.findViewById(R.id.empty_im_notice);
        TextView emptyTextView = (TextView) rootView.findViewById(R.id.tv_empty_title);
        emptyTextView.setText(R.string.empty_im_notice);
        // The ListView shows this view whenever the adapter reports zero rows, for example right
        // after a clear-all.
        noticeListView.setEmptyView(emptyView);
        noticeListView.setDrawingCacheEnabled(false);
        noticeListView.setScrollingCacheEnabled(false);
        // Taps are delivered through NoticeAdapter's own OnItemClickListener, set in initAdapter,
        // rather than through the ListView.
        noticeListView.setOnItemClickListener(null);
        initAdapter();
    }

    private void initAdapter() {
        noticeAdapter = new NoticeAdapter(getHostActivity(), noticeList);
        noticeAdapter.setOnNameLoadListener(this);
        noticeAdapter.setOnItemClickListener(this);
        noticeListView.setAdapter(noticeAdapter);
    }

    /**
     * Clears and refills the shared list, then notifies the adapter; an empty query leaves the
     * list empty, so the empty view appears. queryAll must not return null, because size() is
     * called on its result.
     */
    public void reloadNotices() {
        noticeList.clear();
        List<ChatMessage2> list = noticeManager.queryAll();
        if (list.size() > 0) {
            noticeList.addAll(list);
        }
        noticeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAndMarkRead();
        getBaseActivity().cancelNotification();
    }

    /**
     * Rows are loaded before markAllRead, so the list holds the records as they stood in storage
     * before the update. Other components then learn of the change through the
     * ACTION_IM_NOTICE_ISREAD broadcast.
     */
    public void refreshAndMarkRead() {
        reloadNotices();
        noticeManager.markAllRead();
        getBaseActivity().sendBroadcast(new Intent("ACTION_IM_NOTICE_ISREAD"));
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, while the activity reference is still in use by this
        // fragment.
        getBaseActivity().cancelNotification();
        if (receiver != null) {
            getBaseActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onLeftClick() {
        // On a pad no back arrow or left listener is set in initContentView, so this branch only
        // acts on a phone.
        if (!getBaseActivity().application.isPad) {
            getBaseActivity().handleBackPress();
        }
    }

    @Override
    public void onRightClick() {
        getBaseActivity().dialogManager.showConfirm(getHostActivity(), "确定要清空所有消息吗？", new ConfirmDialog.ConfirmListener() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // Delete, then reload, so the list shows the now-empty store; the read broadcast
                // follows so unread counts elsewhere drop to zero.
                noticeManager.deleteAll();
                reloadNotices();
                getBaseActivity().sendBroadcast(new Intent("ACTION_IM_NOTICE_ISREAD"));
                // On a pad the detail pane may still show a chat, so it is swapped for
                // EmptyFragment; this assumes the parent fragment is a BaseFragment.
                if (getBaseActivity().application.isPad) {
                    ((BaseFragment) getParentFragment()).replaceFragment(R.id.fl_message_content, EmptyFragment.class, null);
                }
            }
        });
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CLog.d("BaseFragment", "IMNoticeFragment receive action = " + intent.getAction());
            // getAction is non-null here because the filter only admits the three named actions.
            if (intent.getAction().equals("ACTION_IM_NOTICE_RECEIVED")) {
                reloadNotices();
                // 如果管理消息是在前台显示 则发送广播通知UI更新为已读
                if (isVisibleToUser) {
                    CLog.d("BaseFragment", "消息管理界面在前台显示...");
                    noticeManager.markAllRead();

                    getBaseActivity().cancelNotification();

                    getBaseActivity().sendBroadcast(new Intent("ACTION_IM_NOTICE_ISREAD"));
                }
            } else if (intent.getAction().equals("ACTION_STATUS_CHANGED")) {
                // A missing extra counts as 0. Any other index clears the flag, so notices that
                // arrive later stay unread until the next refreshAndMarkRead.
                int currentIndex = intent.getIntExtra("currentIndex", 0);
                if (currentIndex != 0) {
                    isVisibleToUser = false;
                }
            } else if (intent.getAction().equals("ACTION_MESSAGE_DETELE")) {
                // Only the presence of each extra is tested, so an extra sent with the value false
                // still triggers the empty pane.
                boolean isClear = intent.hasExtra("isClear");
                boolean isSelfDelete = intent.hasExtra("isSelfDelete");
                if (isClear || isSelfDelete) {
                    // 消息被清空或删除时显示空界面
                    ((BaseFragment) getParentFragment()).replaceFragment(R.id.fl_message_content, EmptyFragment.class, null);
                }
            }
        }
    };

    @Override
    public void onNameLoad(String userId, NoticeAdapter.ViewHolder holder) {
        // The lookup is asynchronous, and its result is posted to a per-row handler. The value 110
        // matches the success case that ContactInfoHandler handles.
        ApiClient.getInstance().queryUserInfo(userId, new UserInfoCallback(new ContactInfoHandler(holder, userId), 110, -5));
    }

    /**
     * Remembers which row and which user a name lookup was for, so that a late reply can be
     * checked against what the row currently shows.
     */
    private class ContactInfoHandler extends android.os.Handler {
        private NoticeAdapter.ViewHolder holder;
        private String userId;

        public ContactInfoHandler(NoticeAdapter.ViewHolder holder, String userId) {
            this.holder = holder;
            this.userId = userId;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 110: // 查询联系人信息成功
                    // For example, a name text of "zhangsan@host" splits to "zhangsan" and matches
                    // userId "zhangsan". A null contact or a mismatch leaves the row unchanged.
                    UserInfo contact = (UserInfo) msg.obj;
                    // Until the result the row shows the sender's jid; a row that now shows
                    // another notice is left alone.
                    if (contact != null && userId.equals(holder.nameView.getText().toString().split("@")[0])) {
                        holder.nameView.setText(contact.getName());
                        holder.companyView.setText(getString(R.string.company_info, contact.getOuName()));
                    }
                    break;
            }
        }
    }


    @Override
    public void onItemClick(ChatMessage2 message) {
        // A notice with a non-empty groupId is treated as a group notice; anything else is treated
        // as a one-to-one message.
        if (message != null) {
            CLog.d("BaseFragment", "IMNoticeFragment onItemClick...    " + message.toString());
            // 群组的通知消息
            if (!TextUtils.isEmpty(message.getGroupId())) {
                // A tap on a notice for a group that no longer exists locally does nothing.
                if (sessionManager.isGroupExist(message.getGroupId())) {
                    // 如果是群聊通知，跳转到群聊界面
                    if (getBaseActivity().application.isPad) {
                        // Pad: the chat replaces the parent's content pane, and the parent is
                        // assumed to be a MessageFragment.
                        Intent intent = new Intent();
                        intent.putExtra("sessionId", message.getGroupId());
                        intent.putExtra("username", message.getGroupName());
                        ((MessageFragment) getParentFragment()).replaceFragment(R.id.fl_message_content, ChattingFragment.class, intent);
                    } else {
                        Intent intent = new Intent(getHostActivity(), ChattingAct.class);
                        // CLEAR_TOP reuses an existing ChattingAct in the task instead of stacking
                        // another one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString("sessionId", message.getGroupId());
                        bundle.putString("username", message.getGroupName());
                        intent.putExtras(bundle);
                        getHostActivity().startActivity(intent);
                        getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            } else {
                // 联系人的通知聊天消息
                String contactAccount = "";
                // For example, if from equals account, the message was sent by this user, so the
                // contact is the to address; otherwise the sender is the contact.
                if (message.getFrom().equals(account)) {
                    contactAccount = message.getTo();
                } else {
                    contactAccount = message.getFrom();
                }
                // Only friends get a chat; a tap on a message with a non-friend does nothing.
                if (friendManager.isFriend(contactAccount)) {
                    // 如果是好友之间的聊天，跳转到单聊界面
                    UserInfo contact = userDao.queryByAccount(contactAccount);
                    if (getBaseActivity().application.isPad) {
                        Intent intent = new Intent();
                        intent.putExtra("sessionId", contactAccount);
                        // Falls back to the raw account when there is no local user record.
                        intent.putExtra("username", contact != null ? contact.getName() : contactAccount);
                        ((MessageFragment) getParentFragment()).replaceFragment(R.id.fl_message_content, ChattingFragment.class, intent);
                    } else {
                        Intent intent = new Intent(getHostActivity(), ChattingAct.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Bundle bundle = new Bundle();
                        bundle.putString("sessionId", contactAccount);
                        bundle.putString("username", contact != null ? contact.getName() : contactAccount);
                        intent.putExtras(bundle);
                        getHostActivity().startActivity(intent);
                        getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            }
        }
    }

}

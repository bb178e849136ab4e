/*
 * Runs one chat screen, single or group: it loads a window of stored messages into a
 * ChattingAdapter, keeps that window current from broadcasts, and sends text, picture, voice,
 * video and file messages through the bound XXService. onEnterChat and onLeaveChat pair up binding
 * the service and registering chatReceiver, while statusReceiver stays registered from
 * initContentView until onDestroy. displayCount is the shared window size: initAdapter sets it to
 * 20, a pull-down adds up to 20 and each new incoming packet adds one, and every reload re-queries
 * from row 0 to displayCount. Media is picked through activities on phones and sibling fragments
 * on tablets, with request codes 3 to 8 routing results back to the send methods.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.FileExplorerAct;
import cn.com.galnevan.EnterpriseHall.action.GroupInfoAct;
import cn.com.galnevan.EnterpriseHall.action.ImagePreviewAct;
import cn.com.galnevan.EnterpriseHall.action.OrgUserAct;
import cn.com.galnevan.EnterpriseHall.action.SelectFriendsAct;
import cn.com.galnevan.EnterpriseHall.action.VideoRecordAct;
import cn.com.galnevan.EnterpriseHall.adapter.ChattingAdapter;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.mqtt.MqttConnector;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.util.AppEnvironment;
import cn.com.galnevan.EnterpriseHall.util.ClipboardUtils;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.util.ToastUtil;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.MessageDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.SessionDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatSession;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;
import cn.com.galnevan.EnterpriseHall.xmpp.service.ConnectionListener;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;
import cn.com.galnevan.EnterpriseHall.xmpp.util.EmojiManager;
import cn.com.galnevan.EnterpriseHall.xmpp.util.FileUtil;
import cn.com.galnevan.EnterpriseHall.xmpp.util.ImageUtil;
import cn.com.galnevan.EnterpriseHall.xmpp.util.TimeUtil;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.CCPChattingFooter2;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.OnListViewBottomListener;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.OnListViewTopListener;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.OnRefreshAdapterDataListener;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.PullDownView;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.common.SmileyPanel;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.dialog.ChattingAlertDialog;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.dialog.ChattingMenuDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattingFragment extends BaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, CommonTopBar.OnLeftClickListener, CommonTopBar.OnRightClickListener, ConnectionListener {

    /**
     * Receives the footer's record, text-send, input-focus and pause callbacks; onDestroy releases
     * it and sets the field to null.
     */
    private VoiceRecordListener footerListener = new VoiceRecordListener();
    /**
     * Receives camera, picture and file taps from the footer's extra panel; set to null in
     * onDestroy.
     */
    private FooterPanelListener panelListener = new FooterPanelListener();

    /**
     * True while chatReceiver is registered. registerChatReceiver and onLeaveChat both check it,
     * so repeated enter or leave calls never register twice or unregister a receiver that is not
     * registered.
     */
    private boolean receiverRegistered;
    /**
     * Posts the emoji load, the delayed speaker-mode refresh and the stop of the send tone.
     */
    private Handler mainHandler = new Handler();
    private View rootView;
    private ListView listView;
    private View headerView;
    /**
     * Length in whole seconds of the last voice recording, computed in finishRecording and reset
     * to 0 when the recording is discarded.
     */
    private int recordSeconds = 0;
    /**
     * Title for single chats and the long-press dialog title for incoming messages; set together
     * with sessionId from the incoming intent.
     */
    public String username;
    private String sessionId;
    public UserDao contactDao;
    private ImageView voiceModeIcon;
    /**
     * Runs the deletion after the confirm click, so the database and adapter work happens after
     * the dialog callback has returned.
     */
    private Handler deleteHandler = new Handler();
    public ChattingAdapter chatAdapter;
    public MessageDao messageDao;
    public CommonTopBar topBar;
    /**
     * Session table access: unread counter, last message time, and deleting the session.
     */
    private SessionDao unreadDao;
    /**
     * Looks up GroupInfo for the title and for the receivers of offline push notifications.
     */
    private GroupDao groupDaoHelper;
    private RelativeLayout voiceModeLayout;
    /**
     * Recomputed in every onScroll; true while the last list row is not fully reached. It gates
     * auto-scrolling, read marking and the new-message tip.
     */
    private boolean notAtBottom = false;
    private CCPChattingFooter2 chattingFooter;
    public MediaRecorder mediaRecorder;
    /**
     * Guards toneGenerator so playTone and the release in onDestroy do not interleave.
     */
    private Object toneLock = new Object();
    /**
     * Set on DEL key down when the character at the cursor is the mention separator, and consumed
     * on the following key up.
     */
    private boolean deleteEmojiPending = false;
    /**
     * Mirrors the "VOICE_SPEAKER" preference; getSpeakerIconRes re-reads it from preferences each
     * time.
     */
    private boolean speakerMode;
    private GroupInfo groupInfo;
    /**
     * Shared pending path: set by takePhoto before the camera starts, by a gallery pick, by a
     * video result, or by a resend broadcast, then read by the matching send step.
     */
    private String filePath;
    /**
     * Non-null only while a resend broadcast is being handled; each media send method copies it
     * into the new message's resend id.
     */
    private String resendPacketId;
    /**
     * Row count passed to loadMessages on every reload; computeLoadCount caps it at totalCount.
     */
    private int displayCount;
    /**
     * Stored message count for the session, refreshed at the start of each pull-down.
     */
    private int totalCount;
    /**
     * User ids a forwarded message still has to reach; sendHandler walks it with sendIndex and
     * clears it when done.
     */
    private String[] pendingUsers;
    private int sendIndex;
    private ToneGenerator toneGenerator;
    /**
     * Set after authentication and cleared when the user touches the list or reaches the bottom;
     * while set, an idle list that is not at its end is scrolled there.
     */
    boolean showNewMessages;
    /**
     * FriendDao used for the friend checks in checkOnlineStatus and the ACTION_REMOVE_USER
     * handling.
     */
    private FriendDao groupDao;
    /**
     * Tip shown over the list when a new message arrives while the user is scrolled up; touching
     * it jumps to the end and marks messages read.
     */
    private View newMessageMask;
    private Animation mAnimation;
    /**
     * Holds the last groupDao.isFriend result from checkOnlineStatus rather than presence;
     * ACTION_REMOVE_USER compares against it.
     */
    private boolean userOnline;
    /**
     * Message chosen for forwarding from the long-press menu; sendHandler sends it to each pending
     * user.
     */
    private ChatMessage currentMessage;
    private PullDownView pullDownView;

    /**
     * Puts the session id in the intent data before binding. onEnterChat calls this each time the
     * chat becomes active, and onLeaveChat unbinds only when xxService.boundSessions contains this
     * session.
     */
    @Override
    public void bindXmppService() {
        Intent intent = new Intent(getHostActivity(), XXService.class);
        intent.setData(Uri.parse(sessionId));
        getHostActivity().bindService(intent, serviceConnection, 1);
    }

    @Override
    public void onArgsReceived(Object arguments) {
        super.onArgsReceived(arguments);
        in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment onEnter...");
        // Arguments that are not an Intent only re-enter the chat, rebinding the service and the
        // receiver.
        if (arguments == null || !(arguments instanceof Intent)) {
            onEnterChat();
            return;
        }
        Intent intent = (Intent) arguments;
        // The first arrival finds both fields empty and adopts the intent's session; any later
        // arrival is handled as a session switch or a returned result.
        if (TextUtils.isEmpty(sessionId) && TextUtils.isEmpty(username)) {
            sessionId = intent.getStringExtra("sessionId");
            username = intent.getStringExtra("username");
            in.srain.cube.util.CLog.d("BaseFragment", "onEnter... sessionId = " + sessionId);
            in.srain.cube.util.CLog.d("BaseFragment", "onEnter... username = " + username);
            in.srain.cube.util.CLog.d("BaseFragment", "保存最上层的用户编号：" + username);
            PreferenceUtils.putString(EHApplication.getInstance(), "SessionId", sessionId);
        } else {
            onNewIntent(intent);
            // Forward targets returned on tablets. Sending needs a picked message, a non-empty
            // list and a bound service; the first send is delayed 500 ms and sendHandler paces the
            // rest.
            if (intent.hasExtra("Select_Conv_User")) {
                if (currentMessage != null) {
                    pendingUsers = intent.getStringArrayExtra("Select_Conv_User");
                    if (pendingUsers != null && pendingUsers.length > 0 && xxService != null) {
                        sendHandler.sendEmptyMessageDelayed(0, 500L);
                        ToastUtil.showResource(R.string.message_send_ok);
                    }
                }
            } else if (intent.hasExtra("requestCode")) {
                int requestCode = intent.getIntExtra("requestCode", 0);
                if (requestCode == 5) {
                    sendPicture(filePath);
                } else if (requestCode == 6) {
                    sendVideoFromIntent(intent);
                }
            }
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment onLeave...");
        onLeaveChat();
    }

    @Override
    public int getLayoutId() {
        return R.layout.chatting_fragment;
    }

    /**
     * Creates the DAOs, reads the speaker preference and registers statusReceiver for the
     * fragment's whole lifetime. It must run before updateTitle, which needs groupDaoHelper for
     * group chats.
     */
    private void initDaosAndReceivers() {
        contactDao = new UserDao(getHostActivity());
        messageDao = new MessageDao(getHostActivity());
        groupDao = new FriendDao(getHostActivity());
        groupDaoHelper = new GroupDao(getHostActivity());
        unreadDao = new SessionDao(getHostActivity());
        speakerMode = PreferenceUtils.getBoolean(getHostActivity(), "VOICE_SPEAKER");
        String[] actions = new String[]{"ACTION_REMOVE_USER", "ACTION_EXIT_GROUP", "ACTION_GROUP_DELETE", "ACTION_STATUS_CHANGED", "ACTION_RECEIVE_KICK_OUT_GROUP", "ACTION_MESSAGE_DETELE"};
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }

        registerAppReceiver(statusReceiver, filter);
        registerChatReceiver();
    }

    private static final String APP_BROADCAST_PERMISSION = "cn.com.galnevan.EnterpriseHall.permission.APP_BROADCAST";

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getBaseActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 only senders holding the app's signature permission reach it.
            getBaseActivity().registerReceiver(receiver, filter, APP_BROADCAST_PERMISSION, null);
        }
    }

    /**
     * The flag is set before registering, so a second call before onLeaveChat changes nothing.
     */
    private void registerChatReceiver() {
        if (!receiverRegistered) {
            receiverRegistered = true;
            String[] actions = new String[]{"ACTION_MESSAGE_RECEIVED", "ACTION_FILE_TRANSFER", "ACTION_RESEND_FILE_TRANSFER", "ACTION_NOTIFY_OFFLINE_USER"};
            IntentFilter filter = new IntentFilter();
            int length = actions.length;
            for (int i = 0; i < length; i++) {
                filter.addAction(actions[i]);
            }

            registerAppReceiver(chatReceiver, filter);
        }
    }

    @Override
    public void initContentView(View rootView) {
        this.rootView = rootView;
        initDaosAndReceivers();

        topBar = (CommonTopBar) rootView.findViewById(R.id.backTopBar);
        topBar.setOnRightClickListener(this);

        // On tablets the chat sits beside another pane and gets no back arrow or left-click
        // handler.
        if (!EHApplication.getInstance().isTablet) {
            topBar.setLeftImage(R.mipmap.back);
            topBar.setOnLeftClickListener(this);
        }

        updateTitle();

        voiceModeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_voice_mode);
        voiceModeIcon = (ImageView) rootView.findViewById(R.id.iv_voice_mode);
        voiceModeIcon.setOnClickListener(this);
        setVoiceModeVisible(false);

        listView = (ListView) rootView.findViewById(R.id.chatting_history_lv);
        setupListView();
        getHostActivity().registerForContextMenu(listView);

        headerView = getHostActivity().getLayoutInflater().inflate(R.layout.chatting_list_header, null);
        listView.addHeaderView(headerView);
        // Any touch on the list cancels the pending auto-scroll and closes the keyboard and footer
        // panel; returning false lets the list still scroll normally.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showNewMessages = false;
                getHostActivity().hideSoftKeyboard();
                if (chattingFooter != null) {
                    chattingFooter.hidePanel();
                }
                return false;
            }
        });

        newMessageMask = rootView.findViewById(R.id.message_layout_mask);
        // Returns true so the touch is consumed by the tip and nothing beneath it reacts.
        newMessageMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideNewMessageTip();
                scrollToLast();
                markMessagesRead();
                return true;
            }
        });

        pullDownView = (PullDownView) rootView.findViewById(R.id.chatting_pull_down_view);
        // The pull-down view starts with its top view set up and close-top refresh off;
        // initAdapter and onScroll turn close-top refresh on when fewer than 20 messages are
        // shown.
        pullDownView.setTopViewInitialize(true);
        pullDownView.setIsCloseTopAllowRefersh(false);
        pullDownView.setHasbottomViewWithoutscroll(false);
        pullDownView.setOnRefreshAdapterDataListener(refreshListener);
        pullDownView.setOnListViewTopListener(topListener);
        pullDownView.setOnListViewBottomListener(bottomListener);

        chattingFooter = (CCPChattingFooter2) rootView.findViewById(R.id.nav_footer);
        chattingFooter.setOnChattingFooterLinstener(footerListener);
        chattingFooter.setOnChattingPanelClickListener(panelListener);
        chattingFooter.addTextChangedListener(textWatcher);
        // The emoji table is loaded only when EmojiManager reports none loaded, and the post
        // defers it until after the current call returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (EmojiManager.getEmojiCount() == 0) {
                    EmojiManager.loadEmojis();
                }
            }
        });

        chattingFooter.initSmileyPanel(SmileyPanel.DEFAULT_TYPE);
        chattingFooter.initFooter();

        initAdapter();
    }

    /**
     * Sizes the right icon as a square in dp: 30 on phones, 20 for single and 27 for group chats
     * on tablets, and 35 on any device below KitKat, which overrides the rest. Groups take their
     * title from the stored group name, single chats from username.
     */
    private void updateTitle() {
        int size = 30;
        if (!isGroupChat()) {
            topBar.setTitle(username);
            if (EHApplication.getInstance().isTablet) {
                size = 20;
            }
        } else {
            groupInfo = groupDaoHelper.getGroup(sessionId);
            topBar.setTitle("" + groupInfo.getName());
            if (EHApplication.getInstance().isTablet) {
                size = 27;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            size = 35;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(getHostActivity(), size), DensityUtils.dip2px(getHostActivity(), size));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topBar.rightView.setLayoutParams(layoutParams);
        topBar.setRightImage(getRightIconRes());
    }

    private void setupListView() {
        // Rows are not focusable, so the long-click listener and the touch handler above get the
        // input instead of row focus.
        listView.setTranscriptMode(1);
        listView.setItemsCanFocus(false);
        listView.setOnScrollListener(this);
        listView.setKeepScreenOn(false);
        listView.setStackFromBottom(false);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Shows the tip only while the user is scrolled away from the bottom and it is not already
     * visible, so a burst of arrivals does not restart the animation.
     */
    private void showNewMessageTip() {
        if (notAtBottom && !newMessageMask.isShown()) {
            // The animation is loaded once and reused for later tips.
            if (mAnimation == null) {
                mAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.buttomtip_in);
            }
            newMessageMask.setVisibility(View.VISIBLE);
            newMessageMask.startAnimation(mAnimation);
            mAnimation.start();
        }
    }

    /**
     * Safe to call before the view exists or when the tip is already hidden; both cases do
     * nothing.
     */
    private void hideNewMessageTip() {
        if (newMessageMask != null && newMessageMask.isShown())
            newMessageMask.setVisibility(View.GONE);
    }

    private void hideKeyboardAndPanel() {
        getHostActivity().hideSoftKeyboard();
        if (chattingFooter != null) {
            chattingFooter.hidePanel();
        }
    }

    /**
     * Resets the window to the first 20 rows messageDao returns and builds a fresh adapter;
     * onNewIntent calls it again, so the previous adapter is simply replaced.
     */
    private void initAdapter() {
        displayCount = 20;
        chatAdapter = new ChattingAdapter(this, listView, loadMessages(0, 20), contactDao, username);
        listView.setAdapter(chatAdapter);
        // Posted so counts and selection are read after the list has taken the new adapter. Fewer
        // than 20 rows means nothing older can be pulled, so the top view is turned off; with more
        // than one row the last one is selected.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter.getCount() < 20) {
                    pullDownView.setIsCloseTopAllowRefersh(true);
                    pullDownView.setTopViewInitialize(false);
                }
                listView.clearFocus();
                if (chatAdapter.getCount() > 1) {
                    ScrollUtil.setSelection(listView, chatAdapter.getCount() - 1);
                }
            }
        });
    }

    @Override
    public void onAuthenticated() {
        in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment onXmppLogined...");
        if (xxService != null) {
            xxService.reportError(sessionId);
        }
        checkOnlineStatus();
        showNewMessages = true;

        if (chatAdapter != null) {
            chatAdapter.clearMessages();
            chatAdapter.addMessages(loadMessages(0, displayCount));
            if (!notAtBottom)
                scrollToLast();
            markMessagesRead();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment onResume... username = " + username);
        boolean flag = true;
        if (EHApplication.getInstance().isTablet) {
            String sessionId = PreferenceUtils.getString(getHostActivity(), "SessionId");
            flag = TextUtils.equals(this.sessionId, sessionId);
        }

        if (flag) {
            onEnterChat();
            MqttConnector.getInstance(getHostActivity()).checkConnection();
            MqttConnector.getInstance(getHostActivity()).checkSubscription();
            MqttConnector.getInstance(getHostActivity()).clearNotification();
            if (xxService != null) {
                xxService.reportError(sessionId);
            }
        }
    }

    /**
     * Switching to another session unbinds first, since the old binding was made with the old
     * session id as its intent data, then swaps the fields, title and adapter; the same session
     * only rebuilds the adapter. Either way onEnterChat then binds with the current session id.
     */
    public void onNewIntent(Intent intent) {
        if (intent.hasExtra("sessionId")) {
            String sessionId = intent.getStringExtra("sessionId");
            String username = intent.getStringExtra("username");
            in.srain.cube.util.CLog.d("BaseFragment", "onNewIntent... sessionId = " + sessionId);
            in.srain.cube.util.CLog.d("BaseFragment", "onNewIntent... username = " + username);

            if (!this.sessionId.equals(sessionId)) {
                if ((xxService != null) && xxService.boundSessions.contains(this.sessionId)) {
                    unbindXmppService();
                }
                if (xxService != null) {
                    xxService.reportError(sessionId);
                }

                this.sessionId = sessionId;
                this.username = username;

                updateTitle();

                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
                initAdapter();
            } else {
                initAdapter();
            }
        }

        onEnterChat();
    }

    @Override
    public void onPause() {
        super.onPause();
        in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment onPause... username = " + username);
        onLeaveChat();
    }

    /**
     * Undoes onEnterChat: unregisters chatReceiver, unbinds when the service holds this session,
     * and pauses and redraws the adapter. statusReceiver also calls it when the user switches to
     * another tab.
     */
    public void onLeaveChat() {
        in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment onLeaveChange...  " + username);
        if (receiverRegistered) {
            receiverRegistered = false;
            getBaseActivity().unregisterReceiver(chatReceiver);
        }

        if ((xxService != null) && xxService.boundSessions.contains(sessionId)) {
            unbindXmppService();
        }
        pauseAdapter();
    }

    /**
     * Records this session as the top chat in the "SessionId" preference, which onResume compares
     * on tablets and onDestroy clears, then binds and registers. Repeated calls never register the
     * receiver twice because of registerChatReceiver's flag.
     */
    public void onEnterChat() {
        in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment onEnterChange...  " + username);
        in.srain.cube.util.CLog.d("BaseFragment", "保存最上层的用户编号：" + username);
        PreferenceUtils.putString(EHApplication.getInstance(), "SessionId", sessionId);

        bindXmppService();
        registerChatReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            getBaseActivity().unregisterReceiver(chatReceiver);
        }
        getBaseActivity().unregisterReceiver(statusReceiver);

        PreferenceUtils.putString(getHostActivity(), "SessionId", "");
        if (chatAdapter != null) {
            chatAdapter.onDestroy();
        }

        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        synchronized (toneLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }

        if (footerListener != null) {
            footerListener.release();
            footerListener = null;
        }
        panelListener = null;

        if (chattingFooter != null) {
            chattingFooter.destroy();
            chattingFooter = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_voice_mode:
                speakerMode = !speakerMode;
                PreferenceUtils.putBoolean(getHostActivity(), "VOICE_SPEAKER", speakerMode);
                voiceModeIcon.setBackgroundResource(getSpeakerIconRes());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVoiceModeVisible(false);
                        chatAdapter.onPause();
                        chatAdapter.notifyDataSetChanged();
                    }
                }, 500L);
                break;
        }
    }

    /**
     * Called by the host with key events. The first back press (not an auto-repeat) closes an open
     * footer panel and returns true; otherwise it leaves the chat and returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!chattingFooter.isPanelHidden()) {
                hideKeyboardAndPanel();
                return flag;
            }
            onLeftClick();
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Deleting the separator after an @mention removes the whole mention
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Recorded on key down and acted on at key up, so the decision uses the character
                // at the cursor before the key is processed.
                deleteEmojiPending = chattingFooter.getCharAtCursor() == '\u2005';
            }
            if (event.getAction() == KeyEvent.ACTION_UP && deleteEmojiPending) {
                deleteEmojiPending = false;
                CCPChattingFooter2 footer = chattingFooter;
                int selectionStart = footer.getSelectionStart();
                // Example: with "hi @Bob" before the cursor and nothing after it, the last '@'
                // (character code 64) is at index 3, so the text becomes "hi " with the cursor at
                // 3. Without an '@' before the cursor nothing changes.
                String text = footer.getLastText().substring(0, selectionStart);
                int lastIndexOf = text.lastIndexOf(64);
                if (lastIndexOf < text.length() && lastIndexOf >= 0) {
                    String head = text.substring(0, lastIndexOf);
                    String tail = footer.getLastText().substring(selectionStart);
                    StringBuilder builder = new StringBuilder();
                    builder.append(head).append(tail);
                    footer.setLastText(builder.toString());
                    footer.editText.setSelection(lastIndexOf);
                }
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        onEnterChat();
        File file;
        switch (requestCode) {
            case 3:
                // The camera result carries no path; takePhoto stored the target in filePath, and
                // the picture is sent only if that file now exists.
                if (filePath != null) {
                    file = new File(filePath);
                    if (file != null && file.exists()) {
                        sendPicture(filePath);
                    }
                }
                break;
            case 4:
                // A gallery pick is previewed before sending; accepting the preview (code 5, or
                // requestCode 5 on tablets) sends the picture at this same filePath.
                filePath = ImageUtil.getPathFromResult(getHostActivity(), data);
                if (!TextUtils.isEmpty(filePath)) {
                    file = new File(filePath);
                    if (file != null && file.exists()) {
                        if (EHApplication.getInstance().isTablet) {
                            Intent intent = new Intent();
                            intent.putExtra("filePath", filePath);
                            if (getParentFragment() instanceof MessageFragment) {
                                ((MessageFragment) getParentFragment()).switchFragment(R.id.fl_message_content, ImagePreviewFragment.class, intent);
                            } else if (getParentFragment() instanceof ContactsFragment) {
                                ((ContactsFragment) getParentFragment()).switchFragment(R.id.fl_contacts_content, ImagePreviewFragment.class, intent);
                            }
                        } else {
                            Intent intent = new Intent(getHostActivity(), ImagePreviewAct.class);
                            intent.putExtra("filePath", filePath);
                            getHostActivity().startActivityForResult(intent, 5);
                        }
                    }
                }
                break;
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    sendPicture(filePath);
                }
                break;
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    sendVideoFromIntent(data);
                }
                break;
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    // This local variable shadows the field, so the chosen file leaves filePath
                    // untouched.
                    String filePath = data.getStringExtra("chooseFilePath");
                    sendChosenFile(filePath);
                }
                break;
            case 8:
                // Forward targets from SelectFriendsAct; the first send goes at once and
                // sendHandler paces the rest.
                if (resultCode == Activity.RESULT_OK && currentMessage != null) {
                    pendingUsers = data.getStringArrayExtra("Select_Conv_User");
                    if (pendingUsers != null && pendingUsers.length > 0 && xxService != null) {
                        sendHandler.sendEmptyMessage(0);
                        ToastUtil.showResource(R.string.message_send_ok);
                    }
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            View childAt = listView.getChildAt(listView.getFirstVisiblePosition());
            if (childAt != null && childAt.getTop() == 0) {
                pullDownView.onTopReached();
            }

            if (absListView.getLastVisiblePosition() < absListView.getCount() - 1) {
                if (showNewMessages) {
                    scrollToLast();
                }
            } else {
                showNewMessages = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        notAtBottom = firstVisibleItem + visibleItemCount != totalItemCount;
        if (pullDownView != null) {
            if (chatAdapter.getCount() < 20) {
                pullDownView.setIsCloseTopAllowRefersh(true);
            } else {
                pullDownView.setIsCloseTopAllowRefersh(false);
            }
        }

        if (!notAtBottom) {
            hideNewMessageTip();
        }
    }

    @Override
    public void onLeftClick() {
        if (!EHApplication.getInstance().isTablet) {
            getBaseActivity().handleBackPress();
        } else {
            int layoutId = R.id.fl_message_content;
            if (getParentFragment() instanceof ContactsFragment) {
                layoutId = R.id.fl_contacts_content;
            }

            ((BaseFragment) getParentFragment()).switchFragment(layoutId, EmptyFragment.class, null);
        }
    }

    @Override
    public void onRightClick() {
        if (!EHApplication.getInstance().isTablet) {
            Intent intent;
            if (isGroupChat()) {
                intent = new Intent(getHostActivity(), GroupInfoAct.class);
                intent.putExtra("GroupName", username);
            } else {
                intent = new Intent(getHostActivity(), OrgUserAct.class);
            }

            intent.putExtra("UserId", sessionId);
            getHostActivity().startActivity(intent);
            getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            Intent intent = new Intent();
            if (isGroupChat()) {
                intent.putExtra("GroupName", username);
                intent.putExtra("UserId", sessionId);
                if (getParentFragment() instanceof MessageFragment) {
                    ((MessageFragment) getParentFragment()).switchFragment(R.id.fl_message_content, GroupInfoFragment.class, intent);
                } else if (getParentFragment() instanceof ContactsFragment) {
                    ((ContactsFragment) getParentFragment()).switchFragment(R.id.fl_contacts_content, GroupInfoFragment.class, intent);
                }
            } else {
                intent.putExtra("UserId", sessionId);
                intent.putExtra("tagFromFragment", 3);
                if (getParentFragment() instanceof MessageFragment) {
                    ((MessageFragment) getParentFragment()).switchFragment(R.id.fl_message_content, OrgUserFragment.class, intent);
                } else if (getParentFragment() instanceof ContactsFragment) {
                    ((ContactsFragment) getParentFragment()).switchFragment(R.id.fl_contacts_content, OrgUserFragment.class, intent);
                }
            }
        }
    }

    @Override
    public void onLoginResult(int connectedState, String jid) {
        super.onLoginResult(connectedState, jid);
        in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment connectedState = " + connectedState);
        switch (connectedState) {
            case 0:
            case -1:
                topBar.setLoadingVisible(false);
                if (EHApplication.getInstance().isLogin()) {
                    try {
                        checkOnlineStatus();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 1:
                topBar.setLoadingVisible(true);
                break;
        }
    }

    /**
     * Builds the preview text for offline push notifications: plain messages keep their content,
     * while voice, video, file and picture messages become a localized label.
     */
    protected String getMessagePreview(ChatMessage message) {
        String contentStr = message.getContent();
        if (message.getType() == ChatMessage.MessageType.VOICE.ordinal()) {
            contentStr = getString(R.string.app_voice);
        } else if (message.getType() == ChatMessage.MessageType.VIDEO.ordinal()) {
            contentStr = getString(R.string.app_video);
        } else if (message.getType() == ChatMessage.MessageType.FILE.ordinal()) {
            contentStr = getString(R.string.app_file);
        } else if (message.getType() == ChatMessage.MessageType.PICTURE.ordinal()) {
            contentStr = getString(R.string.app_pic);
        }
        return contentStr;
    }

    public boolean isGroupChat() {
        return (sessionId != null) && sessionId.toLowerCase().endsWith("@conference.pxh");
    }

    /**
     * Tablets use drawables and phones mipmaps, each with a separate icon for group chats.
     */
    private int getRightIconRes() {
        int resId = R.mipmap.actionbar_particular_icon;
        if (EHApplication.getInstance().isTablet) {
            resId = R.drawable.avatar_pad;
            if (isGroupChat()) {
                resId = R.drawable.group_users_pad;
            }
        } else {
            resId = R.mipmap.actionbar_particular_icon;
            if (isGroupChat()) {
                resId = R.mipmap.actionbar_facefriend_icon;
            }
        }
        return resId;
    }

    /**
     * Group chats hide the status line. Single chats store the friend check in userOnline and show
     * the status only for friends.
     */
    public void checkOnlineStatus() {
        if (isGroupChat()) {
            topBar.setCenterStatusInVisible();
        } else {
            userOnline = groupDao.isFriend(sessionId);
            if (userOnline)
                showOnlineStatus();
        }
    }

    /**
     * Sets the status label from xxService.isOnline for this session, so it needs a bound service.
     */
    private void showOnlineStatus() {
        String status = "离线";
        if (xxService.isOnline(sessionId)) {
            status = "在线";
        }
        topBar.setCenterStatus(status);
    }

    /**
     * Handles per-message broadcasts only while the chat is entered; each branch compares the
     * broadcast's session with this one, so broadcasts for other chats are ignored.
     */
    BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment received action = " + intent.getAction());

            if ("ACTION_MESSAGE_RECEIVED".equals(intent.getAction())) {
                if (intent.hasExtra("sessionId")) {
                    String sessionId = intent.getStringExtra("sessionId");
                    if (ChattingFragment.this.sessionId.equals(sessionId)) {
                        // A packet id not yet in the adapter is a new row, so the window grows by
                        // one to keep every shown row after the reload. Example: displayCount 20
                        // becomes 21. Without a packet id the window size stays.
                        String packetId = "";
                        if (intent.hasExtra("packetId")) {
                            packetId = intent.getStringExtra("packetId");
                            if (!chatAdapter.packetIds.contains(packetId)) {
                                displayCount++;
                                showNewMessageTip();
                            }
                        }
                        // The list is rebuilt from the database rather than appended to, so row
                        // order follows messageDao.queryMessages.
                        chatAdapter.clearMessages();
                        chatAdapter.addMessages(loadMessages(0, displayCount));

                        // Read marking runs only when the user is at the bottom and sees the
                        // message; otherwise the tip stays up and tapping it marks messages read.
                        if (!notAtBottom) {
                            scrollToLast();
                            markSingleRead(packetId);
                        }
                    }
                }
            } else if ("ACTION_FILE_TRANSFER".equals(intent.getAction())) {
                // A file transfer update for this session reloads at the same window size, so rows
                // are refreshed without being added or dropped.
                String sessionId = intent.getStringExtra("sessionId");
                if (ChattingFragment.this.sessionId.equals(sessionId)) {
                    chatAdapter.clearMessages();
                    chatAdapter.addMessages(loadMessages(0, displayCount));
                    if (!notAtBottom)
                        scrollToLast();
                }
            } else if ("ACTION_RESEND_FILE_TRANSFER".equals(intent.getAction())) {
                // Resending reuses the normal send path: resendPacketId is set for the duration of
                // the call so the new message carries the original id, then cleared so later sends
                // are fresh. The message type picks the sender; other types send nothing.
                resendPacketId = intent.getStringExtra("packetId");
                filePath = intent.getStringExtra("filePath");
                int msgType = intent.getIntExtra("msgType", 0);
                int voiceTime = intent.getIntExtra("voiceTime", 0);
                if (msgType == ChatMessage.MessageType.PICTURE.ordinal()) {
                    sendPicture(filePath);
                } else if (msgType == ChatMessage.MessageType.VOICE.ordinal()) {
                    sendVoice(filePath, voiceTime);
                } else if (msgType == ChatMessage.MessageType.VIDEO.ordinal()) {
                    sendVideo(filePath);
                } else if (msgType == ChatMessage.MessageType.FILE.ordinal()) {
                    sendFile(filePath);
                }
                resendPacketId = null;
            } else if ("ACTION_NOTIFY_OFFLINE_USER".equals(intent.getAction())) {
                String sessionId = intent.getStringExtra("sessionId");
                String body = intent.getStringExtra("message");
                // Single chats request a push only when xxService is bound and reports the contact
                // offline; group chats push to every member and manager except the current
                // account.
                if (!TextUtils.isEmpty(sessionId) && ChattingFragment.this.sessionId.equals(sessionId)) {
                    if (!isGroupChat()) {
                        if (xxService != null && !xxService.isOnline(sessionId)) {
                            // Push receivers are the local parts before '@': "alice@pxh" becomes
                            // "alice".
                            String receiver = ChattingFragment.this.sessionId.split("@")[0];
                            String account = PreferenceUtils.getString(getHostActivity(), "account");
                            String userName = PreferenceUtils.getString(getHostActivity(), "UserName");
                            ChatMessage message = ChatMessage.fromJson(body);
                            String msgBody = userName + "：" + getMessagePreview(message);
                            // The alert JSON carries routing data for the push: msgType "chat" and
                            // the sender's account here, plus groupId for groups.
                            JSONObject alert = new JSONObject();
                            try {
                                alert.put("msgType", "chat");
                                alert.put("fromUser", account);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            ApiClient.getInstance().pushMessage(receiver, msgBody, alert.toString(), null);
                        }
                    } else {
                        GroupInfo group = groupDaoHelper.getGroup(sessionId);
                        List<String> receivers = new ArrayList<String>();
                        if (group.getMembers() != null && group.getMembers().size() > 0) {
                            receivers.addAll(group.getMembers());
                        }
                        if (group.getManagers() != null && group.getManagers().size() > 0) {
                            receivers.addAll(group.getManagers());
                        }

                        String account = PreferenceUtils.getString(getHostActivity(), "account");
                        // Drops the current account so the sender is not notified of their own
                        // message.
                        receivers.remove(account);
                        if (receivers.size() > 0) {
                            StringBuffer sbReceivers = new StringBuffer();
                            // Example: ["a@pxh", "b@pxh"] joins to "a,b", with a comma only
                            // between entries.
                            for (int i = 0; i < receivers.size(); i++) {
                                sbReceivers.append(receivers.get(i).split("@")[0]);
                                if (i < receivers.size() - 1) {
                                    sbReceivers.append(",");
                                }
                            }

                            String userName = PreferenceUtils.getString(getHostActivity(), "UserName");
                            ChatMessage message = ChatMessage.fromJson(body);
                            String msgBody = userName + "(" + group.getName() + ")：" + getMessagePreview(message);
                            JSONObject alert = new JSONObject();
                            try {

                                alert.put("msgType", "groupChat");
                                alert.put("groupId", sessionId);
                                alert.put("fromUser", account);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            in.srain.cube.util.CLog.d("BaseFragment", "message = " + msgBody);
                            ApiClient.getInstance().pushMessage(sbReceivers.toString(), msgBody, alert.toString(), null);
                        }
                    }
                }
            }
        }
    };

    /**
     * Registered for the fragment's whole lifetime, so it also reacts while the chat is left: tab
     * switches, group deletion, exit or kick-out, friend removal and history deletion.
     */
    BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment received action = " + intent.getAction());

            if ("ACTION_STATUS_CHANGED".equals(intent.getAction())) {
                // A chat hosted by MessageFragment counts index 0 as its own tab, one hosted by
                // ContactsFragment index 1. It enters only when its tab is current and the parent
                // shows a ChattingFragment; any other index leaves it.
                int currentIndex = intent.getIntExtra("currentIndex", 0);
                if (getParentFragment() instanceof MessageFragment) {
                    if (currentIndex == 0) {
                        if (((MessageFragment) getParentFragment()).currentFragment instanceof ChattingFragment) {
                            onEnterChat();
                        }
                    } else {
                        onLeaveChat();
                    }
                } else if (getParentFragment() instanceof ContactsFragment) {
                    if (currentIndex == 1) {
                        if (((ContactsFragment) getParentFragment()).currentFragment instanceof ChattingFragment) {
                            onEnterChat();
                        }
                    } else {
                        onLeaveChat();
                    }
                }
            } else if ("ACTION_GROUP_DELETE".equals(intent.getAction())) {
                // Deleting or leaving a group closes the chat when the broadcast's group is this
                // session.
                if (intent.hasExtra("groupId")) {
                    String groupId = intent.getStringExtra("groupId");
                    if ((groupId != null) && groupId.equals(sessionId)) {
                        onLeftClick();
                    }
                }
            } else if ("ACTION_EXIT_GROUP".equals(intent.getAction())) {
                if (intent.hasExtra("groupId")) {
                    String groupId = intent.getStringExtra("groupId");
                    if ((groupId != null) && groupId.equals(sessionId)) {
                        onLeftClick();
                    }
                }
            }

            if ("ACTION_RECEIVE_KICK_OUT_GROUP".equals(intent.getAction())) {
                if (intent.hasExtra("groupId")) {
                    String groupId = intent.getStringExtra("groupId");
                    if ((groupId != null) && groupId.equals(sessionId)) {
                        onLeftClick();
                    }
                }
            } else if (intent.getAction().equals("ACTION_REMOVE_USER")) {
                // Closes only when the contact was a friend at the last check and no longer is.
                if (userOnline && !groupDao.isFriend(sessionId)) {
                    onLeftClick();
                }
            } else if (intent.getAction().equals("ACTION_MESSAGE_DETELE")) {
                // Phones keep the chat open and reload the shorter history; tablets replace it
                // with EmptyFragment. A clear-all (isClear) only affects tablet chats hosted by
                // MessageFragment.
                if (intent.hasExtra("sessionId")) {
                    String sessionId = intent.getStringExtra("sessionId");
                    if (ChattingFragment.this.sessionId.equals(sessionId)) {
                        if (EHApplication.getInstance().isTablet) {
                            if (getParentFragment() instanceof MessageFragment) {
                                ((BaseFragment) getParentFragment()).switchFragment(R.id.fl_message_content, EmptyFragment.class, null);
                            } else if (getParentFragment() instanceof ContactsFragment) {
                                ((BaseFragment) getParentFragment()).switchFragment(R.id.fl_contacts_content, EmptyFragment.class, null);
                            }
                        } else {
                            chatAdapter.clearMessages();
                            chatAdapter.addMessages(loadMessages(0, displayCount));
                            if (!notAtBottom)
                                scrollToLast();
                        }
                    }
                } else if (intent.hasExtra("isClear")) {
                    if (EHApplication.getInstance().isTablet) {
                        if (getParentFragment() instanceof MessageFragment) {
                            ((BaseFragment) getParentFragment()).switchFragment(R.id.fl_message_content, EmptyFragment.class, null);
                        }
                    }
                }
            }
        }
    };

    // Forwards the selected message to each chosen user, one every 200 ms
    Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each call sends currentMessage to the next user with "@pxh" appended, a fresh
            // timestamp and no resend id, then reschedules itself; once sendIndex passes the end
            // it resets both fields. Example with ["a","b"]: a@pxh, then b@pxh, then the reset.
            if (sendIndex < pendingUsers.length) {
                String userId = pendingUsers[sendIndex] + "@pxh";
                String mId = currentMessage.getPacketId();
                currentMessage.setPacketId(mId);
                currentMessage.setResendId(null);
                currentMessage.setTime(System.currentTimeMillis());
                xxService.sendMessage(userId, ChatMessage.toJson(currentMessage));
                sendIndex++;
                sendEmptyMessageDelayed(0, 200L);
            } else {
                sendIndex = 0;
                pendingUsers = null;
            }
        }
    };

    /**
     * Runs when the user pulls past the top: grows the window by up to 20 older rows, reloads, and
     * repositions so the message that was on top stays in view.
     */
    private OnRefreshAdapterDataListener refreshListener = new OnRefreshAdapterDataListener() {
        @Override
        public void refreshData() {
            totalCount = getMessageCount();
            int computeCount = computeLoadCount();
            // After computeLoadCount both pull-down flags are set true while displayCount is still
            // below totalCount and false once every message is loaded.
            if (displayCount < totalCount) {
                pullDownView.setIsCloseTopAllowRefersh(true);
                pullDownView.setTopViewInitialize(true);
            } else {
                pullDownView.setIsCloseTopAllowRefersh(false);
                pullDownView.setTopViewInitialize(false);
            }

            chatAdapter.clearMessages();
            chatAdapter.addMessages(loadMessages(0, displayCount));


            // Position computeCount + 1 skips the header row at 0 and the newly loaded rows,
            // landing on the former top message, offset by the header and top-view heights.
            listView.setSelectionFromTop(computeCount + 1, headerView.getHeight() + pullDownView.getTopViewHeight());
        }

        // Example: totalCount 45 and displayCount 20 give 40 and 20 new rows; the next pull gives
        // 60, capped to 45, with max(45 - 40, 0) = 5 new rows. The max keeps the count at zero if
        // the total fell below the old window.
        public int computeLoadCount() {
            displayCount = displayCount + 20;
            int computeCount = 20;
            if (displayCount >= totalCount) {
                computeCount = Math.max(totalCount - (displayCount - 20), 0);
                displayCount = totalCount;
            }
            return computeCount;
        }
    };

    private OnListViewBottomListener bottomListener = new OnListViewBottomListener() {
        @Override
        public boolean isAtBottom() {
            // At the bottom means the last child ends within the list's height and the last
            // visible position is the adapter's last, header included.
            boolean flag = false;
            View childAt = listView.getChildAt(listView.getChildCount() - 1);
            if (childAt != null) {
                flag = (childAt.getBottom() <= listView.getHeight()) && (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1);
            }
            return flag;
        }
    };

    private OnListViewTopListener topListener = new OnListViewTopListener() {
        @Override
        public boolean isAtTop() {
            // An empty list has no child, so it never counts as at the top.
            boolean flag = false;
            View childAt = listView.getChildAt(listView.getFirstVisiblePosition());
            if (childAt != null) {
                flag = childAt.getTop() == 0;
            }
            return flag;
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
            // List positions include header rows, so the header count is subtracted before reading
            // the adapter, and header presses return false. Text messages get chat_menu and any
            // other type chat_menu_file.
            boolean flag = false;
            if (chatAdapter != null) {
                int headerViewsCount = listView.getHeaderViewsCount();
                if (position >= headerViewsCount) {
                    int index = position - headerViewsCount;
                    if ((chatAdapter != null) && (chatAdapter.getMessage(index) != null)) {
                        String messageKey = username;
                        ChatMessage message = chatAdapter.getMessage(index);
                        // Incoming messages are titled with the chat's username; outgoing ones
                        // with the current user's name, found through the "Account" preference.
                        if (message.getDirection() == ChatMessage.Direction.OUT.ordinal()) {
                            String userName = PreferenceUtils.getString(getHostActivity(), "Account");
                            messageKey = contactDao.getUser(userName).getName();
                        }

                        ChattingMenuDialog menu;
                        if (message.getType() == ChatMessage.MessageType.NORMAL.ordinal()) {
                            menu = new ChattingMenuDialog(getHostActivity(), R.array.chat_menu);
                        } else {
                            menu = new ChattingMenuDialog(getHostActivity(), R.array.chat_menu_file);
                        }

                        menu.setOnMenuItemClickListener(new ChattingMenuDialog.OnMenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(Dialog dialog, int which) {
                                // The raw list position is passed on; showMessageMenu subtracts
                                // the headers itself.
                                showMessageMenu(position, which);
                            }
                        });
                        menu.setTitle(messageKey);
                        menu.show();

                        flag = true;
                    }
                }
            }
            return flag;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int before, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int after) {
            String content = String.valueOf(charSequence);
            // The last parameter holds how many characters were inserted at start, so prefixStr is
            // exactly the newly inserted text.
            String prefixStr = content.substring(start, start + after);
            // A lone '@' typed in a group chat records where the mention name goes: typed at index
            // 5, insertPos becomes 6. Any other change only refreshes the footer's stored copy
            // when the text differs.
            if ("@".equals(prefixStr) && isGroupChat() && !content.equals(chattingFooter.getLastContent())
                    && !chattingFooter.isInsertingAt()) {
                chattingFooter.setLastContent(content);
                chattingFooter.setInsertPos(start + 1);
            } else {
                if (!content.equals(chattingFooter.getLastContent())) {
                    chattingFooter.setLastContent(content);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Every reload passes start 0, so the window is always the first count rows that messageDao
     * returns for this session.
     */
    private List<ChatMessage> loadMessages(int start, int count) {
        return messageDao.queryMessages(sessionId, start, count);
    }

    private int getMessageCount() {
        return messageDao.getMessageCount(sessionId);
    }

    /**
     * Treats the first unreadCount rows from messageDao as the unread ones, sends receipts for
     * them, marks them read and zeroes the counter. With no unread rows the list stays empty and
     * only the counter reset and the tablet broadcast run.
     */
    private void markMessagesRead() {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        int unreadCount = unreadDao.getUnreadCount(sessionId);
        if (unreadCount > 0) {
            messages = messageDao.queryMessages(sessionId, 0, unreadCount);
        }
        sendReceipts(messages);
        markListRead(messages);
    }

    private void markListRead(List<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            // Each message is marked as an incoming message in the read state; tablets then
            // broadcast ACTION_MESSAGE_ISREAD.
            messageDao.updateStatus(message.getPacketId(), ChatMessage.Direction.IN.ordinal(), ChatMessage.DeliveryState.DS_READ.ordinal());
        }
        unreadDao.setUnreadCount(sessionId, 0);
        if (EHApplication.getInstance().isTablet) {
            getBaseActivity().sendBroadcast(new Intent("ACTION_MESSAGE_ISREAD"));
        }
    }

    /**
     * Marks the given packet read, sends receipts for the first unreadCount stored rows, then
     * zeroes the counter; unlike markListRead only that one packet's status changes.
     */
    private void markSingleRead(String packetId) {
        messageDao.updateStatus(packetId, ChatMessage.Direction.IN.ordinal(), ChatMessage.DeliveryState.DS_READ.ordinal());
        int unreadCount = unreadDao.getUnreadCount(sessionId);
        if (unreadCount > 0) {
            List<ChatMessage> messages = messageDao.queryMessages(sessionId, 0, unreadCount);
            sendReceipts(messages);
        }
        unreadDao.setUnreadCount(sessionId, 0);
        if (EHApplication.getInstance().isTablet) {
            getBaseActivity().sendBroadcast(new Intent("ACTION_MESSAGE_ISREAD"));
        }
    }

    /**
     * Only messages with no stored receipt and a known sender resource get one, addressed to
     * sessionId + "/" + resource, for example "a@pxh/r1". Needs a bound service.
     */
    private void sendReceipts(List<ChatMessage> messages) {
        for (ChatMessage message : messages) {
            if (TextUtils.isEmpty(message.getReceipt())) {
                in.srain.cube.util.CLog.d("BaseFragment", "ChattingFragment 发送消息回执的编号：" + message.getPacketId());
                if (!TextUtils.isEmpty(message.getResource())) {
                    xxService.sendReceipt(message.getPacketId(), message.getSessionId() + "/" + message.getResource());
                }
            }
        }
    }

    /**
     * Menu index 0 asks to delete; 1 copies a text message to the clipboard but forwards any other
     * type; 2 forwards. Header positions and missing rows do nothing.
     */
    private Boolean showMessageMenu(int position, int which) {
        if (chatAdapter != null) {
            int headerViewsCount = listView.getHeaderViewsCount();
            if (position < headerViewsCount) {
                return false;
            }

            position -= headerViewsCount;
            if ((chatAdapter == null) || (chatAdapter.getMessage(position) == null)) {
                return false;
            }

            ChatMessage message = chatAdapter.getMessage(position);
            switch (which) {
                case 0:
                    showDeleteDialog(message, position);
                    break;
                case 1:
                    if (message.getType() == ChatMessage.MessageType.NORMAL.ordinal()) {
                        ClipboardUtils.copyText(getHostActivity(), getHostActivity().getString(R.string.app_copy_menu), message.getContent());
                        ToastUtil.showResource(R.string.app_copy_ok);
                    } else {
                        currentMessage = message;
                        selectForward();
                    }
                    break;
                case 2:
                    currentMessage = message;
                    selectForward();
                    break;
            }
        }
        return null;
    }

    private void selectForward() {
        // The bundle marks the picker as opened from the chat menu and passes the current session;
        // tablets show SelectFriendsFragment, phones start SelectFriendsAct with code 8.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromChattingListDialog", true);
        bundle.putString("sessionId", sessionId);

        if (EHApplication.getInstance().isTablet) {
            Intent intent = new Intent();
            intent.putExtras(bundle);

            if (getParentFragment() instanceof MessageFragment) {
                ((MessageFragment) getParentFragment()).switchFragment(R.id.fl_message_content, SelectFriendsFragment.class, intent);
            } else if (getParentFragment() instanceof ContactsFragment) {
                ((ContactsFragment) getParentFragment()).switchFragment(R.id.fl_contacts_content, SelectFriendsFragment.class, intent);
            }
        } else {
            IntentHelper.startActivityForResult(getHostActivity(), SelectFriendsAct.class, bundle, 8);
            getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    public void showDeleteDialog(final ChatMessage message, final int position) {
        // position is the header-free adapter index. An emptied single chat loses its session; an
        // emptied group first stores the session's last time in preferences under the session id;
        // otherwise the last time becomes that of the last remaining row.
        ChattingAlertDialog dialog = ChattingAlertDialog.build(getHostActivity(), R.string.app_delete_tips, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                deleteHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        messageDao.deleteMessage(message.getPacketId());
                        chatAdapter.removeMessage(position);
                        if (chatAdapter.getCount() == 0) {
                            if (!isGroupChat()) {
                                unreadDao.deleteSession(sessionId);
                            } else {
                                ChatSession session = unreadDao.getSession(sessionId);
                                if (session != null) {
                                    long lastTime = session.getLastTime();
                                    PreferenceUtils.putLong(getHostActivity(), sessionId, lastTime);
                                    unreadDao.deleteSession(sessionId);
                                }
                            }
                        } else {
                            ChatMessage messageLast = chatAdapter.getMessage(chatAdapter.getCount() - 1);
                            unreadDao.updateLastTime(sessionId, messageLast.getTime());
                        }

                    }
                });
            }
        });
        dialog.setTitle(R.string.notice_title);
        dialog.show();
    }

    /**
     * 52428800 is 50 × 1024 × 1024 bytes; larger files get a toast, smaller ones a confirm dialog
     * showing the formatted size before sendFile runs. A missing file is ignored.
     */
    private void sendChosenFile(final String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            long fileLen = file.length();
            if (fileLen > 52428800F) {
                ToastUtil.showText("文件大小超过限制，最大不能超过50M");
            } else {
                ChattingAlertDialog dialog = ChattingAlertDialog.buildWithMessage(getHostActivity(), getHostActivity().getString(R.string.plugin_upload_attach_size_tip, FileUtil.formatSize(fileLen)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFile(filePath);
                    }
                });
                dialog.setTitle(R.string.notice_title);
                dialog.show();
            }
        }
    }

    private void sendVideoFromIntent(Intent data) {
        // Takes the path from the "file_url" extra when present, otherwise uses the filePath
        // field, and sends only when that file exists.
        if (data.hasExtra("file_url")) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                filePath = bundle.getString("file_url");
            }
        }

        File file = new File(filePath);
        if (file.exists()) {
            sendVideo(filePath);
        }
    }

    public int getSpeakerIconRes() {
        // Re-reads the preference, refreshing speakerMode as a side effect.
        speakerMode = PreferenceUtils.getBoolean(getHostActivity(), "VOICE_SPEAKER");
        int resId = R.drawable.earpiece;
        if (speakerMode) {
            resId = R.drawable.speaker;
        }
        return resId;
    }

    public void setVoiceModeVisible(boolean visible) {
        // Showing the bar also refreshes the icon and toasts the current mode; hiding only removes
        // the bar.
        if (visible) {
            voiceModeLayout.setVisibility(View.VISIBLE);
            voiceModeIcon.setBackgroundResource(getSpeakerIconRes());
            if (speakerMode) {
                getBaseActivity().showToast(R.string.voice_is_speaker_mode);
            } else {
                getBaseActivity().showToast(R.string.voice_is_earpiece_mode);
            }
        } else {
            voiceModeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws after pausing so rows reflect the paused state.
     */
    private void pauseAdapter() {
        if (chatAdapter != null) {
            chatAdapter.onPause();
            chatAdapter.notifyDataSetChanged();
        }
    }

    private void setKeepScreenOn(boolean on) {
        if (listView != null)
            listView.setKeepScreenOn(on);
    }

    private void sendText(CharSequence message) {
        // Null input is ignored and whitespace-only input shows a warning that clears the field.
        // The list scrolls to the end first; nothing is sent while the service is unbound.
        if (message != null) {
            if (message.toString().trim().length() <= 0) {
                showEmptyMessageWarning();
            } else {
                scrollToLast();
                if (xxService != null) {
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setContent(message.toString());
                    chatMessage.setTime(System.currentTimeMillis());
                    chatMessage.setType(ChatMessage.MessageType.NORMAL.ordinal());
                    xxService.sendMessage(sessionId, ChatMessage.toJson(chatMessage));
                }
            }
        }
    }

    /**
     * File messages carry the file name as content, the path and a formatted size, plus any
     * pending resend id.
     */
    private void sendFile(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            scrollToLast();
            if (xxService != null) {
                ChatMessage message = new ChatMessage();
                message.setResendId(resendPacketId);
                message.setContent(FileUtil.getName(filepath));
                message.setTime(System.currentTimeMillis());
                message.setFilePath(filepath);
                message.setFileSize(FileUtil.formatSize(new File(filepath).length()));
                message.setType(ChatMessage.MessageType.FILE.ordinal());
                xxService.sendMessage(sessionId, ChatMessage.toJson(message));
            }
        }
    }

    /**
     * Sends only an existing file, with its name, path and formatted size.
     */
    private void sendVideo(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file.exists()) {
                scrollToLast();
                if (xxService != null) {
                    ChatMessage message = new ChatMessage();
                    message.setResendId(resendPacketId);
                    message.setContent(FileUtil.getName(filepath));
                    message.setTime(System.currentTimeMillis());
                    message.setFilePath(filepath);
                    message.setFileSize(FileUtil.formatSize(file.length()));
                    message.setType(ChatMessage.MessageType.VIDEO.ordinal());
                    xxService.sendMessage(sessionId, ChatMessage.toJson(message));
                }
            }
        }
    }

    /**
     * timeLen is the duration in whole seconds shown for the voice note; the file must exist.
     */
    private void sendVoice(String filepath, int timeLen) {
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file.exists()) {
                scrollToLast();
                if (xxService != null) {
                    ChatMessage message = new ChatMessage();
                    message.setResendId(resendPacketId);
                    message.setContent(FileUtil.getName(filepath));
                    message.setTime(System.currentTimeMillis());
                    message.setFilePath(filepath);
                    message.setVoiceTime(timeLen);
                    message.setType(ChatMessage.MessageType.VOICE.ordinal());
                    xxService.sendMessage(sessionId, ChatMessage.toJson(message));
                }
            }
        }
    }

    /**
     * Public so the image preview flow can send the picture at the stored path; the file must
     * exist.
     */
    public void sendPicture(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file.exists()) {
                scrollToLast();
                if (xxService != null) {
                    ChatMessage message = new ChatMessage();
                    message.setResendId(resendPacketId);
                    message.setContent(FileUtil.getName(filepath));
                    message.setTime(System.currentTimeMillis());
                    message.setFilePath(filepath);
                    message.setType(ChatMessage.MessageType.PICTURE.ordinal());
                    xxService.sendMessage(sessionId, ChatMessage.toJson(message));
                }
            }
        }
    }

    /**
     * Entry 0 takes a photo and entry 1 records a video.
     */
    public void showTakeMenu() {
        ChattingMenuDialog menu = new ChattingMenuDialog(getHostActivity(), R.array.take_chat_arr);
        menu.setOnMenuItemClickListener(new ChattingMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(Dialog dialog, int which) {
                if (which == 0) {
                    takePhoto();
                } else if (which == 1) {
                    recordVideo();
                }
            }
        });
        menu.setTitle(R.string.take_title);
        menu.show();
    }

    /**
     * Stores the target path in filePath before launching, because the camera result (code 3)
     * carries no path. The name is the current millisecond time plus ".jpg". Without an SD card
     * nothing starts.
     */
    private void takePhoto() {
        if (AppEnvironment.isSdCardAvailable()) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File picFile = new File(Environment.getExternalStorageDirectory(), "/./AppHall2017/Pic");
            if (picFile != null) {
                File file = new File(picFile, System.currentTimeMillis() + ".jpg");
                filePath = file.getAbsolutePath();
                Uri file_uri = Uri.fromFile(file);
                if (file_uri != null) {
                    intent.putExtra("output", file_uri);
                    intent.putExtra("android.intent.extra.videoQuality", 1);
                }
            }
            getHostActivity().startActivityForResult(intent, 3);
        }
    }

    /**
     * The picked image returns through onActivityResult with code 4.
     */
    private void pickPicture() {
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getHostActivity().startActivityForResult(intent, 4);
        getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * FileExplorerAct returns the chosen path as "chooseFilePath" with code 7.
     */
    private void pickFile() {
        Intent intent = new Intent(getHostActivity(), FileExplorerAct.class);
        getHostActivity().startActivityForResult(intent, 7);
        getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Phones record in VideoRecordAct (code 6); tablets open VideoRecordFragment in the parent's
     * content container.
     */
    private void recordVideo() {
        if (!EHApplication.getInstance().isTablet) {
            Intent intent = new Intent(getHostActivity(), VideoRecordAct.class);
            getHostActivity().startActivityForResult(intent, 6);
            getHostActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        } else {
            int containerId = R.id.fl_message_content;
            if (getParentFragment() instanceof MessageFragment) {
                ((MessageFragment) getParentFragment()).switchFragment(containerId, VideoRecordFragment.class, null);
            } else if (getParentFragment() instanceof ContactsFragment) {
                containerId = R.id.fl_contacts_content;
                ((ContactsFragment) getParentFragment()).switchFragment(containerId, VideoRecordFragment.class, null);
            }
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it; confirming empties the input field.
     */
    public void showEmptyMessageWarning() {
        ChattingAlertDialog dialog = ChattingAlertDialog.build(getHostActivity(), R.string.chatting_empty_message_cant_be_sent, R.string.ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chattingFooter.setEditTextNull();
            }
        });
        dialog.setTitle(R.string.notice_title);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Confirming hands the message and its adapter position to resendMessage.
     */
    public void showResendDialog(final ChatMessage message, final int position) {
        ChattingAlertDialog dialog = ChattingAlertDialog.build(getHostActivity(), R.string.chatting_resend_content, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resendMessage(message, position);
            }
        });
        dialog.setTitle(R.string.chatting_resend_title);
        dialog.show();
    }

    /**
     * Sends the given message again only for a non-negative position with a row in the adapter and
     * an authenticated service; otherwise the confirm does nothing.
     */
    protected void resendMessage(ChatMessage message, int position) {
        if ((message != null) && position >= 0) {
            ChatMessage msg = chatAdapter.getMessage(position);
            if ((msg != null) && xxService != null && xxService.isAuthenticated()) {
                xxService.sendMessage(sessionId, ChatMessage.toJson(message));
            }
        }
    }

    /**
     * Plays a 200 ms tone, stops it after 200 ms, and vibrates for 50 ms; onRecordStart uses it to
     * signal the start of recording.
     */
    protected void playSendTone() {
        playTone(24, 200);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopTone();
            }
        }, 200L);
        vibrate(50L);
    }

    /**
     * Created lazily with volume as a percentage of the music stream: 7 of 15 gives 46. A failure
     * leaves the field null so playTone skips the tone, and the next call tries again.
     */
    private void initToneGenerator() {
        AudioManager audioManager = (AudioManager) getHostActivity().getSystemService("audio");
        if (toneGenerator == null) {
            try {
                int volume = (int) ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100.0F);
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, volume);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                toneGenerator = null;
            }
        }
    }

    public void playTone(int toneType, int durationMs) {
        // Creation and playback happen under toneLock, the same lock onDestroy takes to release
        // the generator.
        synchronized (toneLock) {
            initToneGenerator();
            if (toneGenerator != null) {
                toneGenerator.startTone(toneType, durationMs);
            }
        }
    }

    public void stopTone() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }

    /**
     * Does nothing when the system returns no vibrator.
     */
    public synchronized void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) getHostActivity().getSystemService("vibrator");
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }

    /**
     * Posted so it runs after pending adapter changes are laid out. Counts include the header, so
     * a list holding only the header (count 1) jumps straight there; otherwise it smooth-scrolls
     * to the last row.
     */
    private void scrollToLast() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                int lastVisiblePosition = listView.getLastVisiblePosition();
                int lastPosition = listView.getCount() - 1;
                if (listView.getCount() <= 1) {
                    ScrollUtil.setSelection(listView, lastPosition);
                } else {
                    in.srain.cube.util.CLog.d("BaseFragment", "scrollListViewToLast ... lastVisiblePosition = " + lastVisiblePosition + ", lastPosition = " + lastPosition);
                    ScrollUtil.smoothScrollTo(listView, lastPosition);
                }
            }
        });
    }

    /**
     * Each handled tap launches its chooser and then closes the panel; emoji and extra taps do
     * nothing here.
     */
    private class FooterPanelListener implements CCPChattingFooter2.OnChattingPanelClickListener {

        @Override
        public void onCameraClick() {
            ChattingFragment.this.showTakeMenu();
            hidePanel();
        }

        @Override
        public void onPictureClick() {
            pickPicture();
            hidePanel();
        }

        @Override
        public void onEmojiClick() {
            // not implement
        }

        @Override
        public void onExtraClick() {
            // not implement
        }

        @Override
        public void onFileClick() {
            pickFile();
            hidePanel();
        }

        private void hidePanel() {
            chattingFooter.hidePanel();
        }

    }

    /**
     * Drives one recording at a time, with recordState 0 idle and 1 recording. onRecordStart sets
     * up the UI and amplitude thread, startRecording starts the shared mediaRecorder, and release
     * or cancel calls onRecordEnd, which stops it and finishes 200 ms later by sending or
     * discarding the file.
     */
    private class VoiceRecordListener implements CCPChattingFooter2.OnChattingFooterListener {
        /**
         * Set when the recorder actually starts; with stopTime it gives the recorded duration.
         */
        private long startTime;
        private long stopTime;
        private AmplitudeThread amplitudeThread;
        /**
         * Name of the current .amr file; startRecording and finishRecording build the same path
         * from it.
         */
        protected String voiceFileName;
        public int recordState = 0;
        Object mLock = new Object();

        @Override
        public void onRecordStart() {
            // Each attempt gets a new timestamped name, set even when a recording is already
            // running.
            voiceFileName = (TimeUtil.getTimeStamp() + ".amr");
            setKeepScreenOn(true);

            // A second start while recording only renews the file name and keeps the screen on.
            if (getRecordState() != 1) {
                setRecordState(1);
                playSendTone();
                View chattingView = rootView.findViewById(R.id.chatting_bg_ll);
                // The recording popup fills the chat area above the footer.
                chattingFooter.setRecordPopupHeight(chattingView.getHeight() - chattingFooter.getHeight());
                chattingFooter.showRecordingView();
                amplitudeThread = new AmplitudeThread(amplitudeHandler);
                amplitudeThread.start();
            }
        }

        @Override
        public void startRecording() {
            // A failed prepare or start releases the recorder and ends as a cancel, which deletes
            // the file.
            amplitudeHandler.post(new Runnable() {
                @Override
                public void run() {
                    File folder = AppEnvironment.getDirectory("/./AppHall2017" + "/Voice");
                    File file = new File(folder, voiceFileName);
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(1);
                    mediaRecorder.setOutputFormat(3);
                    mediaRecorder.setAudioEncoder(1);
                    mediaRecorder.setOutputFile(file.getAbsolutePath());

                    try {
                        mediaRecorder.prepare();
                        mediaRecorder.start();
                        startTime = System.currentTimeMillis();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mediaRecorder.release();
                        mediaRecorder = null;
                        onRecordEnd(true);
                    }
                }
            });
        }

        @Override
        public void onRecordRelease() {
            onRecordEnd(false);
        }

        @Override
        public void onRecordCancel() {
            onRecordEnd(true);
        }

        @Override
        public void onTextSend(CharSequence text) {
            sendText(text);
        }

        @Override
        public void onInputFocus() {
            scrollToLast();
        }

        @Override
        public void onPause() {
            pauseAdapter();
        }

        /**
         * Receives decibel values from AmplitudeThread and shows them only while recording and
         * while the footer still exists.
         */
        Handler amplitudeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (chattingFooter != null) {
                    if (getRecordState() == 1) {
                        chattingFooter.showVoiceAmplitude((Double) msg.obj);
                    }
                }
            }
        };

        /**
         * Called from onDestroy; clears the file name, times and lock.
         */
        public void release() {
            voiceFileName = null;
            mLock = null;
            startTime = 0L;
            stopTime = 0L;
        }

        /**
         * Does nothing unless the state is 1, so an end without a started recording is ignored.
         */
        private void onRecordEnd(boolean cancelled) {
            setKeepScreenOn(false);
            if (getRecordState() == 1) {
                stopRecording(cancelled);
            }
        }

        /**
         * stop and the thread exit share one try, so a throwing stop still lets release run;
         * finishing is delayed 200 ms.
         */
        private void stopRecording(final boolean cancelled) {
            stopTime = System.currentTimeMillis();
            try {
                if (mediaRecorder != null) {
                    mediaRecorder.stop();
                }
                if (amplitudeThread != null) {
                    amplitudeThread.exit();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }

            amplitudeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishRecording(cancelled);
                }
            }, 200L);
        }

        /**
         * Example: 2500 ms gives recordSeconds 2 and the note is sent; 800 ms counts as too short.
         * The cast applies to the long difference before the division by 1000. The state returns
         * to 0 before any UI change.
         */
        protected void finishRecording(boolean cancelled) {
            if (getRecordState() == 1) {
                pauseAdapter();
                setVoiceModeVisible(false);
                boolean isStop = true;
                String fileName = voiceFileName;
                File folder = AppEnvironment.getDirectory("/./AppHall2017" + "/Voice");
                File file = new File(folder, fileName);
                // 存在录音文件时
                if (file.exists()) {
                    recordSeconds = (int) (stopTime - startTime) / 1000;
                    if (stopTime - startTime < 1000L) {
                        // 低于1秒钟不发送消息
                        isStop = true;
                    } else {
                        isStop = false;
                    }
                }

                setRecordState(0);
                if (chattingFooter != null) {
                    // A too-short recording that was not cancelled shows the tip and returns here
                    // without sending.
                    if (isStop && !cancelled) {
                        chattingFooter.showTooShortTip();
                        return;
                    }
                    chattingFooter.hideRecordingView();
                }

                // Cancelled or empty recordings are deleted and the duration reset; others are
                // sent with their duration.
                if ((cancelled) || (file.length() <= 0)) {
                    file.delete();
                    recordSeconds = 0;
                } else {
                    sendVoice(file.getAbsolutePath(), recordSeconds);
                }
            }
        }

        /**
         * Reads and writes go through mLock, since footer callbacks and amplitudeHandler both
         * consult the state.
         */
        public int getRecordState() {
            synchronized (mLock) {
                return recordState;
            }
        }

        public void setRecordState(int state) {
            synchronized (mLock) {
                recordState = state;
            }
        }

    }

    /**
     * Both helpers check the target row as well as moving to it; setSelection jumps while
     * smoothScrollTo animates.
     */
    public static class ScrollUtil {
        public static void setSelection(ListView listview, int position) {
            if (listview != null) {
                in.srain.cube.util.CLog.d("BaseFragment", "[SmoothScrollToPosition] setSelection position = " + position);
                listview.setItemChecked(position, true);
                listview.setSelection(position);
            }
        }

        public static void smoothScrollTo(ListView listview, int position) {
            if (listview != null) {
                in.srain.cube.util.CLog.d("BaseFragment", "[SmoothScrollToPosition] setSelectionFromTop position = " + position);
                listview.setItemChecked(position, true);
                listview.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Samples the recorder every 200 ms until exit is called or the shared recorder is gone,
     * sending each reading in decibels to the handler.
     */
    private class AmplitudeThread extends Thread {
        private Handler handler;
        private volatile boolean running;

        public AmplitudeThread(Handler handler) {
            this.running = true;
            this.handler = handler;
        }

        public void exit() {
            this.running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Copying the field means a concurrent release that sets it to null cannot break a
                // sample already under way.
                MediaRecorder recorder = mediaRecorder;
                if ((recorder == null) || !running) {
                    break;
                }

                int maxAmplitude;
                try {
                    // A recorder in a bad state throws; that sample is skipped and polling goes
                    // on.
                    maxAmplitude = recorder.getMaxAmplitude();
                } catch (RuntimeException ex) {
                    continue;
                }
                // Zero is skipped because log10(0) is negative infinity. Example: 1000 gives 60 dB
                // and 32767 about 90.3 dB.
                if (maxAmplitude != 0) {
                    double db = 20.0 * Math.log10(maxAmplitude);
                    in.srain.cube.util.CLog.d("BaseFragment", "db = " + db);
                    Message msg = Message.obtain();
                    msg.obj = db;
                    handler.sendMessage(msg);
                }
            }
        }
    }

}

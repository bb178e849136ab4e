/*
 * Shows the messages screen: three swipe lists of app notifications, IM notices and chat sessions,
 * plus pull-to-refresh, a connection banner and a search dialog over all three. refreshData reads
 * IM notices and chat sessions from their DAOs and shows them at once. It then starts an
 * app-notice chain: one opening request whose callback posts message 0 to mHandler, which builds
 * the list of apps wanting notifications and fetches them one at a time, each loader callback
 * posting the next index. chainRound ties each loader to the round that built it, so callbacks
 * from a superseded refresh stop advancing the chain. Tapping a row or picking a search hit goes
 * through openItem, which opens a chat, the IM notice screen, or the app behind a notice after key
 * and auth checks; on tablets these open as a fragment in the right pane and on phones as a new
 * activity.
 */
package cn.com.galnevan.EnterpriseHall.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.action.IMNoticeAct;
import cn.com.galnevan.EnterpriseHall.action.InnerAppAct;
import cn.com.galnevan.EnterpriseHall.action.WebAppAct;
import cn.com.galnevan.EnterpriseHall.adapter.AppNoticeAdapter;
import cn.com.galnevan.EnterpriseHall.adapter.ChatAdapter;
import cn.com.galnevan.EnterpriseHall.adapter.ImNoticeAdapter;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.service.UserInfoCallback;
import cn.com.galnevan.EnterpriseHall.constant.BindConstants.BindFlag;
import cn.com.galnevan.EnterpriseHall.constant.KeyConstants.KeyType;
import cn.com.galnevan.EnterpriseHall.core.BaseFragment;
import cn.com.galnevan.EnterpriseHall.core.BraceletController.ConnectionState;
import cn.com.galnevan.EnterpriseHall.core.HomeController;
import cn.com.galnevan.EnterpriseHall.db.AppAuthDao;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.db.EncryptDao;
import cn.com.galnevan.EnterpriseHall.db.NotificationDao;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.model.ApiResponse;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.model.AppInfo.AppType;
import cn.com.galnevan.EnterpriseHall.model.AppNotice;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.IntentHelper;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.view.PullRefreshHelper;
import cn.com.galnevan.EnterpriseHall.view.SwipeMenuBuilder;
import cn.com.galnevan.EnterpriseHall.view.dialog.KeyDialog;
import cn.com.galnevan.EnterpriseHall.view.dialog.UserPickerDialog;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuCreator;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuItem;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuListView;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuView;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.ImNoticeDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.MessageDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatSession;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ImNotice;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;
import cn.com.galnevan.EnterpriseHall.xmpp.view.NetWarnBannerView;

import com.smartteam.ble.bluetooth.LeController;

import in.srain.cube.util.CLog;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the search bar, supplies sender names to ChatAdapter,
 * receives the search dialog's pick, and is the pull-to-refresh handler for refreshLayout.
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener, ChatAdapter.OnSenderNameListener,
        UserPickerDialog.OnUserSelectListener, PtrHandler {

    /**
     * Pull-to-refresh container. Its postDelayed also runs deferred work on the UI thread, and
     * every end of the app-notice chain calls refreshComplete on it.
     */
    private PtrFrameLayout refreshLayout;
    /**
     * Driven by updateConnectState. Tapping it opens Wi-Fi settings, reconnects or starts the IM
     * service, or resets the SDK session.
     */
    private NetWarnBannerView networkBanner;
    private RelativeLayout searchLayout;

    private SwipeMenuListView imNoticeList;
    private SwipeMenuListView appNoticeList;
    private SwipeMenuListView chatMessageList;
    private ImNoticeAdapter imNoticeAdapter;
    private AppNoticeAdapter appNoticeAdapter;
    /**
     * These are the list objects handed to the adapters in initContentView. loadImNotices and
     * loadChatSessions later reassign imNotices and chatSessions, while appNotices keeps the list
     * created in initData.
     */
    private List<ImNotice> imNotices;
    private List<ChatSession> chatSessions;
    private List<AppNotice> appNotices;
    private ChatAdapter chatAdapter;

    /**
     * Looked up only on phones, so on tablets they stay null and each use is null-checked.
     */
    private View noticeDivider;
    private View chatDivider;
    private View appNoticeHeader;

    /**
     * Taken from the Home activity. openItem and onActivityResult use its keyDialog, which
     * prepareKeyDialog sets up before it is shown.
     */
    private HomeController keyController;
    private UserDao userDao;
    /**
     * Local app table; mHandler reads all apps from it to pick those whose notification flag is
     * set.
     */
    private AppDao sessionDb;
    /**
     * openItem consults this before opening an app; a matching auth-status row blocks the open and
     * shows a message instead.
     */
    private AppAuthDao appStatusDb;
    private MessageDao chatSessionManager;
    private ImNoticeDao imNoticeManager;
    private NotificationDao notificationDb;
    /**
     * Apps with notifications enabled, rebuilt at the start of every chain; message index n refers
     * to entry n.
     */
    private List<AppInfo> pendingApps;
    /**
     * Size of pendingApps for the running chain. Every end of the chain resets it to zero, so a
     * late message with any index of zero or more ends at once.
     */
    private int pendingAppCount;
    /**
     * Incremented on each requestAppNotices; loader callbacks from an earlier round are dropped.
     */
    private int chainRound;
    private AppManager appLauncher;
    private ApiClient apiClient;
    private EncryptDao encryptor;
    /**
     * Read once from preferences in initData; openAppNotice encrypts it for native apps.
     */
    private String userId;

    /**
     * Kept so that a second tap on the search bar while the dialog is up does nothing. On tablets
     * it is dismissed and cleared once a hit is picked.
     */
    private UserPickerDialog<Object> searchDialog;

    /**
     * Tells the shared item and menu click listeners which of the three lists fired.
     */
    enum ListType {
        APP, NOTICE, CHAT
    }

    /**
     * Set by requestAppNotices. The next mHandler message, whatever its index, then rebuilds
     * pendingApps instead of loading an app, and clears the flag.
     */
    boolean needReload = false;
    /**
     * Drives the app-notice chain one request at a time. Message what = n means "load app n of
     * pendingApps"; each loader callback posts n + 1. Every way out of the chain resets
     * pendingAppCount and calls refreshLayout.refreshComplete().
     */
    public Handler mHandler = new Handler() {
        // Two kinds of message arrive here: the reload trigger while needReload is set, and
        // otherwise the index of the next app to load.
        public void handleMessage(Message msg) {
            // Once the fragment has no context, the message is dropped and the chain stops here.
            if (getAppContext() == null) {
                return;
            }

            if (needReload) {
                needReload = false;

                List<AppInfo> lists = sessionDb.getAllApps();
                if (lists.size() > 0) {
                    pendingApps = new ArrayList<AppInfo>();
                    for (AppInfo app : lists) {
                        // 有通知权限的应用
                        if (app.getNeedNotification() == BindFlag.TRUE.getValue()) {
                            // Only apps whose notification flag equals the TRUE value are queried;
                            // the rest get no request.
                            pendingApps.add(app);
                        }
                    }
                    // With apps to query, posting 0 re-enters this handler with needReload now
                    // false, so app 0 is the first one loaded.
                    pendingAppCount = pendingApps.size();
                    CLog.d("BaseFragment", "需要请求的应用通知数据个数：" + pendingAppCount);

                    if (pendingAppCount > 0) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        // 隐藏应用通知列表
                        if (appNoticeAdapter.getCount() == 0) {
                            // With no app to query, the list is hidden only when the adapter has
                            // nothing to show, so notices already shown stay visible.
                            appNoticeList.setVisibility(View.GONE);

                            if (appNoticeHeader != null) {
                                appNoticeHeader.setVisibility(View.GONE);
                            }
                        }
                        pendingAppCount = 0; // 清零

                        // No request follows, so the refresh spinner is closed here.
                        refreshLayout.refreshComplete();
                    }
                } else {
                    // 隐藏应用通知列表
                    if (appNoticeAdapter.getCount() == 0) {
                        // Same ending, taken when the local app table holds no apps at all.
                        appNoticeList.setVisibility(View.GONE);

                        if (appNoticeHeader != null) {
                            appNoticeHeader.setVisibility(View.GONE);
                        }
                    }
                    pendingAppCount = 0; // 清零

                    refreshLayout.refreshComplete();
                }
            } else {
                // what is the index into pendingApps.
                int index = msg.what;

                // The chain ends once the index passes the last app, or right away while Home
                // reports a login in progress. With three pending apps, messages 0, 1 and 2 each
                // load one app and message 3 ends the chain.
                if (((Home) getBaseActivity()).loginBusy || pendingAppCount <= index) {
                    // 显示应用通知列表
                    if (appNotices.size() > 0) {
                        // The final visibility follows the shared appNotices list rather than the
                        // adapter count.
                        appNoticeList.setVisibility(View.VISIBLE);

                        if (appNoticeHeader != null) {
                            appNoticeHeader.setVisibility(View.VISIBLE);
                        }
                    } else {
                        appNoticeList.setVisibility(View.GONE);

                        if (appNoticeHeader != null) {
                            appNoticeHeader.setVisibility(View.GONE);
                        }
                    }

                    pendingAppCount = 0; // 清零

                    refreshLayout.refreshComplete();
                } else {
                    // Each loader stores its index and round, and its callback posts index + 1, so
                    // only one request of the chain is in flight at a time.
                    String appBundleId = pendingApps.get(index).getAppBundleId();
                    AppNoticeLoader appNoticeLoader = new AppNoticeLoader(appBundleId, index);
                    apiClient.loadAppNotices(appBundleId, appNoticeLoader);
                }
            }
        }
    };

    /**
     * Callback for one app-notice request. round is copied from chainRound when the loader is
     * built, which happens after requestAppNotices has raised the counter. A later
     * requestAppNotices therefore makes the round of every older loader stale.
     */
    private class AppNoticeLoader implements in.srain.cube.request.RequestHandler {
        private String bundleId;
        private int position;
        private int round = chainRound;

        @Override
        public Object processOriginData(in.srain.cube.request.JsonData result) {
            return parseResponse(result);
        }

        @Override
        public void onRequestFinish(Object realResult) {
            handleResponse((in.srain.cube.request.JsonData) realResult);
        }

        /**
         * position is -1 for a round's opening request, so its callback posts message 0, which the
         * handler treats as the reload trigger.
         */
        AppNoticeLoader(String bundleId, int position) {
            this.bundleId = bundleId;
            this.position = position;
        }

        public in.srain.cube.request.JsonData parseResponse(in.srain.cube.request.JsonData result) {
            return null;
        }

        @Override
        public void onRequestFail(in.srain.cube.request.FailData error) {
            // A failed request still moves the chain on to the next app, unless a newer round has
            // begun.
            if (round != chainRound) {
                return;
            }
            mHandler.sendEmptyMessage(position + 1);
        }

        /**
         * The data field may hold one JSON object or an array. The object form is tried first, and
         * the array form only when that parse throws.
         */
        public void handleResponse(in.srain.cube.request.JsonData result) {
            ApiResponse response = ApiResponse.parse(result.toString());
            // A missing or unsuccessful response leaves the stored notices untouched, yet still
            // advances the chain below.
            if (response != null && response.getStatus() == ApiResponse.ApiResponseStatus.SUCCESS) {
                try {
                    AppNotice notice = AppNotice.parseNotificationList(new JSONObject(response.getData()), bundleId);
                    if (notice != null) {
                        if (appNoticeList.getVisibility() == View.GONE) {
                            appNoticeList.setVisibility(View.VISIBLE);
                        }
                        notificationDb.saveNotification(notice);
                    } else {
                        // 服务器已没有该应用的通知，删除本地缓存
                        notificationDb.deleteByBundleId(bundleId);
                    }
                    // After the save or delete, the adapter reloads and the list height is
                    // recomputed to fit its rows. The header shows only while the adapter has
                    // rows.
                    appNoticeAdapter.refresh();
                    appNoticeList.setListViewHeightBasedOnChildren();
                    if (appNoticeHeader != null) {
                        appNoticeHeader.setVisibility(appNoticeAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                    }
                } catch (JSONException jsonObjectError) {
                    CLog.d("BaseFragment", "应用通知数据不能转化为JSONObject");
                    try {
                        List<AppNotice> lists = AppNotice.parseNotificationList(new JSONArray(response.getData()), bundleId);
                        if (lists != null && lists.size() > 0) {
                            if (appNoticeList.getVisibility() == View.GONE) {
                                appNoticeList.setVisibility(View.VISIBLE);
                            }
                            notificationDb.saveNotifications(lists);
                        } else {
                            // 服务器已没有该应用的通知，删除本地缓存
                            notificationDb.deleteByBundleId(bundleId);
                        }
                        appNoticeAdapter.refresh();
                        appNoticeList.setListViewHeightBasedOnChildren();
                        if (appNoticeHeader != null) {
                            appNoticeHeader.setVisibility(appNoticeAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                        }
                    } catch (JSONException jsonArrayError) {
                        // When neither form parses, nothing is saved or deleted and the stored
                        // notices for this app stay as they were.
                        CLog.d("BaseFragment", "应用通知数据不能转化为JSONArray");
                    }
                }
            }

            // Reached on every outcome, including both parse failures, so the chain of the current
            // round always moves on to the next app.
            if (round == chainRound) {
                mHandler.sendEmptyMessage(position + 1);
            }
        }
    }

    /**
     * Listens for the key login result broadcasts. Only success is acted on: it redraws the
     * app-notice list and sets the header from the adapter count.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CLog.d("BaseFragment", "messageReceiver received action = " + intent.getAction());

            if (intent.getAction().equals("cn.com.galnevan.key.login_success")) {
                appNoticeAdapter.notifyDataSetChanged();
                appNoticeList.setListViewHeightBasedOnChildren();
                if (appNoticeHeader != null) {
                    appNoticeHeader.setVisibility(appNoticeAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
                }
            }
        }
    };

    /**
     * Chat events reload sessions from MessageDao, and IM notice events reload notices from
     * ImNoticeDao. Both go through the load methods, so the search source lists and the dividers
     * are updated as well.
     */
    BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CLog.d("BaseFragment", "messageReceiver received action = " + intent.getAction());

            if ("ACTION_MESSAGE_RECEIVED".equals(intent.getAction())
                    || "ACTION_GROUP_DELETE".equals(intent.getAction())
                    || "ACTION_EXIT_GROUP".equals(intent.getAction())
                    || "ACTION_MESSAGE_ISREAD".equals(intent.getAction())) {

                if (chatAdapter != null) {
                    chatAdapter.setData(loadChatSessions());
                }

                chatMessageList.setListViewHeightBasedOnChildren();
            } else if ("ACTION_IM_NOTICE_RECEIVED".equals(intent.getAction())
                    || "ACTION_IM_NOTICE_ISREAD".equals(intent.getAction())) {

                if (imNoticeAdapter != null) {
                    imNoticeAdapter.setData(loadImNotices());
                }
                imNoticeList.setListViewHeightBasedOnChildren();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_messages;
    }

    /**
     * initData must run first: it creates the lists the adapters wrap and the DAOs, and registers
     * the receivers.
     */
    @Override
    public void initContentView(View contentView) {
        initData();

        searchLayout = (RelativeLayout) contentView.findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.tv_search_title)).setText(R.string.search_messages);

        // 网络连接情况提示
        networkBanner = (NetWarnBannerView) contentView.findViewById(R.id.line_network);
        networkBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getBaseActivity().networkUtil.ac(getAppContext())) { // 无网络连接，打开系统网络设置
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                } else {
                    // With imAuthState 1, the IM service is sent a reconnect broadcast if it is
                    // running and started otherwise. Any other state resets the SDK session
                    // instead.
                    if (((Home) getBaseActivity()).imAuthState == 1) {
                        // 服务已运行则发送重连广播，否则启动服务
                        boolean exist = AppManager.getInstance(getBaseActivity()).isServiceRunning(XXService.class.getCanonicalName());
                        if (exist) {
                            Intent intent = new Intent("cn.com.galnevan.AppHall2016.RECONNECT_ALARM");
                            getBaseActivity().sendBroadcast(intent);
                        } else {
                            Intent service = new Intent(getBaseActivity(), XXService.class);
                            getBaseActivity().startService(service);
                        }
                    } else {
                        ((Home) getBaseActivity()).resetSdkSession();
                    }
                }
            }
        });

        // 初始化连接状态
        updateConnectState(0);
        // updateConnectState(0) first hides the banner. The activity's current xmppState is
        // applied only when imAuthState is 1.
        if (((Home) getBaseActivity()).imAuthState == 1) {
            updateConnectState(((Home) getBaseActivity()).xmppState);
        }

        // On tablets these three views are never looked up and stay null.
        if (!getBaseActivity().application.isTablet) {
            noticeDivider = contentView.findViewById(R.id.view_horizontal_line);
            appNoticeHeader = contentView.findViewById(R.id.view_app_notifications);
            chatDivider = contentView.findViewById(R.id.view_chatting_messages_line);
        }
        appNoticeList = (SwipeMenuListView) contentView.findViewById(R.id.smListView_app_notifications);
        imNoticeList = (SwipeMenuListView) contentView.findViewById(R.id.smListView_chatting_notice);
        chatMessageList = (SwipeMenuListView) contentView.findViewById(R.id.smListView_chatting_messages);

        // 应用通知列表
        appNoticeList.setDrawingCacheEnabled(false);
        appNoticeList.setScrollingCacheEnabled(false);
        // Each list gets its own ListItemClickListener tagged with its ListType; that listener
        // routes the tapped item to openItem.
        appNoticeList.setOnItemClickListener(new ListItemClickListener(ListType.APP));

        // 公告提醒列表
        imNoticeList.setDrawingCacheEnabled(false);
        imNoticeList.setScrollingCacheEnabled(false);
        imNoticeList.setOnItemClickListener(new ListItemClickListener(ListType.NOTICE));
        
        // 聊天列表
        chatMessageList.setDrawingCacheEnabled(false);
        chatMessageList.setScrollingCacheEnabled(false);
        chatMessageList.setOnItemClickListener(new ListItemClickListener(ListType.CHAT));

        // step 1. create a SwipeMenuCreator
        SwipeMenuBuilder menuBuilder = SwipeMenuBuilder.create(getAppContext());
        // The chat list's menu index later reaches updatePlacedTop as the operation: 0 toggles
        // pinning and 1 deletes.
        SwipeMenuCreator menuCreator = menuBuilder.createMenuCreator(true);
        // set creator
        chatMessageList.setMenuCreator(menuCreator);

        // step 2. listener item click event
        chatMessageList.setOnMenuItemClickListener(new MenuItemClickListener(ListType.CHAT));

        // The IM notice list gets the creator returned by addDeleteItem. Any item of its menu
        // clears all IM notices.
        menuCreator = menuBuilder.addDeleteItem(R.string.delete);
        imNoticeList.setMenuCreator(menuCreator);
        imNoticeList.setOnMenuItemClickListener(new MenuItemClickListener(ListType.NOTICE));

        // 下拉刷新
        refreshLayout = (PtrFrameLayout) contentView.findViewById(R.id.fragment_ptr_home_ptr_frame);
        // PullRefreshHelper sets up the refresh header. This fragment then becomes the handler, so
        // pulls reach checkCanDoRefresh and onRefreshBegin.
        new PullRefreshHelper(getAppContext(), refreshLayout, 2).initRefresh();
        refreshLayout.setPtrHandler(this);
        // A horizontal drag, as used to open row menus, does not start a pull.
        refreshLayout.disableWhenHorizontalMove(true);

        // The app-notice list starts hidden and the chain shows it once notices exist. appNotices
        // was just created empty, so the header starts hidden too.
        appNoticeList.setVisibility(View.GONE);
        appNoticeAdapter = new AppNoticeAdapter(getAppContext(), appNotices);
        appNoticeList.setAdapter(appNoticeAdapter);
        if (appNoticeHeader != null) {
            appNoticeHeader.setVisibility(appNotices.size() == 0 ? View.GONE : View.VISIBLE);
        }

        imNoticeAdapter = new ImNoticeAdapter(getAppContext(), imNotices);
        imNoticeList.setAdapter(imNoticeAdapter);

        chatAdapter = new ChatAdapter(getAppContext(), chatMessageList, chatSessions);
        chatAdapter.setSenderNameListener(this);
        chatMessageList.setAdapter(chatAdapter);

        // app节点，默认显示空白页面
        if (getBaseActivity().application.isTablet) {
            // On tablets the right pane shows EmptyFragment 100 ms after setup.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFragment(R.id.fl_message_content, EmptyFragment.class, null);
                }
            }, 100);
        }

        // The first automatic refresh starts 300 ms later. Through onRefreshBegin it calls
        // refreshData after another 400 ms.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 300);
    }

    /**
     * The receivers are registered on the activity, so onDestroy must unregister them there. The
     * user id is read here only once.
     */
    private void initData() {
        chatSessions = new ArrayList<ChatSession>();
        appNotices = new ArrayList<AppNotice>();
        imNotices = new ArrayList<ImNotice>();
        userDao = new UserDao(getAppContext());
        notificationDb = new NotificationDao(getAppContext());
        sessionDb = new AppDao(getAppContext());
        chatSessionManager = new MessageDao(getAppContext());
        imNoticeManager = new ImNoticeDao(getAppContext());
        appStatusDb = new AppAuthDao(getAppContext());
        apiClient = ApiClient.getInstance();
        appLauncher = AppManager.getInstance(getAppContext());
        encryptor = new EncryptDao(getAppContext());
        userId = PreferenceUtils.getString(getAppContext(), "UserId");

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_MESSAGE_RECEIVED");
        filter.addAction("ACTION_GROUP_DELETE");
        filter.addAction("ACTION_EXIT_GROUP");
        filter.addAction("ACTION_MESSAGE_ISREAD");
        filter.addAction("ACTION_IM_NOTICE_RECEIVED");
        filter.addAction("ACTION_IM_NOTICE_ISREAD");
        getBaseActivity().registerReceiver(noticeReceiver, filter);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("cn.com.galnevan.key.login_success");
        filter2.addAction("cn.com.galnevan.key.login_failure");
        getBaseActivity().registerReceiver(messageReceiver, filter2);

        // getBaseActivity is cast to Home here and throughout, so this fragment works only inside
        // Home; anywhere else the cast throws.
        keyController = ((Home)getBaseActivity()).keyManager;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        CLog.d("BaseFragment", "MessageFragment onHiddenChanged...  hidden = " + hidden);

        // Becoming visible again reloads all data, after a 200 ms delay on tablets and at once on
        // phones.
        if (!hidden) {
            int delay = 0;
            if (getBaseActivity().application.isTablet) {
                delay = 200;
            }
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            }, delay);
        }
    }

    /**
     * Does nothing while Home is logging in or after an IM kick-off. Otherwise the local lists are
     * refreshed at once and app notices follow through the request chain.
     */
    public void refreshData() {
        if (((Home) getBaseActivity()).loginBusy || ((Home) getBaseActivity()).uiState == Home.UiState.IM_KICK_OFF) {
            return;
        }

        // 加载公告提醒
        imNoticeAdapter.setData(loadImNotices());
        imNoticeList.setListViewHeightBasedOnChildren();

        // 加载聊天消息
        chatAdapter.setData(loadChatSessions());
        chatMessageList.setListViewHeightBasedOnChildren();

        requestAppNotices();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CLog.d("BaseFragment", "MessageFragment onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);

        // Request 16 with RESULT_OK and data puts the returned password extra into the open key
        // dialog and clears its status text. Request 18 shows the connected prompt when the
        // bracelet or the LE controller reports a connection.
        switch (requestCode) {
            case 16:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String password = data.getStringExtra("password");
                        if (keyController.keyDialog != null && keyController.keyDialog.isShowing()) {
                            keyController.keyDialog.clearInput();
                            keyController.keyDialog.setPassword(password);
                            keyController.keyDialog.setStatusText("");
                        }
                    }
                }
                break;
            case 18:
                if (keyController.keyDialog != null && keyController.keyDialog.isShowing()) {
                    ConnectionState connectionState = ((Home) getBaseActivity()).braceletController.connectionState;
                    if (connectionState == ConnectionState.CONFIG_SUCCESS || connectionState == ConnectionState.CONNECTED || LeController.INSTANCE.connectState) {
                        keyController.keyDialog.showConnectedPrompt();
                    }
                }
                break;
        }

        // Each result, whatever its code, is also passed on to a ChattingFragment if one is found.
        ChattingFragment chatFragment = (ChattingFragment) findFragment(ChattingFragment.class);
        if (chatFragment != null) {
            chatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered on the activity in initData; without this they would stay
        // registered after the fragment is destroyed.
        getBaseActivity().unregisterReceiver(noticeReceiver);
        getBaseActivity().unregisterReceiver(messageReceiver);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_search: // 搜索
                // The search source is rebuilt on each tap from the current lists: app notices
                // first, then IM notices, then chat sessions. The dialog allows one pick, which
                // arrives in onSearchSelected.
                List<Object> searchList = new ArrayList<Object>();
                if (appNotices != null && appNotices.size() > 0) {
                    searchList.addAll(appNotices);
                }
                if (imNotices != null && imNotices.size() > 0) {
                    searchList.addAll(imNotices);
                }
                if (chatSessions != null && chatSessions.size() > 0) {
                    searchList.addAll(chatSessions);
                }

                // A dialog already on screen is left as it is, and the list built above is
                // discarded.
                if (searchDialog != null && searchDialog.isShowing()) {
                    return;
                }
                searchDialog = new UserPickerDialog<Object>(getAppContext(), R.style.custom_dialog, searchList);
                searchDialog.setMultiSelect(false);
                searchDialog.setHintText(R.string.input_messageTitle);
                searchDialog.setOnUserSelectListener(this);
                searchDialog.getWindow().setWindowAnimations(R.style.dialog_anim_style_2);
                searchDialog.show();
                break;
        }
    }

    private class MenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

        private ListType listType;

        public MenuItemClickListener(ListType listType) {
            this.listType = listType;
        }

        @Override
        public boolean onMenuItemClick(SwipeMenuView view, final int position, SwipeMenuItem menuItem, int index) {
            // For IM notices the whole notice store is cleared after 300 ms, whatever the position
            // or item, and ACTION_MESSAGE_DETELE is broadcast with isSelfDelete set.
            if (listType == ListType.NOTICE) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imNoticeManager.clearImNotices();

                        imNoticeAdapter.setData(loadImNotices());
                        imNoticeList.setListViewHeightBasedOnChildren();

                        Intent intent= new Intent("ACTION_MESSAGE_DETELE");
                        intent.putExtra("isSelfDelete", true);
                        getAppContext().sendBroadcast(intent);
                    }
                }, 300);
            } else if (listType == ListType.CHAT) {
                // For chats the menu index is passed on as the operation, with the pinned ids kept
                // under the Chat_PlaceTopIds key.
                ChatSession session = chatAdapter.getSession(position);
                updatePlacedTop(index, session, "Chat_PlaceTopIds");
            }

            return false;
        }
    }

    /**
     * 点击消息项事件
     */
    private class ListItemClickListener implements AdapterView.OnItemClickListener {

        private ListType listType;

        public ListItemClickListener(ListType listType) {
            this.listType = listType;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each list maps the position back to its own adapter's item; openItem ignores a null
            // result.
            if (listType == ListType.APP) {
                openItem(appNoticeAdapter.getNotice(position));
            } else if (listType == ListType.NOTICE) {
                openItem(imNoticeAdapter.getNotice(position));
            } else if (listType == ListType.CHAT) {
                openItem(chatAdapter.getSession(position));
            }
        }
    }

    @Override
    public void loadSenderName(final String sender, final ChatAdapter.ViewHolder holder, final ChatMessage entity, final ChatAdapter adapterRef) {
        // Skips empty senders and group conference addresses. For other senders, the part before
        // the first "@" is looked up, so "u100@host" gives "u100".
        if (!TextUtils.isEmpty(sender) && !sender.endsWith("@" + cn.com.galnevan.EnterpriseHall.xmpp.core.XmppConfig.CONFERENCE)) {
            final String _sender = sender.split("@")[0];
            // A new Handler is built for each call. UserInfoCallback is given 1 as the success
            // code and -1 as the failure code, and on success msg.obj carries the UserInfo.
            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (getAppContext() == null) {
                        return;
                    }

                    // The name stays empty on failure. With a message entity, the row's content
                    // text is rebuilt with the name. Without one, the avatar comes from the
                    // locally stored name and the name text from the fetched one.
                    String userName = "";
                    switch (msg.what) {
                        case -1:
                            CLog.d("BaseFragment", "获取用户信息失败--------》 " + sender);
                            break;
                        case 1:
                            userName = ((UserInfo)msg.obj).getName();
                            break;
                    }
                    if (entity != null) {
                        holder.contentText.setText(adapterRef.getSenderText(entity, userName));
                    } else {
                        adapterRef.setAvatar(holder.avatarView, userDao.getNameById(_sender));
                        holder.nameText.setText(userName);
                    }
                }
            };
            UserInfoCallback userInfoCallback = new UserInfoCallback(handler, 1, -1);
            apiClient.loadUserInfo(_sender, userInfoCallback);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull may start only when the content is scrolled to its top, as the library's default
        // check decides.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 400);
    }

    private void requestAppNotices() {
        // Starts a new round. needReload makes the next handler message rebuild pendingApps, and
        // the counter bump makes loaders of every earlier round stale. The opening request has an
        // empty bundle id and position -1, so its callback posts message 0.
        needReload = true;
        chainRound++;

        AppNoticeLoader appNoticeLoader = new AppNoticeLoader("", -1);
        apiClient.loadAppNotices("", appNoticeLoader);
    }

    @Override
    public void onSearchSelected(Object object) {
        // On tablets the dialog is closed once a hit is chosen, because the item opens in the
        // right pane; on phones it is left as it is.
        if (getBaseActivity().application.isTablet && searchDialog != null && searchDialog.isShowing()) {
            searchDialog.dismiss();
            searchDialog = null;
        }

        openItem(object);
    }

    public void updateConnectState(int connectedState) {
        CLog.d("BaseFragment", "[MessageFragment] updateConnectState...    connectedState = " + connectedState);

        // 1 means connecting: the banner shows progress and cannot be clicked, and its text reads
        // auto password login while Home is busy logging in. -1 shows an error and makes it
        // clickable. 0 hides it. Any other value changes nothing.
        if (connectedState == 1) {
            if (!((Home) getBaseActivity()).loginBusy) { // 连接xmpp
                networkBanner.setNetWarnText(getString(R.string.connecting_server));
            } else { // 正在自动密码登录
                networkBanner.setNetWarnText(getString(R.string.auto_pswd_login_in));
            }

            networkBanner.showProgress(true);
            networkBanner.setClickable(false);
        } else if (connectedState == -1) {
            // After a password login, the error text is set only when the ac check fails, or when
            // the XMPP service exists but is not authenticated; otherwise the banner keeps its
            // earlier text. Without a prior login the auto-login failure text is used.
            boolean isLogin = PreferenceUtils.getBoolean(getAppContext(), "PswdHasLogin");
            if (isLogin) {
                if (!getBaseActivity().networkUtil.ac(getAppContext())
                        || (((Home) getBaseActivity()).xmppService != null && !((Home) getBaseActivity()).xmppService.isAuthenticated())) { // 连接服务器失败
                    networkBanner.setNetWarnText(getString(R.string.connect_server_error));
                }
            } else { // 自动密码登录失败
                networkBanner.setNetWarnText(getString(R.string.auto_pswd_login_failure));
            }

            networkBanner.showProgress(false);
            networkBanner.setClickable(true);
        } else if (connectedState == 0) {
            networkBanner.hide();
            networkBanner.setClickable(true);
        }
    }

    private List<ChatSession> loadChatSessions() {
        // The chat divider shows only when at least one session exists.
        List<ChatSession> sessions = chatSessionManager.getChatSessions();
        chatSessions = sessions; // what the search looks through
        if (chatDivider != null) {
            if (sessions.size() > 0) {
                chatDivider.setVisibility(View.VISIBLE);
            } else {
                chatDivider.setVisibility(View.GONE);
            }
        }

        return sessions;
    }

    private List<ImNotice> loadImNotices() {
        // The notice divider shows only when at least one IM notice exists.
        List<ImNotice> notices = imNoticeManager.getImNotices();
        imNotices = notices; // what the search looks through
        if (noticeDivider != null) {
            if (notices.size() > 0) {
                noticeDivider.setVisibility(View.VISIBLE);
            } else {
                noticeDivider.setVisibility(View.GONE);
            }
        }

        return notices;
    }

    private void openItem(Object itemObject) {
        // Dispatches on the item's runtime type; null and any other type do nothing.
        if (itemObject != null) {
            if (itemObject instanceof ChatSession) { // 聊天会话
                ChatSession session = (ChatSession) itemObject;
                String sessionId = session.getSessionId();
                // The chat title is the locally stored user name for the session id, or empty when
                // that user is unknown.
                UserInfo userInfo = userDao.getUserInfo(sessionId);
                String title = "";
                if (userInfo != null) {
                    title = userInfo.getName();
                }

                if (getBaseActivity().application.isTablet) {
                    Intent intent = new Intent();
                    intent.putExtra("sessionId", sessionId);
                    intent.putExtra("username", title);
                    showFragment(R.id.fl_message_content, ChattingFragment.class, intent);
                } else {
                    Intent intent = new Intent(getActivity(), ChattingAct.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //关闭已经开启的ChattingAct
                    intent.putExtra("sessionId", sessionId);
                    intent.putExtra("username", title);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            } else if (itemObject instanceof AppNotice) { // 应用通知提醒
                final AppNotice appNotice = (AppNotice) itemObject;
                AppDao appInfoDb = new AppDao(getAppContext());
                // The app is looked up by the notice's bundle id through a new AppDao.
                final AppInfo appInfo = appInfoDb.findByBundleId(appNotice.getBundleId());
                if (appInfo != null) {
                    if (appInfo.getHasKey() == BindFlag.TRUE.ordinal()) { // 应用需要KEY验权
                        // With no key bound, the key dialog is prepared. It shows the TF card
                        // dialog for TF keys; for other key types it shows the connected prompt
                        // only when the bracelet or the LE controller is connected. Nothing opens
                        // on this path.
                        if (!PreferenceUtils.getBoolean(getAppContext(), "HasKey")) {
                            keyController.prepareKeyDialog();
                            String keyType = PreferenceUtils.getString(getAppContext(), "KeyType");
                            if (KeyType.TF.getValue().equals(keyType)) {//TF卡设备
                                keyController.keyDialog.showTfKeyDialog();
                            } else {
                                if (((Home) getBaseActivity()).braceletController != null) {
                                    ConnectionState connectionState = ((Home) getBaseActivity()).braceletController.connectionState;
                                    if (connectionState == ConnectionState.CONFIG_SUCCESS
                                            || connectionState == ConnectionState.CONNECTED
                                            || LeController.INSTANCE.connectState) { // 已连接
                                        keyController.keyDialog.showConnectedPrompt();
                                    }
                                }
                            }
                        } else { // 设备已经绑定
                            // With a bound key and KeyHasLogin set, the app opens unless
                            // appStatusDb holds an auth-status row with the TRUE flag for it.
                            if (PreferenceUtils.getBoolean(getAppContext(), "KeyHasLogin")) {
                                // 密码已正确，打开应用
                                if (appStatusDb.hasAuthStatus(BindFlag.TRUE.ordinal(), appInfo.getAppBundleId())) {
                                    // 无该应用的监听端口信息，不可以打开应用
                                    getBaseActivity().messageHelper.showMessage(getBaseActivity(), getString(R.string.app_listen_port_is_no_start), null);
                                } else {
                                    openAppNotice(appInfo, appNotice);
                                }
                            } else { // 没有设置密码或密码未校验
                                // With no verified password, a stored KeySN leads to key input
                                // when KeyDialog.inputMode is 1, and to the controller's key
                                // prompt otherwise. With no KeySN, the device is probed the same
                                // way as in the unbound case.
                                if (!TextUtils.isEmpty(PreferenceUtils.getString(getAppContext(), "KeySN"))) {
                                    if (KeyDialog.inputMode == 1) {
                                        keyController.prepareKeyDialog();
                                        keyController.keyDialog.showKeyInput();
                                    } else {
                                        keyController.showKeyPrompt();
                                    }
                                } else {
                                    // 需要探测设备
                                    keyController.prepareKeyDialog();
                                    String keyType = PreferenceUtils.getString(getAppContext(), "KeyType");
                                    if (KeyType.TF.getValue().equals(keyType)) { //TF卡设备
                                        keyController.keyDialog.showTfKeyDialog();
                                    } else {
                                        if (((Home) getBaseActivity()).braceletController != null) {
                                            ConnectionState connectionState = ((Home) getBaseActivity()).braceletController.connectionState;
                                            if (connectionState == ConnectionState.CONFIG_SUCCESS
                                                    || connectionState == ConnectionState.CONNECTED
                                                    || LeController.INSTANCE.connectState) { // 已连接
                                                keyController.keyDialog.showConnectedPrompt();
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } else { // 无须KEY
                        // Apps that need no key are checked against the FALSE flag row instead.
                        if (appStatusDb.hasAuthStatus(BindFlag.FALSE.ordinal(), appInfo.getAppBundleId())) {
                            // 无该应用的监听端口信息，不可以打开应用
                            getBaseActivity().messageHelper.showMessage(getBaseActivity(), getString(R.string.app_listen_port_is_no_start), null);
                        } else {
                            openAppNotice(appInfo, appNotice);
                        }
                    }
                } else { // 本地无此应用信息，使用固定接口地址和token打开
                    // The notice opens as an inner app with a fixed request address and the
                    // ApiClient's current token.
                    Bundle bundle = new Bundle();
                    bundle.putString("AppTitle", appNotice.getTitle());
                    bundle.putString("Token", apiClient.getToken());
                    bundle.putString("RequestUrl", "http://127.0.0.1:30020/ZEMMInterface/api/");
                    if (getBaseActivity().application.isTablet) {
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        showFragment(R.id.fl_message_content, CordovaFragment.class, intent);

                        // 延迟刷新应用通知
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This starts a fresh round, so any chain still running stops
                                // advancing.
                                requestAppNotices();
                            }
                        }, 500);
                    } else {
                        IntentHelper.startActivity(getAppContext(), InnerAppAct.class, bundle);
                        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                    }
                }
            } else if (itemObject instanceof ImNotice) {
                // An IM notice opens the notice list screen, not the single notice.
                if (getBaseActivity().application.isTablet) {
                    showFragment(R.id.fl_message_content, IMNoticeFragment.class, null);
                } else {
                    Intent intent = new Intent(getActivity(), IMNoticeAct.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        }
    }

    private void openAppNotice(AppInfo appInfo, AppNotice appNotice) {
        // Branches on the app type name, Native, Inner or Web; any other name does nothing. A
        // native app is launched with the encrypted user id as the EncryptParams extra, together
        // with the notice's request params.
        if (appInfo.getAppType().equals(AppType.Native.getName())) { // 本地应用
            // 调用本地应用
            String encryptUserId = encryptor.encrypt(userId);
            Map<String, String> extras = new HashMap<String, String>();
            extras.put("EncryptParams", encryptUserId);
            appLauncher.openApp(appInfo.getAppBundleId(), extras, appNotice.getRequestParams());
        } else if (appInfo.getAppType().equals(AppType.Inner.getName())) { // 内部应用
            // Inner apps receive AppInfo, OpenUrl and RequestParams: in CordovaFragment on
            // tablets, or in InnerAppAct on phones.
            if (getBaseActivity().application.isTablet) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("AppInfo", appInfo);
                bundle.putString("OpenUrl", appNotice.getOpenUrl());
                bundle.putString("RequestParams", appNotice.getRequestParams());
                intent.putExtras(bundle);
                showFragment(R.id.fl_message_content, CordovaFragment.class, intent);
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("AppInfo", appInfo);
                bundle.putString("OpenUrl", appNotice.getOpenUrl());
                bundle.putString("RequestParams", appNotice.getRequestParams());

                IntentHelper.startActivity(getAppContext(), InnerAppAct.class, bundle);
                getBaseActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        } else if (appInfo.getAppType().equals(AppType.Web.getName())) { // 网络应用
            // Web apps receive the same three values: in WebAppFragment on tablets, or in
            // WebAppAct on phones.
            Bundle bundle = new Bundle();
            bundle.putSerializable("AppInfo", appInfo);
            bundle.putString("OpenUrl", appNotice.getOpenUrl());
            bundle.putString("RequestParams", appNotice.getRequestParams());
            if (getBaseActivity().application.isTablet) {
                Intent intent = new Intent();
                intent.putExtras(bundle);
                showFragment(R.id.fl_message_content, WebAppFragment.class, intent);
            } else {
                IntentHelper.startActivity(getAppContext(), WebAppAct.class, bundle);
                getBaseActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }
    }

    private void updatePlacedTop(final int operateType, final ChatSession session, final String key) {
        // Pinned ids are stored as one comma-joined string under key and split into idList before
        // the delayed work runs. operateType 0 toggles the session's pin and 1 deletes the
        // session; other values do nothing.
        if (session == null) {
            return;
        }

        final List<String> idList = new ArrayList<String>();
        String ids = PreferenceUtils.getString(getAppContext(), key);
        if (!TextUtils.isEmpty(ids)) {
            // A string without a comma is taken as one id, and an empty string gives an empty
            // list.
            if (ids.contains(",")) {
                idList.addAll(Arrays.asList(ids.split(",")));
            } else {
                idList.add(ids);
            }
        }
        switch (operateType) {
            case 0: // 置顶操作
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The id's presence is flipped: with "a,b" stored, toggling b leaves "a",
                        // and toggling c gives "a,b,c".
                        String sessionId = session.getSessionId();
                        if (idList.contains(sessionId)) {
                            idList.remove(sessionId);
                        } else {
                            idList.add(sessionId);
                        }
                        if (idList.size() > 0) {
                            StringBuffer buffer = new StringBuffer();
                            for (String id : idList) {
                                buffer.append(id);
                                buffer.append(",");
                            }
                            // The trailing comma is cut off. An empty list is saved as an empty
                            // string.
                            String topIds = buffer.substring(0, buffer.length() - 1).toString();
                            PreferenceUtils.putString(getAppContext(), key, topIds);
                        } else {
                            PreferenceUtils.putString(getAppContext(), key, "");
                        }

                        chatAdapter.setData(loadChatSessions());
                        chatMessageList.setListViewHeightBasedOnChildren();
                    }
                }, 300);
                break;
            case 1: // 删除操作
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String sessionId = session.getSessionId();
                        // The session's history is removed first, then its id is dropped from the
                        // pins, whether or not it was pinned.
                        chatSessionManager.removeSession(sessionId); // 删除数据库中相关历史会话数据

                        if (idList.contains(sessionId)) {
                            idList.remove(sessionId);
                        }
                        if (idList.size() > 0) {
                            StringBuffer buffer = new StringBuffer();
                            for (String id : idList) {
                                buffer.append(id);
                                buffer.append(",");
                            }
                            String topIds = buffer.substring(0, buffer.length() - 1).toString();
                            PreferenceUtils.putString(getAppContext(), key, topIds);
                        } else {
                            PreferenceUtils.putString(getAppContext(), key, "");
                        }

                        chatAdapter.setData(loadChatSessions());
                        chatMessageList.setListViewHeightBasedOnChildren();

                        // Other listeners learn which session was deleted through the sessionId
                        // extra.
                        Intent intent = new Intent("ACTION_MESSAGE_DETELE");
                        intent.putExtra("sessionId", sessionId);
                        getAppContext().sendBroadcast(intent);
                    }
                }, 300);
                break;
        }
    }
}

/*
 * Runs as a sticky Android bound service that owns one shared XmppConfig connection and exposes
 * chat, roster and group operations to bound clients through LocalBinder. Most network calls are
 * queued on a single-thread executor so they run one at a time off the main thread, while login
 * runs on its own thread tracked in loginThread so that a new login can interrupt an earlier one.
 * Results are posted back to the main thread through mainHandler, which updates connectionState
 * (-1 failed, 1 connecting, 0 connected) and calls each ConnectionListener, or they are sent out
 * as broadcast intents. A failure schedules a reconnect alarm with a doubling delay, and the alarm
 * receiver and application state changes call login again with the stored account and password.
 * onCreate must run before any exposed method, since it builds the executor, the DAOs and the
 * alarm intent.
 */
package cn.com.galnevan.EnterpriseHall.xmpp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.util.AppManager;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.xmpp.core.LoginResult;
import cn.com.galnevan.EnterpriseHall.xmpp.core.AcceptAllListener;
import cn.com.galnevan.EnterpriseHall.xmpp.core.XmppConfig;
import cn.com.galnevan.EnterpriseHall.xmpp.core.ManualSubscribeListener;
import cn.com.galnevan.EnterpriseHall.xmpp.core.manager.GroupCallback;
import cn.com.galnevan.EnterpriseHall.xmpp.core.manager.GroupManager;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;

import in.srain.cube.util.CLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天核心服务<br>
 * 连接服务器,监听消息等
 */
public class XXService extends BaseService implements EHApplication.OnStateChangeListener {

    private static final String TAG = "BaseService";

    // Binder given to clients
    private final IBinder binder = new LocalBinder();
    /**
     * Created on the thread that constructs the service, which is the main thread for a service
     * the system creates; every post* method goes through it, so connectionState changes and
     * listener calls happen on that thread.
     */
    Handler mainHandler = new Handler();

    /**
     * Receives onXmppRegisterNeeded when the reconnect alarm or a state change finds no stored
     * account or password; onDestroy sets it to null.
     */
    private RosterRequestListener serviceCallback;

    // Property
    public int connectionState = -1;

    // Reconnect alarm intent
    private PendingIntent reconnectPendingIntent;
    /**
     * Seconds until the next reconnect alarm. It is doubled after each alarm is set, capped at
     * 600, and reset to 5 by onConnected, so successive delays are 5, 10, 20, 40, 80, 160, 320,
     * 600, 600.
     */
    private int reconnectDelay = 5;
    /**
     * onCreate registers reconnectReceiver for this same action string, so the PendingIntent built
     * from this intent is delivered to that receiver.
     */
    private Intent reconnectIntent = new Intent("cn.com.galnevan.AppHall2016.RECONNECT_ALARM");
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver reconnectReceiver = new ReconnectReceiver();

    // DAL
    private UserDao chatDatabase;
    /**
     * Read by isOnline, which compares the stored presence value for a jid.
     */
    private FriendDao presenceManager;

    // Currently displayed chat message list
    public HashSet<String> chatTargets = new HashSet<>();
    // The chat jids bound to this service (the same set: a chat binds with its jid as data)
    public HashSet<String> boundSessions = chatTargets;

    // External listeners
    private HashSet<ConnectionListener> connectionListeners = new HashSet<>();

    // Users xmppConnection object
    private XmppConfig xmppConnection;
    /**
     * Passed to the connection only inside login, so a listener set after a login has started
     * reaches the connection on the next login.
     */
    private ManualSubscribeListener statusListener;
    private AcceptAllListener packetListener;
    /**
     * Thread of the running login, or null. login's finally block clears it only while it still
     * refers to that thread, and cancelLogin clears it as well.
     */
    private Thread loginThread;

    public void setRosterRequestListener(RosterRequestListener serviceCallback) {
        this.serviceCallback = serviceCallback;
    }

    public void addConnectionListener(ConnectionListener listener) {
        // The contains check keeps repeated adds of the same listener from changing anything,
        // since the set holds each listener once.
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        if (connectionListeners.contains(listener)) {
            connectionListeners.remove(listener);
        }
    }

    public void setStatusListener(ManualSubscribeListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setPacketListener(AcceptAllListener packetListener) {
        this.packetListener = packetListener;
    }

    /**
     * Bound clients cast the IBinder from onBind to this class and call getService to reach the
     * running instance directly.
     */
    public class LocalBinder extends Binder {
        public XXService getService() {
            return XXService.this;
        }
    }

    /* Begin service lifecycle events */
    @Override
    public IBinder onBind(Intent intent) {
        super.onBind(intent);
        // The data URI of the bind intent is taken as the jid of the chat being shown. Binding
        // with one replaces the whole set, so a single chat counts as open at a time; binding with
        // no data leaves the set as it is.
        String userJid = intent.getDataString();
        if (userJid != null) {
            chatTargets.clear();
            chatTargets.add(userJid);
        }

        // The same binder object is returned to every client.
        return binder;
    }


    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        // A rebind with a jid replaces the open chat in the same way as onBind.
        String userJid = intent.getDataString();
        if (userJid != null) {
            chatTargets.clear();
            chatTargets.add(userJid);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        super.onUnbind(intent);

        // Unbinding with a jid removes just that jid, so onMessageReceived no longer treats that
        // chat as open and notifies for it again.
        String userJid = intent.getDataString();
        if (userJid != null) {
            chatTargets.remove(userJid);
        }

        return true; // return true to allow onRebind() to be called later
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers for onStateChanged; onDestroy removes it again.
        EHApplication.getInstance().stateListeners.add(this);

        networkChecker = in.srain.cube.f.f.qx();

        // One worker thread means queued operations run in the order they were submitted, for
        // example a createGroup submitted before inviteUsers finishes first.
        executor = Executors.newSingleThreadExecutor();
        presenceManager = new FriendDao(this);

        chatDatabase = new UserDao(this);
        // Request code 0 with FLAG_UPDATE_CURRENT yields a PendingIntent matching the one used by
        // every alarm here, which is what lets am.cancel in onDestroy and onConnectionFailed
        // remove an alarm set earlier.
        reconnectPendingIntent = PendingIntent.getBroadcast(this, 0, reconnectIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        registerReceiver(reconnectReceiver, new IntentFilter("cn.com.galnevan.AppHall2016.RECONNECT_ALARM"));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Stop self from getting killed, so we can have a lasting connection...
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EHApplication.getInstance().stateListeners.remove(this);

        // Stop listening to chat messages
        chatTargets.clear();

        // Remove any reconnection alarm
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm is cancelled and the receiver unregistered before logout, so no reconnect
        // fires during shutdown.
        am.cancel(reconnectPendingIntent);
        unregisterReceiver(reconnectReceiver);

        // Attempt a graceful logout
        logout();

        // logout has only queued its work at this point, so the "logout" failure it posts later
        // reaches no listener once the set is cleared here.
        connectionListeners.clear();
        serviceCallback = null;

        // shutdown still lets tasks already queued run, including the logout task submitted above.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }


    /* Begin exposed interface methods */

    public void register(final String username, final String password) {

        // When networkChecker.ac returns false the failure is handled right away on the calling
        // thread and nothing is queued.
        if (!networkChecker.ac(this)) {
            onConnectionFailed("network error");
            return;
        }
        // Listeners see state 1 before the executor starts the registration.
        postConnecting();
        // Register on a background thread
        executor.execute(new Runnable() {
            public void run() {
                try {
                    CLog.d(TAG, "【" + username + "】开始注册");

                    // Creates the shared connection lazily under the service lock, because
                    // register, login and sendMessage run on different threads and must end up
                    // with one instance.
                    synchronized (XXService.this) {
                        if (xmppConnection == null) {
                            xmppConnection = new XmppConfig(XXService.this);
                        }
                    }

                    LoginResult result = xmppConnection.register(username, password);
                    // Any result other than LoginResult.SUCCESS passes its message on as the
                    // failure reason, which onConnectionFailed compares with its list of reasons
                    // that get no reconnect.
                    if (result == LoginResult.SUCCESS) {
                        postLoginSuccess();

                    } else {
                        postConnectionFailed(result.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    String error = e.getLocalizedMessage();

                    CLog.d(TAG, "注册失败：" + error);
                    // The cause's message is appended lowercased on a new line, e.g. "connect
                    // failed" with cause "Broken Pipe" gives "connect failed\nbroken pipe"; that
                    // combined string equals none of the exact reasons onConnectionFailed checks,
                    // so a reconnect is scheduled.
                    if (e.getCause() != null && e.getCause().getLocalizedMessage() != null) {
                        error += "\n" + e.getCause().getLocalizedMessage().toLowerCase();
                    }

                    postConnectionFailed(error);
                }
            }
        });

    }

    public void login(final String username, final String password) {
        // Interrupts any earlier login thread before starting a new one on the shared connection.
        cancelLogin();

        // Without the PswdHasLogin preference the login is refused with a login_unavailable
        // broadcast (isCertLogin false, empty errorMsg), and connectionState is left unchanged.
        if (!PreferenceUtils.getBoolean(this, "PswdHasLogin")) {
            Intent intent = new Intent("cn.com.galnevan.sec.connection.login_unavailable");
            intent.putExtra("isCertLogin", false);
            intent.putExtra("errorMsg", "");
            this.sendBroadcast(intent);
            return;
        }
        postConnecting();
        // Login runs on its own thread instead of the executor so that cancelLogin can interrupt
        // and join it.
        loginThread = new Thread() {
            public void run() {
                try {
                    CLog.d(TAG, "【" + username + "】开始登录");

                    synchronized (XXService.this) {
                        if (xmppConnection == null) {
                            xmppConnection = new XmppConfig(XXService.this);
                        }
                    }


                    if (statusListener != null) {
                        xmppConnection.setStatusListener(statusListener);
                    }

                    if (packetListener != null) {
                        xmppConnection.setPacketListener(packetListener);
                    }

                    // On true, listeners are told of success before onLoggedIn runs on this
                    // thread; false becomes the reason "login failed", which onConnectionFailed
                    // excludes from rescheduling.
                    if (xmppConnection.login(username, password)) {
                        postLoginSuccess();

                        xmppConnection.onLoggedIn();

                    } else {

                        postConnectionFailed("login failed");
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String error = e.getLocalizedMessage();

                    CLog.d(TAG, "登陆失败：" + error);
                    if (e.getCause() != null && e.getCause().getLocalizedMessage() != null) {
                        error += "\n" + e.getCause().getLocalizedMessage().toLowerCase();
                    }

                    postConnectionFailed(error);
                } finally {
                    synchronized (XXService.this) {
                        // Only clears the field if it still refers to this thread, so a newer
                        // login started meanwhile keeps its reference.
                        if (loginThread == this) {
                            loginThread = null;
                        }
                    }
                }
            }
        };

        loginThread.start();
    }

    public void logout() {
        cancelLogin();

        // Without an authenticated connection nothing is queued and no "logout" failure is posted,
        // so listeners are not told.
        if (!isAuthenticated()) {
            return;
        }

        // Runs after any operation already queued. Setting xmppConnection to null makes the next
        // register, login or sendMessage build a fresh XmppConfig, and the "logout" reason makes
        // onConnectionFailed cancel the reconnect alarm instead of setting one.
        executor.submit(new Runnable() {
            public void run() {
                // Do the actual logout
                xmppConnection.logout();

                xmppConnection = null;
                postConnectionFailed("logout");
            }
        });
    }


    /**
     * Interrupts the login thread, waits at most 50 ms for it, then drops the reference whether or
     * not the thread has ended.
     */
    private void cancelLogin() {
        // If a connect thread is already running
        // Read once: the thread clears the field itself when it ends.
        Thread thread = loginThread;
        if (thread != null) {
            // We need to interrupt and wait for the connect
            // thread to end. (e.g. so we don't have two
            // threads getting created by accident)

            synchronized (thread) {

                try {
                    // Interrupt the thread
                    thread.interrupt();
                    // The bounded wait keeps the caller, which can be the main thread through the
                    // reconnect receiver or onStateChanged, from blocking for long.
                    thread.join(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    CLog.d(TAG, "doDisconnect: failed catching connecting thread");
                } finally {
                    // No matter what, kill the thread and clean up
                    loginThread = null;
                }
            }
        }
    }

    /**
     * Passes the arguments straight to the connection on the executor, without an authentication
     * check.
     */
    public void createGroup(final String groupid, final String groupname, final String[] jids) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                xmppConnection.createGroup(groupid, groupname, jids);
            }
        });
    }

    public void removeUser(final String jid) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Only a failed removal is broadcast, as ACTION_REMOVE_USER with isError true; a
                // successful one sends nothing from here.
                boolean isSuccess = xmppConnection.removeUser(jid);

                if (!isSuccess) {
                    Intent intent = new Intent("ACTION_REMOVE_USER");
                    intent.putExtra("isError", true);

                    sendBroadcast(intent);

                }
            }
        });
    }

    public void joinRoom(final String groupJid, final String nickName) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (null != xmppConnection) {
                    xmppConnection.joinRoom(groupJid, nickName);
                }
            }
        });
    }

    /**
     * onMessageReceived calls this with the message packet id first and the sender second.
     */
    public void sendReceipt(final String beApplyGroupJid, final String msgJid) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (null != xmppConnection) {
                    xmppConnection.sendReceipt(beApplyGroupJid, msgJid);
                }
            }
        });
    }

    /**
     * Does the same fetch as syncGroups but sends no broadcast afterwards.
     */
    public void fetchGroups() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    xmppConnection.getGroups();
                }
            }
        });

    }

    public void inviteUsers(final String groupJid, final String[] userJid, final String roomName) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (null != xmppConnection) {
                    for (String u : userJid) {
                        // Each id gets "@pxh" appended, so callers pass bare user ids, e.g. "u1"
                        // becomes "u1@pxh".
                        xmppConnection.inviteUser(groupJid, u + "@pxh", roomName);
                    }
                    // Sleeps 500 ms on the executor thread after the invites, which also delays
                    // every task queued behind this one.
                    SystemClock.sleep(500);

                    // 邀请其他成员到群以后，异步刷新一下群成员
                    GroupManager.getInstance().syncMembers(new GroupCallback() {
                        @Override
                        public void onSuccess() {
                            EHApplication.getInstance().sendBroadcast(new Intent("ACTION_SYNC_GROUP_MEMBERS"));
                        }
                    });
                    // Runs right after the syncMembers request; ACTION_SYNC_GROUP_MEMBERS is sent
                    // only from that callback's onSuccess.
                    xmppConnection.refreshRoomMembers(groupJid);
                }
            }
        });
    }

    public void updateRoomMember(final String roomJid, final String userJid, final String message) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    xmppConnection.updateRoomMember(roomJid, userJid, message);
                }
            }
        });
    }

    public void updateGroupInfo(final GroupInfo groupInfo) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    xmppConnection.updateGroupInfo(groupInfo);
                }
            }
        });
    }

    public void grantMembership(final String roomJid, final String userJid) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    xmppConnection.grantMembership(roomJid, userJid);
                }
            }
        });
    }

    public void revokeMembership(final String roomJid, final String userJid) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    xmppConnection.revokeMembership(roomJid, userJid);
                }
            }
        });
    }

    public void transferOwnership(final String roomJid, final String userJid) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    String ownerJid = userJid;
                    // Appends "@pxh" only when it is missing, so both "u1" and "u1@pxh" give
                    // "u1@pxh".
                    if (!userJid.endsWith("@pxh")) {
                        ownerJid = userJid + "@pxh";
                    }
                    xmppConnection.transferOwnership(roomJid, ownerJid);
                }
            }
        });
    }

    /**
     * False until a register, login or sendMessage has created the connection, and again after
     * logout sets it to null.
     */
    public boolean isAuthenticated() {

        if (xmppConnection != null) {
            return xmppConnection.isAuthenticated();
        }
        return false;
    }

    public boolean isOnline(String from) {
        // Compares the stored int with the ordinal of ONLINE, so the result depends on the
        // declaration order of PresenceStatus.
        return presenceManager.getPresence(from) == ChatMessage.PresenceStatus.ONLINE.ordinal();
    }

    public void reportError(String errormessage) {
        clearUnread(errormessage);
    }

    public void retryLogin() {
        clearAllNotifications();
    }

    // Sends a friend request and pushes a notice to the target user
    public void requestFriend(final String toJid) {

        // The request is queued, while the push below is sent at once on the calling thread,
        // without waiting for the request to run or succeed.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                xmppConnection.requestFriend(toJid);
            }
        });

        JSONObject demand = new JSONObject();
        try {
            // If a put throws, the push still goes out with whatever fields were added before it.
            demand.put("msgType", "addFriend");
            demand.put("fromUser", PreferenceUtils.getString(this, "account"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userName = PreferenceUtils.getString(this, "UserName");
        // The push target is the part of toJid before the first "@", e.g. "u1@pxh" gives "u1".
        ApiClient.getInstance().sendPush(
                toJid.split("@")[0], userName + "请求添加您为好友", demand.toString(), null);

    }

    public void acceptFriend(final String jid) {

        executor.submit(new Runnable() {
            @Override
            public void run() {
                xmppConnection.acceptFriend(jid);
            }
        });
    }

    public void rejectFriend(final String jid) {

        executor.submit(new Runnable() {
            @Override
            public void run() {
                xmppConnection.rejectFriend(jid);
            }
        });
    }


    /**
     * Sends a message (ChatMessage JSON) to a user or group jid; the chat screens are told to
     * reload and an offline recipient gets a push.
     */
    public void sendMessage(final String to, final String json) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (XXService.this) {
                    // Creates the connection here in the same way as login, so a message can be
                    // sent before any login has run.
                    if (xmppConnection == null) {
                        xmppConnection = new XmppConfig(XXService.this);
                    }
                }
                ChatMessage message = xmppConnection.sendMessage(to, json);
                // ACTION_MESSAGE_RECEIVED goes out for every send, carrying the packet id so chat
                // screens can reload.
                Intent intent = new Intent("ACTION_MESSAGE_RECEIVED");
                intent.putExtra("sessionId", to);
                intent.putExtra("packetId", message.getPacketId());
                sendBroadcast(intent);
                // ACTION_NOTIFY_OFFLINE_USER is sent only when the returned state equals the
                // ordinal of DS_SUCCESS.
                if (message.getState() == ChatMessage.DeliveryState.DS_SUCCESS.ordinal()) {
                    Intent offline = new Intent("ACTION_NOTIFY_OFFLINE_USER");
                    offline.putExtra("sessionId", to);
                    offline.putExtra("message", json);
                    sendBroadcast(offline);
                }
            }
        });
    }

    /** Creates a group chat room; ACTION_GROUP_ADDED tells whether it worked. */
    public void createGroup(final GroupInfo groupInfo) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // When not authenticated createRoom is skipped by the short-circuit, and the
                // broadcast carries isError true.
                boolean ok = isAuthenticated() && xmppConnection.createRoom(groupInfo);
                Intent intent = new Intent("ACTION_GROUP_ADDED");
                intent.putExtra("groupId", groupInfo.getId());
                intent.putExtra("isError", !ok);
                sendBroadcast(intent);
            }
        });
    }

    public void syncGroups() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    xmppConnection.getGroups();
                }
                // ACTION_SYNC_GROUP is sent even when not authenticated, after the fetch when
                // there is one.
                sendBroadcast(new Intent("ACTION_SYNC_GROUP"));
            }
        });
    }

    public void refreshGroups() {
        // Same work as syncGroups, including its broadcast.
        syncGroups();
    }

    public void inviteToGroup(String groupJid, String[] userIds, String roomName) {
        // Same as inviteUsers, where each id gets "@pxh" appended.
        inviteUsers(groupJid, userIds, roomName);
    }

    public void inviteMembers(String groupJid, String[] userIds, String roomName) {
        // Same as inviteUsers.
        inviteUsers(groupJid, userIds, roomName);
    }

    public void inviteGroupMembers(String groupJid, String[] userIds, String roomName) {
        // Same as inviteUsers.
        inviteUsers(groupJid, userIds, roomName);
    }

    public void kickMember(final String groupJid, final String userId) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    // Updates the member with an empty message before revoking membership, in that
                    // order on the executor; the members broadcast goes out even when not
                    // authenticated.
                    xmppConnection.updateRoomMember(groupJid, userId, "");
                    xmppConnection.revokeMembership(groupJid, userId);
                }
                sendBroadcast(new Intent("ACTION_SYNC_GROUP_MEMBERS"));
            }
        });
    }

    /**
     * dissolve picks leaving (false) or dissolving (true); the given action is broadcast with
     * groupId whatever the connection state.
     */
    private void leaveGroup(final String groupJid, final boolean dissolve, final String action) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    xmppConnection.leaveRoom(groupJid, dissolve);
                }
                Intent intent = new Intent(action);
                intent.putExtra("groupId", groupJid);
                sendBroadcast(intent);
            }
        });
    }

    public void exitGroup(String groupJid, String account) {
        // Leaves without dissolving and broadcasts ACTION_EXIT_GROUP.
        leaveGroup(groupJid, false, "ACTION_EXIT_GROUP");
    }

    public void dissolveGroup(String groupJid, String account) {
        // Dissolves the room and broadcasts ACTION_GROUP_DELETE.
        leaveGroup(groupJid, true, "ACTION_GROUP_DELETE");
    }

    public void refuseGroupInvitation(final String groupJid, final String inviter, final String groupName) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    xmppConnection.declineInvitation(groupJid, inviter, groupName);
                }
            }
        });
    }

    public void deleteFriend(String userId) {
        // Same as removeUser, including its error broadcast.
        removeUser(userId);
    }

    public void removeRoster(String userId) {
        // Same as removeUser.
        removeUser(userId);
    }

    public void addFriend(String jid) {
        // Same as requestFriend, so a push is also sent.
        requestFriend(jid);
    }

    public void addRoster(String jid, String name, String[] groups) {
        // Maps jid to group id, name to group name and groups to the jids argument of
        // createGroup(String, String, String[]).
        createGroup(jid, name, groups);
    }

    public void addRosterEntry(String jid, String name, String[] groups) {
        // Same mapping as addRoster.
        createGroup(jid, name, groups);
    }

    public void requestSubscription(final String jid) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                if (isAuthenticated()) {
                    xmppConnection.sendSubscribe(jid);
                }
            }
        });
    }

    public void sendSubscribe(String jid) {
        // Same as requestSubscription, which sends only when authenticated.
        requestSubscription(jid);
    }

    public void sendSubscribed(String jid) {
        // Same as acceptFriend.
        acceptFriend(jid);
    }

    public void sendUnsubscribed(String jid) {
        // Same as rejectFriend.
        rejectFriend(jid);
    }

    public boolean isUserOnline(String jid) {
        return isOnline(jid);
    }

    /* End exposed interface methods */

    /* Begin internal methods */

    private class ReconnectReceiver extends BroadcastReceiver {
        /**
         * Runs when the reconnect alarm fires. If already authenticated it only reports success,
         * which resets the delay; otherwise it logs in with the stored credentials unless
         * connectionState is 0.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            CLog.d(TAG, "ReconnectAlarmReceiver received...");
            CLog.d(TAG, "current connect status = " + connectionState);

            // When networkChecker.ac returns false the failure is handled at once, and that
            // failure path cancels the alarm instead of setting another.
            if (!networkChecker.ac(XXService.this)) {
                onConnectionFailed("network error");
                return;
            }
            if (isAuthenticated()) {
                postLoginSuccess();
            } else {
                String account = PreferenceUtils.getString(XXService.this, "account");
                String password = PreferenceUtils.getString(XXService.this, "password");
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    // With no stored account or password no login is tried; the callback, if set,
                    // is asked to start registration.
                    if (serviceCallback != null) {
                        serviceCallback.onXmppRegisterNeeded();
                    }
                } else {

                    // only run if we're not already connected
                    if (connectionState != 0) {
                        CLog.d(TAG, "ReconnectAlarmReceiver--------->  start login server...");
                        login(account, password);
                    }
                }

            }
        }
    }


    /**
     * Can be called from any thread; the reason is handled on the main thread.
     */
    public void postConnectionFailed(final String reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onConnectionFailed(reason);
            }
        });
    }


    /**
     * Sets state -1 and notifies listeners first, then chooses what happens next: "logout" or ac
     * returning false disconnects and cancels the alarm, a reason from the fixed list below sets
     * nothing, and any other reason with a stored account and password sets an alarm
     * reconnectDelay seconds ahead.
     */
    private void onConnectionFailed(String reason) {

        CLog.d(TAG, "connectionFailed: " + reason);

        lastError = reason;
        connectionState = -1;

        if (connectionListeners.size() > 0) {
            // Loop through to notify connection listeners (used by the UI)
            for (ConnectionListener cl : connectionListeners) {
                cl.onLoginResult(connectionState, reason);
            }
        }

        // For "logout" sent by the logout task, xmppConnection is already null, so only the alarm
        // is cancelled.
        if (TextUtils.equals(reason, "logout") || !networkChecker.ac(this)) {

            if (xmppConnection != null) {
                xmppConnection.disconnect();
            }

            // Remove any reconnection alarm
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.cancel(reconnectPendingIntent);

        } else { // Anything else gets rescheduled for a return connection

            // These exact reasons end the attempt without setting an alarm here.
            if (TextUtils.equals(reason, LoginResult.CONFLICT_ERROR.getMsg())
                    || TextUtils.equals(reason, "simpleLogin") || TextUtils.equals(reason, "serverStop")
                    || TextUtils.equals(reason, "pong timeout") || TextUtils.equals(reason, "broken pipe")
                    || TextUtils.equals(reason, "login failed")) {

            } else {
                String account = PreferenceUtils.getString(this, "account");
                String password = PreferenceUtils.getString(this, "password");

                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    CLog.d(TAG, "account = null || password = null");
                } else {

                    CLog.d(TAG, "connectionFailed(): registering reconnect in " + reconnectDelay + "s");
                    AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                    // The delay is in seconds, so 5 becomes now plus 5000 ms of wall-clock time;
                    // setting the alarm again with the same PendingIntent replaces a pending one.
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + reconnectDelay * 1000, reconnectPendingIntent);

                    // When the next alarm is triggered.. increase the delay
                    reconnectDelay *= 2;
                    if (reconnectDelay > 10 * 60) {
                        reconnectDelay = 10 * 60;
                    }
                }
            }
        }
    }

    /**
     * Post a login successful notification to the main thread
     */
    private void postLoginSuccess() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onConnected();
            }
        });
    }

    // Notify listeners of the current connection state
    public void notifyListenersOfStatus() {
        // Reports the current state with an empty reason, posted so it runs on the main thread
        // like the other listener calls.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loop through to notify connection listeners (used by the UI)
                for (Iterator<ConnectionListener> iterator = connectionListeners.iterator(); iterator.hasNext();) {
                    ConnectionListener cl = iterator.next();
                    cl.onLoginResult(connectionState, "");
                }
            }
        });
    }

    /**
     * The connection was authenticated: reset the reconnect delay and notify listeners
     */
    private void onConnected() {
        // Resetting the delay makes the next failure after a good connection wait 5 s again.
        connectionState = 0;
        reconnectDelay = 5;

        for (ConnectionListener cl : connectionListeners) {
            cl.onLoginResult(connectionState, ""); // Connected!
        }
    }

    public void postConnecting() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onConnecting();
            }
        });
    }

    private void onConnecting() {

        // State 1 marks a connecting service; the reconnect receiver still starts a login in this
        // state, and only state 0 makes it skip the login.
        connectionState = 1;

        for (ConnectionListener cl : connectionListeners) {
            cl.onLoginResult(connectionState, ""); // Connecting
        }
    }

    public void onMessageReceived(final String jid, final ChatMessage msg, final String fromWho) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isGroupChat = true;
                if (jid.endsWith("@conference.pxh")) {
                    GroupDao groupDao = new GroupDao(XXService.this);
                    isGroupChat = !groupDao.isBlocked(jid);
                }
                if (isGroupChat) {

                    AppManager manager = AppManager.getInstance(getApplicationContext());
                    if (manager.isForeground()) {

                        if (!chatTargets.contains(jid)) {
                            // not in chat: send a notification
                            if (EHApplication.getInstance().keyLoggedIn) {
                                showNotification(jid, xmppConnection.getChatName(jid), msg);
                            }
                        } else {

                            // Send for message confirm
                            if (TextUtils.isEmpty(msg.getReceipt())) {
                                CLog.d(TAG, "XXService 发送消息回执的编号：" + msg.getPacketId());
                                sendReceipt(msg.getPacketId(), fromWho);
                            }

                            // In chat
                        }
                    } else {
                        showNotification(jid, xmppConnection.getChatName(jid), msg);
                    }
                } else {

                }
            }
        });
    }

    /**
     * Last reason passed to onConnectionFailed; onStateChanged compares it with the "logout"
     * literal before logging in again.
     */
    private String lastError;

    /**
     * Created in onCreate and set to null in onDestroy.
     */
    private ExecutorService executor;
    /**
     * Set in onCreate and used by the network checks in register, the reconnect receiver,
     * onConnectionFailed and onStateChanged.
     */
    private in.srain.cube.f.f networkChecker;

    @Override
    public void onStateChanged() {
        // When ac returns false the failure path cancels any reconnect alarm.
        if (!networkChecker.ac(XXService.this)) {
            onConnectionFailed("network error");
            return;
        }

        String account = PreferenceUtils.getString(this, "account");
        String password = PreferenceUtils.getString(this, "password");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            if (serviceCallback != null) {
                serviceCallback.onXmppRegisterNeeded();
            }
            return;
        }
        // We have network access - so try and (re)connect!
        if (lastError != "logout" && connectionState == -1) {
            CLog.d(TAG, "onNetChange--------->  start login server...");
            login(account, password);
        }
    }

}

/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the SDK entry. It logs an account in at the IM relay
 * of the stand-in server (address from initServer, else the setting ecsdk.url) and then polls
 * the relay for the account's messages and notices, which it hands to the chat receive listener
 * (or, when none is set, to the app's ECNotifyReceiver) on the main thread. When the account logs in on
 * another device, the relay refuses this one's polls: the connection fails with the kick-off code. */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ECDevice {

    public enum ECConnectState { CONNECTING, CONNECT_FAILED, CONNECT_SUCCESS }

    public enum NotifyMode { NOT_NOTIFY, NOTIFY }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public interface OnLogoutResultListener {
        void onLogout(int code, String msg);
    }

    public interface OnGetUsersStateListener {
        void onGetUsersState(ECError error, ECUserState... states);
    }

    public interface OnSetDisturbListener {
        void onResult(ECError error);
    }

    private static Context context;
    private static boolean initialized;
    private static volatile ECConnectState connectState = ECConnectState.CONNECT_FAILED;
    private static volatile String account;
    /** Raised on every log-in and log-out, so an old poll loop stops. */
    private static volatile int session;
    /** Raised by unInitial: the answers to requests made before it are not handed on. */
    static volatile int released;
    private static OnECDeviceConnectListener connectListener;
    private static OnChatReceiveListener chatReceiveListener;
    private static ECChatManager chatManager;
    private static ECGroupManager groupManager;
    private static ECVoIPSetupManager voipSetupManager;

    public static void initial(Context ctx, InitListener listener) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (!initialized) {
            chatManager = new ECChatManager();
            groupManager = new ECGroupManager();
            voipSetupManager = new ECVoIPSetupManager();
            initialized = true;
        }
        if (listener != null) EcRelay.onMain(listener::onInitialized);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void unInitial() {
        session++;
        released++;
        account = null;
        connectState = ECConnectState.CONNECT_FAILED;
        initialized = false;
        chatManager = null;
        groupManager = null;
        voipSetupManager = null;
    }

    public static Context getContext() {
        return context;
    }

    /** The account logged in, or null. */
    static String account() {
        return account;
    }

    public static ECConnectState getConnectState() {
        return connectState;
    }

    /** Takes the relay address from the first connector of the server address document. */
    public static void initServer(Context ctx, String serverXml) {
        Matcher m = Pattern.compile("<Connector>\\s*<server>\\s*<host>([^<]+)</host>\\s*<port>([^<]+)</port>")
                .matcher(serverXml == null ? "" : serverXml);
        if (m.find()) {
            String host = m.group(1).trim();
            EcRelay.baseUrl = (host.startsWith("http") ? host : "http://" + host) + ":" + m.group(2).trim();
        }
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        connectListener = listener;
    }

    public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
        chatReceiveListener = listener;
    }

    public static ECChatManager getECChatManager() {
        return chatManager;
    }

    public static ECGroupManager getECGroupManager() {
        return groupManager;
    }

    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return voipSetupManager;
    }

    /** Logs the account in; the connect listener hears CONNECTING, then SUCCESS or FAILED. */
    public static void login(ECInitParams params) {
        if (!initialized || params == null || !params.validate()) {
            setState(ECConnectState.CONNECT_FAILED, new ECError(171002, "not initialized or invalid params"));
            return;
        }
        final int mySession = ++session;
        final String user = params.getUserid();
        setState(ECConnectState.CONNECTING, new ECError(200, ""));
        JSONObject body = EcRelay.json("account", user, "device", EcRelay.DEVICE, "appKey", params.getAppKey(),
                "authType", params.getAuthType().name(), "pwd", params.getPwd(),
                "force", params.getMode() == ECInitParams.LoginMode.FORCE_LOGIN);
        EcRelay.call("login", body, (error, answer) -> {
            if (mySession != session) return;
            if (error.errorCode == 200) {
                account = user;
                setState(ECConnectState.CONNECT_SUCCESS, error);
                startPolling(mySession, user);
            } else {
                setState(ECConnectState.CONNECT_FAILED, error);
            }
        });
    }

    private static void setState(ECConnectState state, ECError error) {
        connectState = state;
        OnECDeviceConnectListener l = connectListener;
        if (l == null) return;
        EcRelay.onMain(() -> {
            l.onConnectState(state, error);
            if (state == ECConnectState.CONNECT_SUCCESS) l.onConnect();
            else if (state == ECConnectState.CONNECT_FAILED) l.onDisconnect(error);
        });
    }

    public static void logout(NotifyMode mode, OnLogoutListener listener) {
        logoutForResult(mode, listener == null ? null : (code, msg) -> listener.onLogout());
    }

    public static void logoutForResult(NotifyMode mode, OnLogoutResultListener listener) {
        String user = account;
        session++;
        account = null;
        connectState = ECConnectState.CONNECT_FAILED;
        if (user == null) {
            if (listener != null) EcRelay.onMain(() -> listener.onLogout(200, ""));
            return;
        }
        EcRelay.call("logout", EcRelay.json("account", user), (error, answer) -> {
            if (listener != null) listener.onLogout(error.errorCode, error.errorMsg);
        });
    }

    public static void getUsersState(String[] users, OnGetUsersStateListener listener) {
        JSONArray a = new JSONArray();
        for (String u : users) a.put(u);
        EcRelay.call("state", EcRelay.json("accounts", a), (error, answer) -> {
            List<ECUserState> states = new ArrayList<>();
            JSONArray list = answer.optJSONArray("states");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject s = list.optJSONObject(i);
                boolean online = s.optBoolean("online");
                states.add(new ECUserState(s.optString("account"), online,
                        online ? ECDeviceType.ANDROID_PHONE : ECDeviceType.UN_KNOW,
                        online ? ECNetworkType.ECNetworkType_WIFI : ECNetworkType.ECNetworkType_NONE));
            }
            if (listener != null) listener.onGetUsersState(error, states.toArray(new ECUserState[0]));
        });
    }

    /** Mutes (or unmutes) the notices of one session for the account. */
    public static void setMuteNotification(String session, boolean mute, OnSetDisturbListener listener) {
        EcRelay.call("mute", EcRelay.json("account", account, "session", session, "mute", mute), (error, answer) -> {
            if (listener != null) listener.onResult(error);
        });
    }

    private static void startPolling(int mySession, String user) {
        Thread t = new Thread(() -> {
            long after = 0;
            boolean first = true;
            int failures = 0;
            while (mySession == session) {
                try {
                    JSONObject answer = EcRelay.post("poll", EcRelay.json("account", user, "device", EcRelay.DEVICE, "after", after, "wait", !first));
                    if (answer.optInt("code") == EcRelay.KICKED_OFF) {
                        if (mySession != session) return;
                        // logged in elsewhere: this device is logged out
                        account = null;
                        setState(ECConnectState.CONNECT_FAILED, new ECError(EcRelay.KICKED_OFF, answer.optString("msg")));
                        return;
                    }
                    JSONArray events = answer.optJSONArray("events");
                    List<ECMessage> offline = new ArrayList<>();
                    for (int i = 0; events != null && i < events.length(); i++) {
                        JSONObject e = events.getJSONObject(i);
                        after = Math.max(after, e.optLong("seq"));
                        if (first && "message".equals(e.optString("kind"))) {
                            offline.add(received(e.getJSONObject("payload")));
                        } else {
                            deliver(mySession, e);
                        }
                    }
                    if (first) {
                        first = false;
                        deliverOffline(mySession, offline);
                    }
                    failures = 0;
                } catch (Exception e) {
                    if (++failures >= 3 && mySession == session) {
                        // The relay is gone: report the lost connection and stop polling.
                        setState(ECConnectState.CONNECT_FAILED, new ECError(EcRelay.NETWORK_ERROR, String.valueOf(e.getMessage())));
                        return;
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }, "ecsdk-poll");
        t.setDaemon(true);
        t.start();
    }

    private static ECMessage received(JSONObject payload) {
        ECMessage m = ECMessage.fromJson(payload);
        m.setDirection(ECMessage.Direction.RECEIVE);
        m.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
        // A one-to-one message belongs to the sender's session, a group message to the group's.
        if (m.getTo() != null && m.getTo().toLowerCase().startsWith("g")) {
            m.setSessionId(m.getTo());
        } else {
            m.setSessionId(m.getForm());
        }
        return m;
    }

    private static void deliverOffline(int mySession, List<ECMessage> offline) {
        EcRelay.onMain(() -> {
            if (mySession != session) return;
            OnChatReceiveListener l = chatReceiveListener;
            if (l == null) {
                for (ECMessage m : offline) broadcast("message", m);
                return;
            }
            l.onOfflineMessageCount(offline.size());
            int want = l.onGetOfflineMessage();
            if (want != 0 && !offline.isEmpty()) {
                List<ECMessage> batch = want < 0 || want >= offline.size() ? offline
                        : new ArrayList<>(offline.subList(offline.size() - want, offline.size()));
                l.onReceiveOfflineMessage(batch);
            }
            l.onReceiveOfflineMessageCompletion();
        });
    }

    private static void deliver(int mySession, JSONObject e) throws JSONException {
        String kind = e.optString("kind");
        JSONObject payload = e.getJSONObject("payload");
        final Object item;
        if ("message".equals(kind)) {
            item = received(payload);
        } else if ("notify".equals(kind)) {
            item = ECMessageNotify.fromJson(payload);
        } else if ("group".equals(kind)) {
            item = ECGroupNoticeMessage.fromJson(payload);
        } else {
            return;
        }
        EcRelay.onMain(() -> {
            if (mySession != session) return;
            OnChatReceiveListener l = chatReceiveListener;
            if (l == null) {
                broadcast(kind, (android.os.Parcelable) item);
            } else if (item instanceof ECMessage) {
                l.OnReceivedMessage((ECMessage) item);
            } else if (item instanceof ECMessageNotify) {
                l.onReceiveMessageNotify((ECMessageNotify) item);
            } else {
                l.OnReceiveGroupNoticeMessage((ECGroupNoticeMessage) item);
            }
        });
    }

    /** With no listener set, the app's ECNotifyReceiver gets the item. */
    private static void broadcast(String kind, android.os.Parcelable item) {
        if (context == null || TextUtils.isEmpty(context.getPackageName())) return;
        Intent intent = new Intent(ECNotifyReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(ECNotifyReceiver.EXTRA_KIND, kind);
        intent.putExtra(ECNotifyReceiver.EXTRA_ITEM, item);
        context.sendBroadcast(intent);
    }
}

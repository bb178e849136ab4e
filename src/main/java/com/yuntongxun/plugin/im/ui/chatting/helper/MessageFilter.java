/*
 * Decides, for each incoming RXMessage, whether it is consumed here or passed on as an ordinary
 * chat message, by running a fixed chain of checks on the message type, session id and user-data
 * fields; the first check that returns true ends the chain. Consumed messages usually cause side
 * effects: app-wide broadcasts, listener callbacks, database updates or shared-preference writes.
 * The class is a lazily created singleton, and the whiteboard, monitor-platform and work-app
 * listeners it reads during filtering are set through its setters beforehand; the work-app
 * listener is static. A few public checks, such as offline-file conversion and @-mention marking,
 * are meant to be called on their own, outside filterMessage.
 */
package com.yuntongxun.plugin.im.ui.chatting.helper;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECUserStateMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXUserSettingTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.RedPacketUtil;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.IMRedPacketManager;
import com.yuntongxun.plugin.im.manager.OnAccountStatusListener;
import com.yuntongxun.plugin.im.manager.OnFilterWbssMessageListener;
import com.yuntongxun.plugin.im.manager.OnIMRedPacketListener;
import com.yuntongxun.plugin.im.manager.OnMonitorPlatformReceiveListener;
import com.yuntongxun.plugin.im.manager.OnWorkAppInfoReceiveListener;

import org.json.JSONException;

/**
 * 消息过滤
 */
public class MessageFilter {

    private static final String TAG = LogUtil.getLogUtilsTag(MessageFilter.class);

    /**
     * Static, so it is shared by every caller; while it is null, customtype=351 user data is
     * queued in shared preferences instead of being delivered.
     */
    public static OnWorkAppInfoReceiveListener mWorkAppInfoReceiveListener;
    /**
     * Read by handleWbssMessage; while it is null, whiteboard start and hide messages are still
     * consumed, just without a callback.
     */
    public OnFilterWbssMessageListener onFilterWbssMessageListener;

    /**
     * While null, monitor-platform messages are not delivered, but the show-monitor preference
     * flag is still written.
     */
    private OnMonitorPlatformReceiveListener mMonitorReceiveListener;

    /**
     * Broadcast action sent by filterVoiceVideoSwitchNotify with the sender id as the "from"
     * extra.
     */
    private static final String INTENT_ACTION_VIDEOTOVOICE_MESSAGE = "coreadm.yuntongxun.videotovoice_message";

    /**
     * Creates the instance on the first call; the second null check runs under a lock on the class
     * object so that a thread that waited for the lock does not create another one.
     */
    public static MessageFilter getInstance() {
        if (instance == null) {
            synchronized (MessageFilter.class) {
                if (instance == null) {
                    instance = new MessageFilter();
                }
            }
        }
        return instance;
    }

    private static MessageFilter instance;

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private MessageFilter() {
    }

    /**
     * 对消息进行过滤,如果消息被消化则返回true
     *
     * @param msg
     * @param isLive 是否是实时消息
     * @return
     */
    public boolean filterMessage(RXMessage msg, boolean isLive) {

        // Copies of the current user's own burn-after-read messages are dropped before any other
        // check, whatever the message type.
        if(AppMgr.getUserId().equals(msg.getForm()) && msg.isBurnMessage()) {
            LogUtil.e("IMChattingHelper", "屏蔽所有同步过来的阅后即焚消息..........");
            return true;
        }

        // Only CMD and TXT messages go through the chain, and its order matters: each check runs
        // only if every earlier one returned false. STATE messages get input-state handling only,
        // and any other type is passed on.
        if (msg.getType() == ECMessage.Type.CMD || msg.getType() == ECMessage.Type.TXT) {
            if (filterMultiDeviceStateNotify(msg)) return true;
            if (filterMsgNoticeSetMute(msg)) return true;
            if (filterProfileChangedNotify(msg)) return true;
            if (filterStickyOnTopNotify(msg)) return true;
            if (filterVoiceVideoSwitchNotify(msg)) return true;
            // Reads the body as a text body; a body made of exactly the single character 0x07 is
            // swallowed.
            String content = ((ECTextMessageBody)msg.getBody()).getMessage();
            if(content != null && content.length() == 1 && content.charAt(0) == 0x07)  return true;

            if(msg.filterSpecialSyncMessage()) return true;

            // The external friend-validation listener sees the converted ECMessage. A result of 33
            // consumes it. A result of 34 consumes it when sMsgType is 25; otherwise it appends
            // GroupNotice and readInfo, both set to the current user id, to the user data and
            // passes the message on at once, skipping every later check. Any other result falls
            // through.
            if (IMPluginManager.getManager().onReceiverFriendValMsgListener != null) {
                int type = IMPluginManager.getManager().onReceiverFriendValMsgListener.onReceiverFriendValMsg(msg.toMessage());
                if (type == 33) {
                    return true;
                } else if (type == 34) {
                    if(UserData.getInstance().getValuetByKey(msg.getUserData(), "sMsgType").equals("25")) {
                        return true;
                    } else {
                        msg.setUserData(UserData.build(msg.getUserData()).appendUserData("GroupNotice", AppMgr.getUserId()).appendUserData("readInfo", AppMgr.getUserId()).create());
                        return false;
                    }
                }
            }

            // For sMsgType 24, the conversation named by "sid" is marked read. The message is
            // consumed even when sid is empty, in which case nothing is marked.
            if (UserData.getInstance().getValuetByKey(msg.getUserData(), "sMsgType").equals("24")) {
                String sid = UserData.getInstance().getValuetByKey(msg.getUserData(),
                        "sid");
                if(sid != null && !sid.equals("")) {
                    long threadId = DBRXConversationTools.getInstance().getThreadId(sid);
                    DBRXConversationTools.getInstance().setChattingSessionRead(threadId);
                }
                return true;
            }

            // Uses getResultByKey with the fully qualified key, a different lookup from the
            // sMsgType reads above.
            String messageType = UserData.getInstance().getResultByKey(msg.getUserData(),
                    "com.yuntongxun.rongxin.message_type");
            if (messageType.equals("ProfileChanged")) {
                return true;
            }

            if (handleWbssMessage(msg)) {
                return true;
            }

            // In the shown code this check returns false in every case, so it runs only for its
            // side effects: delivering customtype=350 messages and setting the monitor flag. Those
            // messages continue down the chain.
            if (filterMonitorPlatformMessage(msg)) {
                return false;
            }

            if (filterWorkAppPushUnreadMessage(msg)) {
                return true;
            }

            // When isMyAckMessage returns false for the current user, the stored copy is deleted
            // from the local message table and the message is consumed; only messages for which it
            // returns true reach the checks below.
            if (!RedPacketUtil.getInstance().isMyAckMessage(msg, AppMgr.getUserId())) {
                DBECMessageTools.getInstance().delete(msg);
                return true;
            }

            if(filterUpdatePasswordMessage(msg)) return true;

            if (filterApproveMessage(msg)){
                return true;
            }

            if (filterAccountFreezeMessage(msg)){
                return true;
            }

            if (filterAccountDelMessage(msg)){
                return true;
            }

            if (filterUserDepartureMessage(msg)){
                return true;
            }

            if (filterLogoutPCMessage(msg)){
                return true;
            }
        } else if (msg.getType() == ECMessage.Type.STATE && filterInputStateMessage(msg)) {
            return true;
        }

        return false;
    }

    /**
     * 文件离线消息类型转换
     *
     * @param msg
     * @return
     */
    public boolean filterOfflineFileMessage(RXMessage msg) {
        // Rebuilds an offline-file message as a FILE message whose body comes from user-data
        // fields. The type is changed before the empty check, so a message with no user data still
        // becomes FILE and the method returns true; every other path returns false.
        if (msg.isOfflineFileMessage()) {
            msg.setType(ECMessage.Type.FILE);
            String userData = msg.getUserData();
            if (TextUtils.isEmpty(userData)) {
                return true;
            }
            // With sMsgType 23, fields are read through getValuetByKey and the original size comes
            // from "originLen". Both lengths are parsed with no default, so they must be numeric
            // strings here.
            if(UserData.getInstance().getValuetByKey(userData, "sMsgType").equals("23")) {
                String fileUrl = UserData.getInstance().getValuetByKey(userData, "fileUrl");
                String fileName = UserData.getInstance().getValuetByKey(userData, "fileName");
                String length = UserData.getInstance().getValuetByKey(userData, "length");
                String originLen = UserData.getInstance().getValuetByKey(userData, "originLen");
                ECFileMessageBody fileBody = new ECFileMessageBody();
                fileBody.setRemoteUrl(fileUrl);
                fileBody.setFileName(fileName);
                fileBody.setLength(Long.parseLong(length));
                fileBody.setOriginFileLength(Long.parseLong(originLen));
                msg.setBody(fileBody);
            } else {
                // In the other layout the fields come from getResultByKey and the original size
                // from "originFileLen"; an empty length or original size becomes 0.
                String fileUrl = UserData.getInstance().getResultByKey(userData, "fileUrl");
                String fileName = UserData.getInstance().getResultByKey(userData, "fileName");
                String length = UserData.getInstance().getResultByKey(userData, "length");
                String originFileLen = UserData.getInstance().getResultByKey(userData, "originFileLen");
                ECFileMessageBody fileBody = new ECFileMessageBody();
                fileBody.setRemoteUrl(fileUrl);
                fileBody.setFileName(fileName);
                fileBody.setLength(TextUtil.isEmpty(length) ? Long.parseLong("0")
                        : Long.parseLong(length));
                fileBody.setOriginFileLength(Long
                        .parseLong(TextUtil.isEmpty(originFileLen) ? "0" : originFileLen));
                msg.setBody(fileBody);
            }

        }
        return false;
    }

    /**
     * Turns a typing or input-state message into a broadcast for the chat screen. Messages from
     * groups are consumed with no broadcast. For one-to-one chats, the sender id and the state
     * text go out as chat_state_from and chat_state, and the message is consumed.
     */
    private boolean filterInputStateMessage(RXMessage msg) {
        ECMessage message = msg.toMessage();
        if (message.getType() == ECMessage.Type.STATE) {
            String src = message.getForm();
            String dest = message.getTo();
            LogUtil.d(TAG, "[filterInputStateMessage] msgFrom:" + src + ",msgTo:" + dest);
            // 群组发来的状态消息抛弃(只处理单聊的状态消息)
            if (IMChattingHelper.isGroup(message)) {
                return true;
            }
            // 状态消息只有文本类型
            String status = ((ECUserStateMessageBody) message.getBody()).getMessage();
            Intent intent = new Intent();
            intent.putExtra("chat_state_from", src);
            intent.putExtra("chat_state", status);
            intent.setAction("com.yuntongxun.rongxin_chat_state");
            RongXinApplicationContext.sendBroadcast(intent);
            return true;
        }
        return false;
    }

    /**
     * Handles mute-setting sync commands arriving in the "~ytxfa" session. When
     * RXConfig.MSG_NOTICE_SET_MUTE is false, they are consumed without a broadcast. Otherwise one
     * broadcast carries the target name and the mute flag.
     */
    private boolean filterMsgNoticeSetMute(RXMessage msg) {
        if(msg.getType() == ECMessage.Type.CMD && msg.getSessionId().equals("~ytxfa")){
            if (!TextUtil.isEmpty(msg.getUserData()) ){
                if(msg.isMsgNoticeSetMute()){
                    if(!RXConfig.MSG_NOTICE_SET_MUTE) return true;

                    Intent intent = new Intent();
                    intent.setAction("com.yuntongxun.action.intent.ACTION_MSG_NOTICE_SET_MUTE");
                    if (!TextUtil.isEmpty(msg.getUserData()) 
                            && UserData.getInstance().getValuetByKey(msg.getUserData(), "sMsgType").equals("29")) {
                        String userName = UserData.getInstance().getValuetByKey(msg.getUserData(),
                                "sid");
                        String isMute = UserData.getInstance().getValuetByKey(
                                msg.getUserData(), "isMute");
                        intent.putExtra("userName", AppMgr.getUserId().equals(
                                userName) ? "~ytxfa"
                                : userName);
                        intent.putExtra("isMute", isMute.equals("1"));
                    }  else  {
                        String userName = UserData.getInstance().getValuetByKey(msg.getUserData(),
                                "account");
                        String isMute = UserData.getInstance().getValuetByKey(
                                msg.getUserData(), "isMute");
                        intent.putExtra("userName", AppMgr.getUserId().equals(
                                userName) ? "~ytxfa"
                                : userName);
                        intent.putExtra("isMute", isMute.equals("true"));
                    }
                    RongXinApplicationContext.sendBroadcast(intent);
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Handles sticky-on-top sync commands in the "~ytxfa" session. When
     * RXConfig.IGNORE_STICKY_ON_TOP_SYNC is set, they are dropped without a broadcast.
     */
    private boolean filterStickyOnTopNotify(RXMessage msg) {
        if (msg.getType() == ECMessage.Type.CMD
                && msg.getSessionId().equals("~ytxfa")) {
            if (!TextUtil.isEmpty(msg.getUserData())) {
                if (msg.isStickyOnTopNotify()) {
                    if (RXConfig.IGNORE_STICKY_ON_TOP_SYNC) {
                        return true;
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.yuntongxun.action.intent.action_sticky_on_top");

                    String userName;
                    String isMute;
                    // With sMsgType 21, the target is "sid" and "isTop" must be "1"; otherwise the
                    // target is "account" and "isTop" must be "true". The variable isMute holds
                    // the isTop value.
                    if(UserData.getInstance().getValuetByKey(msg.getUserData(), "sMsgType").equals("21")) {
                        userName = UserData.getInstance().getValuetByKey(msg.getUserData(),
                                "sid");
                        isMute = UserData.getInstance().getValuetByKey(
                                msg.getUserData(), "isTop");
                        intent.putExtra("userName", userName);
                        intent.putExtra("checked", isMute.equals("1"));
                    } else {
                        userName = UserData.getInstance().getResultByKey(msg.getUserData(),
                                "account");
                        isMute = UserData.getInstance().getResultByKey(
                                msg.getUserData(), "isTop");
                        intent.putExtra("userName", userName);
                        intent.putExtra("checked", isMute.equals("true"));
                    }

                    // The broadcast is skipped when the name or the flag is empty, but the message
                    // is consumed either way.
                    if (!TextUtil.isEmpty(userName)
                            && !TextUtil.isEmpty(isMute)) {
                        RongXinApplicationContext.sendBroadcast(intent);
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A profile-changed command in the "~ytxfa" session asks the bound view listener, if any, to
     * reload the current user's info, and is always consumed.
     */
    private boolean filterProfileChangedNotify(RXMessage msg) {
        if (msg.getType() == ECMessage.Type.CMD
                && msg.getSessionId().equals("~ytxfa")) {
            if (!TextUtil.isEmpty(msg.getUserData())) {
                if (msg.isProfileChangedNotify()) {
                    // 个人信息变更，刷新本地个人信息缓存
                    if(IMPluginManager.getManager().onImBindViewListener != null) {
                        IMPluginManager.getManager().onImBindViewListener
                                .onUpdateUserInfo(RongXinApplicationContext.getContext(),
                                        AppMgr.getUserId());
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns multi-device online or offline commands in the "~ytxfa" session into an
     * ACTION_MULTI_DEVICE_ONLINE broadcast. Commands whose state value is not recognised return
     * false and fall through.
     */
    private boolean filterMultiDeviceStateNotify(RXMessage msg) {
        if (msg.getType() == ECMessage.Type.CMD
                && msg.getSessionId().equals("~ytxfa")) {
            if (!TextUtil.isEmpty(msg.getUserData()) ) {

                // With sMsgType 20, "online" must be "0" or "1"; "1" becomes state true. The
                // device name is always the literal "PC_online".
                if(UserData.getInstance().getValuetByKey(msg.getUserData(), "sMsgType").equals("20")) {
                    String state = UserData.getInstance().getValuetByKey(msg.getUserData(),
                            "online");
                    if (!TextUtil.isEmpty(state) && (state.equals("0") || state.equals("1"))) {
                        Intent intent = new Intent();
                        intent.setAction("com.yuntongxun.action.intent.ACTION_MULTI_DEVICE_ONLINE");
                        intent.putExtra("multi_device_state", state.equals("1"));
                        intent.putExtra("sync_device_name", "PC_online");
                        RongXinApplicationContext.sendBroadcast(intent);
                        return true;
                    }
                } else {
                    // In the other layout, message_type must be "PC_online" or "PC_offline". The
                    // device name is forwarded only for PC_online: "PC_online" with device "X"
                    // sends true and "X", while "PC_offline" sends false and "".
                    String state = UserData.getInstance().getResultByKey(msg.getUserData(),
                            "com.yuntongxun.rongxin.message_type");
                    String device = UserData.getInstance().getResultByKey(msg.getUserData(),
                            "com.yuntongxun.rongxin.syncDeviceName");
                    if (!TextUtil.isEmpty(state) && (state.equals("PC_online") || state.equals("PC_offline"))) {
                        Intent intent = new Intent();
                        intent.setAction("com.yuntongxun.action.intent.ACTION_MULTI_DEVICE_ONLINE");
                        intent.putExtra("multi_device_state", state.equals("PC_online"));
                        intent.putExtra("sync_device_name", !state.equals("PC_online") ? "" : device);
                        RongXinApplicationContext.sendBroadcast(intent);
                        return true;
                    }
                }

            }
        }

        return false;
    }

    /**
     * The "" + concatenation puts the text "null" in the extra when the sender is null. Uses the
     * context's own sendBroadcast rather than the RongXinApplicationContext helper used elsewhere.
     */
    private boolean filterVoiceVideoSwitchNotify(RXMessage msg) {
        if (msg.checkSpecialText()) {
            Intent intent = new Intent(INTENT_ACTION_VIDEOTOVOICE_MESSAGE);
            intent.putExtra("from", "" + msg.getForm());
            RongXinApplicationContext.getContext().sendBroadcast(intent);
            return true;
        }
        return false;
    }

    /**
     * Matches by plain substring "customtype=350" in the raw user data. The status is set to
     * RECEIVE before the listener sees the message.
     */
    private boolean filterMonitorPlatformMessage(RXMessage msg) {
        if (null == msg) {
            return false;
        }

        String jsonStr = msg.getUserData();
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }

        if (!jsonStr.contains("customtype=350")) {
            return false;
        }

        if (null != mMonitorReceiveListener) {
            msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
            mMonitorReceiveListener.onReceiveMainMsg(msg);
        }

        // The flag is written with a synchronous commit even when no listener is set; the method
        // still returns false.
        ECPreferences.getSharedPreferencesEditor()
                .putBoolean(ECPreferenceSettings.SETTINGS_IS_SHOW_MONITOR.getId(), true).commit();
        return false;
    }

    /**
     * Consumes any message whose user data contains "customtype=351", whether or not a listener is
     * set.
     */
    private boolean filterWorkAppPushUnreadMessage(RXMessage msg) {
        if (null == msg) {
            return false;
        }
        String jsonStr = msg.getUserData();
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }

        if (jsonStr.contains("customtype=351")) {
            if(null == mWorkAppInfoReceiveListener){
                // With no listener, each user-data string is appended to "unreadUserData" followed
                // by "#", so a stored "a#" plus "b" becomes "a#b#" for a later reader to split.
                String value = AppMgr.getSharePreference().getString("unreadUserData", "");
                value += jsonStr + "#";
                AppMgr.getSharePreference().edit().putString("unreadUserData", value).commit();
            } else {
                mWorkAppInfoReceiveListener.onReceiveWorkAppMsg(jsonStr);
            }
            return true;
        }

        return false;

    }

    /***过滤修改密码消息***/
    public boolean filterUpdatePasswordMessage(RXMessage msg) {
        // Consumed only when the JSON after the first comma has syncDeviceName "Android", or has
        // an updatePwdPBSIM object that contains clientPwdMD5. All other cases, including JSON
        // errors, return false.
        boolean filter = false;
        String userData = msg.getUserData();
        if(!TextUtils.isEmpty(userData) && userData.contains("updatePwdPBSIM")) {
            try {
                // Drops everything up to and including the first comma; "p,{...}" becomes "{...}".
                // If there is no comma, indexOf gives -1 and the whole string is kept.
                userData = userData.substring(userData.indexOf(",") + 1, userData.length());
                org.json.JSONObject object = new org.json.JSONObject(userData);
                if(object.has("syncDeviceName")) {
                    String syncDeviceName = object.getString("syncDeviceName");
                    if("Android".equals(syncDeviceName)) return true;
                }
                if(object.has("updatePwdPBSIM")) {
                    // getJSONObject throws JSONException when the value is not an object, and the
                    // catch below then leads to false.
                    org.json.JSONObject json = object.getJSONObject("updatePwdPBSIM");
                    if(json.has("clientPwdMD5")) return true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return filter;
    }

    /**
     * 群组中@我的消息: 会话当前不在聊天界面时标记@我
     */
    public boolean filterAtMessage(RXMessage msg) {
        // Applies only to sessions whose id starts with "G" in either case. Returns true after
        // saving the @ flag in the session's user setting, which happens only when that session is
        // not the one currently being viewed.
        boolean filter = false;
        if (msg.getSessionId().toUpperCase().startsWith("G")) {
            ECTextMessageBody body = (ECTextMessageBody) msg.getBody();
            if (body != null && body.isAt()) {
                // 如果会话当前不在最底部, 显示@我标识
                if (!DBECMessageTools.getInstance().isChattingCurrent(msg.getSessionId())) {
                    RXUserSetting setting = DBRXUserSettingTools.getInstance()
                            .getOrCreateUserSetting(msg.getSessionId());
                    if (setting != null) {
                        setting.setAt(true);
                        DBRXUserSettingTools.getInstance().update(setting);
                    }
                    filter = true;
                }
            }
        }
        return filter;
    }

    public boolean filterApproveMessage(RXMessage msg) {
        // Approve messages are consumed only when the current user sent them.
        if (msg.isApproveMessage() && AppMgr.getUserId().equals(msg.getForm())) {
            return true;
        }
        return false;
    }

    /**判断消息类型是否为悦工作后台通知账号冻结消息**/
    public boolean filterAccountFreezeMessage (RXMessage msg){
        // Consumes any message whose user data contains "customtype=101" and passes the sender to
        // onAccountFreeze when a listener is registered.
        String jsonStr = msg.getUserData();
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }

        if (!jsonStr.contains("customtype=101")) {
            return false;
        }

        OnAccountStatusListener accountStatusListener = IMPluginManager.getManager().getOnAccountStatusListener();

        if(accountStatusListener != null){
           accountStatusListener.onAccountFreeze(msg.getForm());
        }

       return true;
    }

    /**判断消息类型是否为悦工作后台通知账号删除消息**/
    public boolean filterAccountDelMessage (RXMessage msg){
        // Same pattern as the freeze check, but for "customtype=102" and onAccountDel.
        String jsonStr = msg.getUserData();
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }

        if (!jsonStr.contains("customtype=102")) {
            return false;
        }

        OnAccountStatusListener accountStatusListener = IMPluginManager.getManager().getOnAccountStatusListener();
        if(accountStatusListener != null){
            accountStatusListener.onAccountDel(msg.getForm());
        }

        return true;
    }

    /**判断消息类型是否为悦工作后台通知离职消息**/
    public boolean filterUserDepartureMessage (RXMessage msg){
        // Consumes every message whose user data contains "customtype=103", even when the JSON
        // after the first comma fails to parse or has no account. onUserDeparture is called only
        // with a non-empty account.
        String userData = msg.getUserData();
        if(TextUtils.isEmpty(userData) || !userData.contains("customtype=103")) {
            return false;
        }
        try {
            org.json.JSONObject object = null;
            userData = userData.substring(userData.indexOf(",") + 1, userData.length());
            object = new org.json.JSONObject(userData);
            object.has("syncDeviceName");
            if(object.has("account")) {
                String account = object.getString("account");
                if(!TextUtil.isEmpty(account)){
                    OnAccountStatusListener accountStatusListener = IMPluginManager.getManager().getOnAccountStatusListener();
                    if(accountStatusListener != null){
                        accountStatusListener.onUserDeparture(account);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 过滤 sMsgType 为 20 的消息, 以及 customtype=1000 中 type 为 0 且不是来自 PC 的消息
     **/
    public boolean filterLogoutPCMessage(RXMessage msg){
        // A message whose sMsgType is 20 is consumed here whatever else it holds. Inside
        // filterMessage this catches the sMsgType 20 messages that filterMultiDeviceStateNotify
        // left alone, such as TXT ones, those outside "~ytxfa" or those whose online value is not
        // 0 or 1.
        boolean filter = false;
        String userData = msg.getUserData();
        if(UserData.getInstance().getValuetByKey(userData, "sMsgType").equals("20")) {
            return true;
        }
        if(TextUtils.isEmpty(userData) || !userData.contains("customtype=1000")) {
            return false;
        }

        try {
            org.json.JSONObject object = null;
            // For "customtype=1000", the JSON after the first comma must carry both type and
            // syncDeviceName. {"type":"0","syncDeviceName":"Android"} is consumed, while the same
            // with "PC", or type "1", returns false.
            userData = userData.substring(userData.indexOf(",") + 1, userData.length());
            object = new org.json.JSONObject(userData);
            if(object.has("type") && object.has("syncDeviceName")){
                String type = object.getString("type");
                String syncDeviceName = object.getString("syncDeviceName");
                if("0".equals(type) && !"PC".equals(syncDeviceName)){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return filter;
    }

    /**
     * Reads "wbssType" with getTxtUrlResultByKey. Type "0" only swaps the body for the localized
     * join text and returns false, so the message continues and is shown. Types "1" and "2" call
     * the start and hide callbacks and are consumed even without a listener. Other values pass.
     */
    private boolean handleWbssMessage(RXMessage msg) {
        String userData = msg.getUserData();
        if(!TextUtils.isEmpty(userData)){
            String type = UserData.getInstance().getTxtUrlResultByKey(userData, "wbssType");
            if(type.equals("0")) {
                // 参与者点击[加入]
                ECCmdMessageBody body = new ECCmdMessageBody(RongXinApplicationContext.getContext().getString(R.string.ytx_click_join_wbss_room));
                msg.setBody(body);
            } else if(type.equals("1")){
                // 开始
                if(onFilterWbssMessageListener != null){
                    onFilterWbssMessageListener.onStartWbss(userData);
                }
                return true;
            } else if(type.equals("2")){
                // 隐藏
                if(onFilterWbssMessageListener != null){
                    onFilterWbssMessageListener.onHideWbss(userData);
                }
                return true;
            }
        }
        return false;
    }

    private boolean filterRedPacketAck(RXMessage msg) {

        // The red-packet listener returns JSON only for ack messages; a null listener or a null
        // result leaves the message untouched and returns false.
        OnIMRedPacketListener onIMRedPacketListener = IMRedPacketManager.getInstance().getOnIMRedPacketListener();
        if(onIMRedPacketListener != null) {
            JSONObject jsonObject = onIMRedPacketListener.onIMIsRedPacketAckMessage(msg);
            if(jsonObject != null) {
                try {

                    String money_receiver_id = jsonObject.getString("money_receiver_id");
                    String money_receiver = jsonObject.getString("money_receiver");
                    String money_sender_id = jsonObject.getString("money_sender_id");
                    String money_sender = jsonObject.getString("money_sender");
                    // If the current user is neither the sender nor the receiver, the ack is
                    // consumed. Otherwise the body becomes localized text: a fixed text when the
                    // user is both, a text naming the receiver when only sender, or one naming the
                    // sender when only receiver. Exceptions are printed and end in false.
                    if(AppMgr.getUserId().equals(money_receiver_id) || AppMgr.getUserId().equals(money_sender_id)) {
                        String desc = "";
                        if(AppMgr.getUserId().equals(money_receiver_id) && AppMgr.getUserId().equals(money_sender_id)) {
                            desc = RongXinApplicationContext.getContext().getString(R.string.money_msg_take_money);
                        } else {
                            if(AppMgr.getUserId().equals(money_sender_id)) {
                                desc = String.format(RongXinApplicationContext.getContext().getString(R.string.money_msg_someone_take_money), money_receiver);
                            } else if(AppMgr.getUserId().equals(money_receiver_id)){
                                desc = String.format(RongXinApplicationContext.getContext().getResources().getString(R.string.money_msg_take_someone_money), money_sender);
                            }
                        }
                        msg.setBody(new ECTextMessageBody(desc));
                    } else {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    public void setOnFilterWbssMessageListener(OnFilterWbssMessageListener listener){
        this.onFilterWbssMessageListener = listener;
    }

    public void setMonitorReceiveListener(OnMonitorPlatformReceiveListener listener) {
        mMonitorReceiveListener = listener;
    }

    /**
     * Sets the static field, so the listener applies to every caller, not just this instance.
     */
    public  void setWorkAppInfoReceiveListener(OnWorkAppInfoReceiveListener listener){
        mWorkAppInfoReceiveListener = listener;
    }

}

/*
 * Connects the chat SDK's ECChatManager with the local message database, in both directions.
 * Outgoing RXMessages may first be encoded by the static ImEncodeAble. They are then sent through
 * the SDK, rebuilt from the sent ECMessage, and inserted or updated in DBECMessageTools. SDK
 * callbacks for live, offline, notify, download and group-notice events become stored rows,
 * broadcasts and system notifications; every received message passes through
 * postReceiveMessageList and then postReceiveMessage before batch insertion. The static encoder,
 * the syncMessage map of pending downloads, readMsgQueue and the forced-update flag are shared
 * across these paths. destroy clears most of this state, and the next getInstance builds a new
 * helper.
 */
package com.yuntongxun.plugin.im.ui.chatting.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECMessageReadNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.SDKCoreHelper;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.CheckUtil;
import com.yuntongxun.plugin.common.common.utils.DateUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.MD5Util;
import com.yuntongxun.plugin.common.common.utils.NetWorkUtils;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.ui.tools.DoubleTapFilter;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupNotice;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXImgInfo;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXReadStatus;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXReadStatusTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXUserSettingTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.RXNotificationMgr;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.OnMessageCallback;
import com.yuntongxun.plugin.im.proxy.custom.ConversationUser;
import com.yuntongxun.plugin.im.proxy.custom.CustomReminderMessage;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.chatting.CountDownManager;
import com.yuntongxun.plugin.im.ui.chatting.model.ImEncodeAble;
import com.yuntongxun.plugin.im.ui.file.FileHelper;
import com.yuntongxun.plugin.im.ui.group.GroupNoticeHelper;
import com.yuntongxun.plugin.im.ui.group.model.GroupService;
import com.yuntongxun.plugin.im.ui.transmit.ForwardHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One shared instance serves three roles: broadcast receiver for the app-update intent, SDK
 * chat-receive listener, and default download listener for voice messages.
 */
public class IMChattingHelper extends BroadcastReceiver implements OnChatReceiveListener, ECChatManager.OnDownloadMessageListener {

    private static final String TAG = LogUtil.getLogUtilsTag(IMChattingHelper.class);
    private boolean isSyncOffline = false;
    private boolean mDebugMessage = false;
    /**
     * Offline message count last reported by onOfflineMessageCount; it is only stored.
     */
    private int mHistoryMsgCount = 0;
    /**
     * Set when a non-empty offline batch arrives; cleared when offline delivery completes or
     * destroy runs.
     */
    private static boolean isFirstSync = false;
    public int mServicePersonVersion = 0;
    /**
     * Send-result listener passed to every sendMessage call except the one in
     * sendOfflineFileMessage, which builds its own.
     */
    private ChatManagerListener mListener;
    OnDownLoadListener mOnDownLoadListener;
    OnReceiveOfflineMessageListener mReceiveOfflineMessageListener;
    OnSendMessageListener mOnSendMessageListener;
    private OnMessageCallback onMessageCallback;

    /**
     * Time of the last send call, used only to log the round trip in ChatManagerListener.
     */
    long sendMessageTime;
    /**
     * Ids of messages whose read receipt was requested. An id stays here unless the server rejects
     * the receipt, so repeat calls for it return early.
     */
    final Queue<String> readMsgQueue = new ConcurrentLinkedQueue<>();

    /**
     * Optional encoder shared by all instances; when null, messages are sent, stored and decoded
     * unchanged.
     */
    private static ImEncodeAble imEncodeAble;


    public static final String GROUP_PRIVATE_TAG = "@priategroup.com";
    public static final String MINIAPP_PUSH_ACCOUNT = "rx_as_";
    public static final boolean FILE_COMPRESS = false;

    public static final int MAX_OFFINE_COUNT = 100;
    public static final String EXTRA_USER_STATE = "chat_state";
    public static final String EXTRA_USER_STATE_FROM = "chat_state_from";
    public static final String INTENT_ACTION_CHAT_USER_STATE = "com.yuntongxun.rongxin_chat_state";

    public static final String INTENT_ACTION_SYNC_MESSAGE = "com.yuntongxun.kitsdk_sync_message";
    public static final String MULTI_DEVICE_STATE = "multi_device_state";
    public static final String SYNE_DEVICE_NAME = "sync_device_name";
    public static final String MEETING_NEWS_SESSION_ID = "rx5";


    /**
     * Decides what onGetOfflineMessage returns; destroy resets it to true.
     */
    private static boolean isAutoGetOfflineMsg = true;
    private static IMChattingHelper sInstance;
    private ECChatManager mChatManager;


    /**
     * Fetches the SDK chat manager and creates the one listener that all normal sends share.
     */
    protected IMChattingHelper() {
        initManager();
        mListener = new ChatManagerListener();
    }

    /**
     * Lazily creates the single instance; after destroy, the next call builds a new one with a
     * fresh chat manager.
     */
    public static IMChattingHelper getInstance() {

        if (sInstance == null) {
            sInstance = new IMChattingHelper();
        }

        return sInstance;
    }

    /**
     * Re-reads the chat manager from ECDevice. It may be null, and the send paths then mark
     * messages FAILED instead of sending.
     */
    public void initManager() {

        mChatManager = ECDevice.getECChatManager();

    }

    public static ECChatManager getECChatManager() {
        return getInstance().mChatManager;
    }

    /**
     * Logs the previous value, then flips it and returns the new one.
     */
    public boolean switchDebugMessage() {

        LogUtil.i(TAG, "switchDebugMessage " + mDebugMessage);
        mDebugMessage = !mDebugMessage;
        return mDebugMessage;
    }

    public boolean isDebugMessage() {

        return mDebugMessage;
    }

    /**
     * 通知回调
     *
     * @param msgNotify
     */
    @Override
    public void onReceiveMessageNotify(ECMessageNotify msgNotify) {
        // Looks up the stored message by the notify's id and handles the DELETE, REVOKE and READ
        // kinds; any other kind is ignored.
        LogUtil.d(TAG, " ecMessageNotify getMsgId " + msgNotify.getMsgId());

        if (msgNotify.getNotifyType() == ECMessageNotify.NotifyType.DELETE) {
            //消息删除
            RXMessage msg = DBECMessageTools.getInstance().getECMessage(msgNotify.getMsgId());
            // A delete is ignored while CountDownManager tracks the message or the stored row is
            // an opened burn message; otherwise the local row is removed.
            if (CountDownManager.getInstance().containMessage(msgNotify.getMsgId())
                    || (msg != null && msg.getMessageType() == UserData.messagType.BurnMsg_OPEN)) {
                LogUtil.d(TAG, " onReceiveMessageNotify contain ");
                return;
            } else {
                LogUtil.d(TAG, " onReceiveMessageNotify not contain ");
                DBECMessageTools.getInstance().delMessage(msgNotify.getMsgId());
            }
        } else if (msgNotify.getNotifyType() == ECMessageNotify.NotifyType.REVOKE) {
            //撤回消息通知
            RXMessage msg = DBECMessageTools.getInstance().getECMessage(msgNotify.getMsgId());
            if (msg != null) {
                // The stored row is first rewritten into a text notice, then marked revoked. The
                // broadcast carries the id so open screens can refresh.
                insertRevokeNoticeMsg(msg);
                DBECMessageTools.getInstance().updateRevoke(msg);
                //刷新界面
                Intent rev = new Intent("com.yuntongxun.action.intent.action_message_revoke");
                rev.putExtra("revokeMsgId", msg.getMsgId());
                RongXinApplicationContext.sendBroadcast(rev);
            }
        } else if (msgNotify.getNotifyType() == ECMessageNotify.NotifyType.READ) {
            //消息已读通知
            ECMessageReadNotify readNotify = (ECMessageReadNotify) msgNotify;
            RXMessage msg = DBECMessageTools.getInstance().getECMessage(readNotify.getMsgId());
            // Red-packet messages and their acks never count read receipts.
            if (null != msg) {
                if (isIgnoreReceipt(msg)) {
                    return;
                }

                // One-to-one rows (session id not starting with g) whose read count is 0 are left
                // unchanged. Group rows always count up: a row stored with isRead = 1 - members
                // goes -4, -3, -2, -1, 0 in a 5-member group.
                if (!msg.getSessionId().toLowerCase().startsWith("g")
                        && msg.getIsRead() == 0) {
                    return;
                }

                msg.setIsRead(msg.getIsRead() + 1);
                if (msg.getBody() instanceof ECTextMessageBody) {
                    LogUtil.e(TAG, "readNotify msgId:" + msg.getMsgId() + ", body:" + msg.getBody() + ", readCount:" + msg.getIsRead());
                }
                DBECMessageTools.getInstance().update(msg);
            } else {
                // The receipt arrived before the message was stored, so it is parked as an
                // RXReadStatus row; postReceiveMessage checks for it when the message arrives
                // later.
                RXReadStatus readStatus = new RXReadStatus();
                readStatus.setMsgId(readNotify.getMsgId());
                DBRXReadStatusTools.getInstance().insert(readStatus);
            }
        }
    }

    /**
     * Refreshes the cached chat manager before each send, resend, revoke or query.
     */
    private void checkChatManager() {
        initManager();
    }

    /**
     * Converts the SDK message and sends it with encoding and local insert both on.
     */
    public long sendECMessage(ECMessage msg) {

        return sendRXMessage(RXMessage.copyForm(msg), true, true);
    }

    public long sendECMessage(RXMessage msg) {
        return sendRXMessage(msg, true, true);
    }

    /**
     * 仅做文本保存至本地，不发送消息至网络
     *
     * @param msg
     * @param encode
     * @return
     */
    public long createTxtUrlMessage(RXMessage msg, boolean encode) {

        // The encode argument is passed on as the database-encoding flag, while message encoding
        // and insert are always on.
        return createTxtUrlMessage(msg, true, true, encode);

    }

    public long sendTxtUrlMessage(RXMessage msg) {
        // The existing row is refreshed first; the send then runs with encoding on.
        DBECMessageTools.getInstance().update(msg);
        return sendTxtUrlMessage(msg, true);
    }

    public long sendRXMessage(ECMessage message, boolean encode, boolean insert) {

        return sendRXMessage(RXMessage.copyForm(message), encode, insert);
    }

    /**
     * @param msg
     * @param encode
     * @param insert
     * @return
     */
    public long sendRXMessage(RXMessage msg, boolean encode, boolean insert) {

        // imgInfo is captured before encoding so that the row rebuilt from the sent ECMessage
        // carries the same value.
        String imgInfo = msg.getImgInfo();
        String orignalUserData = null;

        // The encoder returns the user data from before encoding. An empty result counts as
        // failure: the message is stored as FAILED and never sent.
        if (encode && imEncodeAble != null) {
            orignalUserData = imEncodeAble.refactECMessageBeforeSend(msg);

            if (encodeFailTodo(msg, orignalUserData)) {
                return DBECMessageTools.getInstance().insert(msg);
            }
        }
        getInstance().checkChatManager();

        // Conversion happens after encoding, so the network sees the encoded form.
        ECMessage ecMsg = msg.toMessage();
        ECChatManager manager = getInstance().mChatManager;

        // Without a chat manager nothing is sent, and the copy below is stored with status FAILED.
        if (manager != null) {
            manager.sendMessage(ecMsg, this.getInstance().mListener);
            sendMessageTime = System.currentTimeMillis();
            LogUtil.e(TAG, "sendMessageTime:" + sendMessageTime);
        } else {
            LogUtil.e(TAG, " Send messages fail, because the ECChatManager object is empty...");
            ecMsg.setMsgStatus(ECMessage.MessageStatus.FAILED);
        }

        // The stored row is rebuilt from the ECMessage as it stands after sendMessage returned.
        RXMessage rxMessage = RXMessage.copyForm(ecMsg);

        rxMessage.setImgInfo(imgInfo);

        // The encoder receives the original user data so it can restore it in the stored row.
        if (orignalUserData != null && imEncodeAble != null) {
            imEncodeAble.refactECMessageBeforeInsertDB(rxMessage, orignalUserData);
        }

        if (insert) {

            // Group sessions start with a negative read count, and each later READ notify moves it
            // toward zero; a 5-member group stores -4.
            if (rxMessage.getSessionId().toLowerCase().startsWith("g")) {
                ECGroup group = DBECGroupTools.getInstance().getECGroup(rxMessage.getSessionId());

                if (group != null) {
                    rxMessage.setIsRead(1 - group.getCount());
                }

            }

            long row = DBECMessageTools.getInstance().insert(rxMessage);

            LogUtil.d("InsertMessage insert row " + row);

            return row;
        }
        // Returns the inserted row id, or -1 when insert is false.
        return -1;
    }


    /**
     * @param msg
     * @param encode
     * @param insert
     * @param encodeDb
     * @return
     */
    public long createTxtUrlMessage(RXMessage msg, boolean encode, boolean insert, boolean encodeDb) {

        // Same steps as sendRXMessage but with no network send. The message is only prepared and
        // stored, and encodeDb is passed to the database insert.
        String imgInfo = msg.getImgInfo();
        String orignalUserData = null;

        if (encode && imEncodeAble != null) {
            orignalUserData = imEncodeAble.refactECMessageBeforeSend(msg);

            if (encodeFailTodo(msg, orignalUserData)) {
                return DBECMessageTools.getInstance().insert(msg);
            }
        }
        getInstance().checkChatManager();

        ECMessage ecMsg = msg.toMessage();

        RXMessage rxMessage = RXMessage.copyForm(ecMsg);

        rxMessage.setImgInfo(imgInfo);

        if (orignalUserData != null && imEncodeAble != null) {
            imEncodeAble.refactECMessageBeforeInsertDB(rxMessage, orignalUserData);
        }

        if (insert) {

            if (rxMessage.getSessionId().toLowerCase().startsWith("g")) {
                ECGroup group = DBECGroupTools.getInstance().getECGroup(rxMessage.getSessionId());

                if (group != null) {
                    rxMessage.setIsRead(1 - group.getCount());
                }

            }

            long row = DBECMessageTools.getInstance().insert(rxMessage, encodeDb);

            LogUtil.d("InsertMessage insert row " + row);

            return row;
        }

        return -1;


    }

    /**
     * @param msg
     * @param encode
     * @return
     */
    public long sendTxtUrlMessage(RXMessage msg, boolean encode) {

        // Encoding and the encode-failure insert work as in sendRXMessage. After a send, no row is
        // written and -1 is returned.
        String imgInfo = msg.getImgInfo();
        String orignalUserData = null;

        if (encode && imEncodeAble != null) {
            orignalUserData = imEncodeAble.refactECMessageBeforeSend(msg);

            if (encodeFailTodo(msg, orignalUserData)) {
                return DBECMessageTools.getInstance().insert(msg);
            }
        }
        getInstance().checkChatManager();

        ECMessage ecMsg = msg.toMessage();
        ECChatManager manager = getInstance().mChatManager;


        if (manager != null) {

            UserData.getInstance();
            // User data is stripped from the outgoing SDK message before it goes out.
            if (ecMsg.getUserData() != null) {
                ecMsg.setUserData(null);
            }

            manager.sendMessage(ecMsg, this.getInstance().mListener);

            sendMessageTime = System.currentTimeMillis();
            LogUtil.e(TAG, "sendMessageTime:" + sendMessageTime);
        } else {
            LogUtil.e(TAG, " Send messages fail, because the ECChatManager object is empty...");
            ecMsg.setMsgStatus(ECMessage.MessageStatus.FAILED);
        }

        // After the send, the RXMessage's user data is loaded into the UserData builder and
        // attached to ecMsg again before the copy is made.
        String userDatStr = msg.getUserData();
        UserData userData = UserData.getInstance();
        if (userDatStr != null) {
            userData.setUserData(userDatStr);
        }
        ecMsg.setUserData(userData.create());

        RXMessage rxMessage = RXMessage.copyForm(ecMsg);

        rxMessage.setImgInfo(imgInfo);

        if (orignalUserData != null && imEncodeAble != null) {
            imEncodeAble.refactECMessageBeforeInsertDB(rxMessage, orignalUserData);
        }

        return -1;
    }


    /**
     * Sends a file whose content already lives at remoteUrl. With reSend, the existing oldMessage
     * row is updated; otherwise a new FILE row in SENDING state is inserted with a body built from
     * remoteUrl, fileName and length. The callback later writes the final status, and for new
     * sends also a rebuilt body plus resume data when RXConfig.BREAKPOINT_RESUME is on and the
     * send failed.
     */
    public long sendOfflineFileMessage(ECMessage message
            , final String remoteUrl
            , final String fileName
            , final long length
            , final boolean reSend
            , RXMessage oldMessage) {

        getInstance().checkChatManager();

        ECChatManager manager = getInstance().mChatManager;

        if (manager != null) {

            manager.sendMessage(message, new ECChatManager.OnSendMessageListener() {

                @Override
                public void onSendMessageComplete(ECError ecError, ECMessage ecMessage) {

                    // oldMessage becomes SUCCESS only for error code 200; any other code marks it
                    // FAILED.
                    if (reSend) {
                        oldMessage.setMsgStatus(ecError.errorCode != 200
                                ? ECMessage.MessageStatus.FAILED
                                : ECMessage.MessageStatus.SUCCESS);
                        DBECMessageTools.getInstance().update(oldMessage);
                    } else {

                        // On failure, the stored openId is copied and offset is set to 1, keeping
                        // the resume information in the updated row.
                        if (RXConfig.BREAKPOINT_RESUME && ecError.errorCode != 200) {
                            RXMessage old = DBECMessageTools.getInstance().getECMessage(ecMessage.getMsgId());
                            if (old != null) {
                                //保留断点续传信息
                                ecMessage.setOpenId(old.getOpenId());
                                ecMessage.setOffset(1);
                            }
                        }

                        // The file body is rebuilt from the captured arguments so the updated row
                        // holds the remote URL, length and name.
                        ecMessage.setType(ECMessage.Type.FILE);
                        ECFileMessageBody body = new ECFileMessageBody();
                        body.setRemoteUrl(remoteUrl);
                        body.setLength(length);
                        body.setFileName(fileName);
                        ecMessage.setBody(body);

                        RXMessage msg = RXMessage.copyForm(ecMessage);
                        DBECMessageTools.getInstance().update(msg);
                    }
                }

                @Override
                public void onProgress(String msgId, int totalByte, int progressByte) {
                    LogUtil.d(TAG, " msgId：" + msgId + " ,total：" + totalByte + " ,progress:" + progressByte);
                    if (mOnSendMessageListener != null) {
                        mOnSendMessageListener.onProgress(msgId, totalByte, progressByte);
                    }

                    // Speed is reported at most once per second, and only when the byte count
                    // grew. entry.time starts at 0, so the first callback reports at once (e.g.
                    // 4096 bytes). A call 400 ms later is skipped, and the next call at least 1000
                    // ms after the last report sends the bytes gained since then.
                    Entry entry = mMap.get(msgId);
                    if (entry == null) {
                        entry = new Entry();
                        mMap.put(msgId, entry);
                    }
                    int diffLength = progressByte - entry.length;
                    long currentTime = System.currentTimeMillis();
                    long diffTime = currentTime - entry.time;
                    if (diffLength > 0 && diffTime >= 1000) {
                        LogUtil.e(TAG, "diffTime:" + diffTime + ", diffLength:" + diffLength + ", speed:" + NetWorkUtils.formatSizeBySecond(diffLength));
                        entry.time = currentTime;
                        entry.length = progressByte;
                        if (mOnSendMessageListener != null) {
                            mOnSendMessageListener.onUpdateSpeed(msgId, diffLength);
                        }
                    }
                }

                // Progress state keyed by message id, owned by this one send listener.
                HashMap<String, Entry> mMap = new HashMap<String, Entry>();

                class Entry {
                    private long time;
                    private int length;
                }
            });
        } else {
            message.setMsgStatus(ECMessage.MessageStatus.FAILED);
        }

        // These writes run right after sendMessage returns, independently of the callback above.
        if (reSend) {
            DBECMessageTools.getInstance().update(oldMessage);
            return -1;
        } else {
            RXMessage msg = RXMessage.copyForm(message);

            ECFileMessageBody body = new ECFileMessageBody();
            body.setRemoteUrl(remoteUrl);
            body.setLength(length);
            body.setFileName(fileName);
            msg.setBody(body);
            msg.setType(ECMessage.Type.FILE);
            msg.setMsgStatus(ECMessage.MessageStatus.SENDING);

            // The group read count is seeded as in sendRXMessage.
            if (msg.getSessionId().toLowerCase().startsWith("g")) {
                ECGroup group = DBECGroupTools.getInstance().getECGroup(msg.getSessionId());

                if (group != null) {
                    msg.setIsRead(1 - group.getCount());
                }

            }
            return DBECMessageTools.getInstance().insert(msg);
        }

    }

    /**
     * Treats empty encoder output as failure. The message gets an id and a timestamp from the
     * current time in milliseconds and status FAILED, and true tells the caller to store it
     * unsent.
     */
    private boolean encodeFailTodo(RXMessage toSendship, String orignalUserData) {
        if (TextUtil.isEmpty(orignalUserData)) {
            toSendship.setMsgTime(System.currentTimeMillis());
            toSendship.setMsgId("" + System.currentTimeMillis());
            toSendship.setMsgStatus(ECMessage.MessageStatus.FAILED);
            return true;
        }
        return false;
    }

    /**
     * Resends a stored message and updates its existing row instead of inserting. Returns 1 after
     * a send, -1 when the work is delegated or no chat manager exists, or the row id when encoding
     * fails.
     */
    public long reSendECMessage(RXMessage msg) {

        // Offline-file messages, whose user data mentions fileUrl, are resent through
        // ForwardHelper instead.
        if (msg.getType() == ECMessage.Type.FILE) {
            String userdata = msg.getUserData();
            if (!TextUtil.isEmpty(userdata) && userdata.contains("fileUrl")) {
                ForwardHelper.getInstance().handleSendOfflineFile(msg, true);
                return -1;
            }
        }

        // Link-text messages are stored again and their page parsed; the normal resend below still
        // follows.
        handleTxtUrlMessage(msg);

        String orignalUserData = null;

        if (imEncodeAble != null) {
            orignalUserData = imEncodeAble.refactECMessageBeforeSend(msg);

            if (encodeFailTodo(msg, orignalUserData)) {
                return DBECMessageTools.getInstance().insert(msg);
            }
        }

        getInstance().checkChatManager();
        ECChatManager manager = getInstance().mChatManager;
        if (manager != null) {

            String msgId = msg.getMsgId();
            String imgInfo = msg.getImgInfo();
            ECMessage ecMsg = msg.toMessage();

            // File resends always go out uncompressed.
            if (ecMsg.getType() == ECMessage.Type.FILE) {
                ECFileMessageBody fileBody = (ECFileMessageBody) ecMsg.getBody();
                fileBody.setIsCompress(false);
            }

            manager.sendMessage(ecMsg, this.getInstance().mListener);

            RXMessage rxMessage = RXMessage.copyForm(ecMsg);
            rxMessage.setImgInfo(imgInfo);

            if (imEncodeAble != null) {
                imEncodeAble.refactECMessageBeforeInsertDB(rxMessage, orignalUserData);
            }

            LogUtil.d(TAG, "old msgID " + msgId + ",msg.getMsgId()" + rxMessage.getMsgId());
            // The row is updated from the message rebuilt after sending; the old and new ids are
            // both logged.
            DBECMessageTools.getInstance().update(rxMessage);
            return 1;
        }
        return -1;
    }

    /**
     * Only user data that isTxtUrlMessage or isTxtFinalUrlMessage accepts triggers this.
     */
    private void handleTxtUrlMessage(RXMessage msg) {

        String userData = msg.getUserData();
        if (isTxtUrlMessage(userData) || isTxtFinalUrlMessage(userData)) {

            UserData rUserData = UserData.getInstance();
            // Marks the message with sMsgType 26 and stores it locally before the HTML fetch
            // starts.
            rUserData.appendUserData("sMsgType", "26");
            msg.setUserData(rUserData.create());

            getInstance().createTxtUrlMessage(msg, true);

            String txtUrl = msg.getText().trim();

            if (!txtUrl.startsWith("http://") && !txtUrl.startsWith("https://")) {
                txtUrl = "http://" + txtUrl;
            }

            TxtUrlMsgHelper.startParseHtml(msg, txtUrl);
        }
    }

    /**
     * Wraps the SDK message and sends it with no rich text.
     */
    public long sendImageMessage(RXImgInfo imgInfo, ECMessage message) {

        return sendImageMessage(imgInfo, RXMessage.copyForm(message), null);

    }

    /**
     * Sends an image, reading its size from the thumbnail file under FileAccessor.IMESSAGE_IMAGE
     * and storing it both as imginfo in user data and as imgInfo. Unlike the other senders, an
     * encoder that returns nothing does not stop the send. Returns the inserted row id, or -1 when
     * no chat manager exists, the message has no id, or the insert fails.
     */
    @Deprecated
    public long sendImageMessage(RXImgInfo imgInfo, RXMessage message, String richText) {
        String orignalUserData = null;

        if (imEncodeAble != null) {
            orignalUserData = imEncodeAble.refactECMessageBeforeSend(message);
        }

        ECChatManager chatManager = getInstance().mChatManager;

        UserData rUserData = UserData.getInstance();
        rUserData.clear();

        if (!TextUtil.isEmpty(richText)) {
            rUserData.appendUserData("Rich_text", richText);
        }


        File thumbFile = new File(FileAccessor.IMESSAGE_IMAGE, imgInfo.getThumbImgPath());

        BitmapFactory.Options options = DemoUtils.getBitmapOptions(thumbFile.getAbsolutePath());
        String imgText = "outWidth://"
                + options.outWidth + ",outHeight://"
                + options.outHeight + ",THUMBNAIL://";
        rUserData.appendUserData("imginfo", imgText);

        message.setUserData(rUserData.create());
        message.setImgInfo(imgText);

        if (chatManager != null) {

            chatManager.sendMessage(message.toMessage(), this.getInstance().mListener);

            if (TextUtils.isEmpty(message.getMsgId())) {
                return -1;
            }

            imgInfo.setMsgLocalId(message.getMsgId());

            if (imEncodeAble != null && orignalUserData != null) {
                imEncodeAble.refactECMessageBeforeInsertDB(message, orignalUserData);
            }

            // Rows from this path are always stored as sent.
            if (message.getDirection() != ECMessage.Direction.SEND) {
                message.setDirection(ECMessage.Direction.SEND);
            }

            long row = DBECMessageTools.getInstance().insert(message);

            if (row != -1) {
                return row;
            }

        }
        return -1;
    }

    /**
     * 获取个人信息
     */
    public void getPersonInfo() {

        LogUtil.d(TAG, "[getPersonInfo] currentVersion :");

        if (AppMgr.getPluginUser() == null) {
            return;
        }

    }


    /**
     * 消息回调
     */
    @Override
    public void OnReceivedMessage(ECMessage msg) {
        // Entry point for single live messages. Null messages and those whose user data contains
        // ProfileChanged are dropped.
        if (msg == null) {
            return;
        }

        LogUtil.e(TAG, "收到新消息：msg=" + JSON.toJSONString(msg));

        if (!TextUtil.isEmpty(msg.getUserData()) && msg.getUserData().contains("ProfileChanged")) {
            return;
        }
        LogUtil.e(TAG, "OnReceivedMessage ThreadName " + Thread.currentThread().getName());

        // The message is wrapped in a list so live and offline messages share
        // postReceiveMessageList; here notification is on and the offline flag is off.
        List<ECMessage> mess = new ArrayList<>();
        mess.add(msg);
        postReceiveMessageList(mess, true, false);
    }


    /**
     * Converts, normalises and stores a batch of incoming SDK messages, then raises notifications.
     * The Single has no scheduler, so both the mapping and the subscriber run synchronously on the
     * calling thread while this monitor is held.
     */
    private synchronized void postReceiveMessageList(final List<ECMessage> messageList, final boolean showNotice, final boolean isOfflineMessage) {

        Single.just(messageList).map(new Func1<List<ECMessage>, HashMap<String, List<RXMessage>>>() {
            @Override
            public HashMap<String, List<RXMessage>> call(List<ECMessage> ecMessages) {


                LogUtil.e(TAG, "postReceiveMessageList ThreadName " + Thread.currentThread().getName());
                HashMap<String, List<RXMessage>> insertMessage = new HashMap<>();

                for (ECMessage e : messageList) {
                    final RXMessage msg = RXMessage.copyForm(e);


                    // Messages without an id get an MD5 of the current time plus a random UUID, so
                    // each stays distinct in storage.
                    if (BackwardSupportUtil.isNullOrNil(msg.getMsgId())) {
                        msg.setMsgId(MD5Util.md5("" + System.currentTimeMillis() + java.util.UUID.randomUUID()));
                    }

                    if (msg.getMsgTime() <= 0) {
                        // 保证消息有时间戳
                        msg.setMsgTime(System.currentTimeMillis());
                    }

                    if (msg.getCreatedTime() <= 0) {
                        // 保证消息有时间戳
                        msg.setCreatedTime(System.currentTimeMillis());
                    }


                    // The cached maximum creation time is loaded from the database when it is not
                    // yet set.
                    if (DBECMessageTools.getInstance().getMaxTime() <= 0) {
                        DBECMessageTools.getInstance().initMaxCreateTime();
                    }


                    // Keeps creation times non-decreasing. With a stored maximum of 1000, a
                    // message created at 900 is moved to 1000, while one created at 1200 keeps its
                    // time and becomes the new last time.
                    if (msg.getCreatedTime() <= DBECMessageTools.getInstance().getMaxTime()) {
                        long time = DBECMessageTools.getInstance().getMaxTime();

                        msg.setCreatedTime(time);
                        DBECMessageTools.getInstance().setLastMsgTime(time);//更新成当前最新
                    } else {
                        DBECMessageTools.getInstance().setLastMsgTime(msg.getCreatedTime());
                    }


                    // In text bodies, <br> is replaced. Messages from or to the PUSH conversation
                    // user are parsed as CustomReminderMessage JSON; on success the JSON moves
                    // into user data, the body shows the APS alert and the nickname becomes the
                    // PUSH name. A parse error or null result keeps the plain text.
                    if (msg.getType() == ECMessage.Type.TXT) {
                     // 默认文本消息处理换行符
                        ECTextMessageBody textBody = (ECTextMessageBody) msg.getBody();
                        String msgTxt = textBody.getMessage();
                        msgTxt = msgTxt.replaceAll("<br>", "<\n>");
                        if (ConversationUser.PUSH.getId().equals(msg.getForm()) ||
                                ConversationUser.PUSH.getId().equals(msg.getSessionId())) {
                            LogUtil.e(TAG, "postReceiveMessageList  sessionId=" + ConversationUser.PUSH.getId()
                                    + ", msgTxt = " + msgTxt + ", apsAlert = " + msg.getApsAlert());
                            try {
                                CustomReminderMessage customReminderMessage =
                                        JSON.parseObject(msgTxt, CustomReminderMessage.class);
                                if (customReminderMessage != null) {
                                    LogUtil.e(TAG, "postReceiveMessageList  customReminderMessage = " + customReminderMessage);
                                    msg.setNickName(ConversationUser.PUSH.getName());
                                    msg.setUserData(msgTxt);
                                    textBody.setMessage(msg.getApsAlert());
                                } else {
                                    textBody.setMessage(msgTxt);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                textBody.setMessage(msgTxt);
                            }
                        } else {
                            textBody.setMessage(msgTxt);
                        }
                    }

                    // postReceiveMessage decides whether the message is kept; filtered messages
                    // are not stored.
                    final boolean isReceive = IMChattingHelper.this.postReceiveMessage(msg, showNotice);

                    // An account-deletion message is not stored. Instead it clears the saved
                    // contact sync time and broadcasts a request for a full contact download.
                    if (IMChattingHelper.this.isAccountDelMessage(msg)) {

                        ECPreferences.getSharedPreferencesEditor().putString("synctime" + AppMgr.getUserId(), "").apply();

                        Intent intent = new Intent("com.yuntongxun.action.intent.downloadenterprise");
                        intent.setData(Uri.parse("download://com.yuntongxun.plugin.contacts/contacts?internal=true"));
                        intent.setPackage(RongXinApplicationContext.getPackageName());
                        RongXinApplicationContext.sendBroadcast(intent);
                    } else {
                        if (isReceive) {

                            // Kept messages are grouped by session id. The first message of a
                            // session also triggers a group-info sync when isPeerChat holds and
                            // the group is unknown, or otherwise a nickname lookup for an unknown
                            // user.
                            if (insertMessage.containsKey(msg.getSessionId())) {
                                List<RXMessage> sessionMessages = insertMessage.get(msg.getSessionId());

                                sessionMessages.add(msg);

                                insertMessage.put(msg.getSessionId(), sessionMessages);

                            } else {
                                List<RXMessage> sessionMessages = new ArrayList<RXMessage>();

                                sessionMessages.add(msg);

                                insertMessage.put(msg.getSessionId(), sessionMessages);

                                if (BackwardSupportUtil.isPeerChat(msg.getSessionId())
                                        && !GroupService.isGroupInfoExist(msg.getSessionId())) {//如果是新群组 则刷新群组信息

                                    GroupService.syncGroupInfo(msg.getSessionId(), true);
                                } else {
                                    if (!IMPluginHelper.isLocalEmployeExit(msg.getSessionId())) {
                                        IMPluginHelper.initNickName(RongXinApplicationContext.getContext(), msg.getSessionId());
                                    }
                                }

                            }
                        }
                    }
                }


                // One batch insert per session.
                if (insertMessage.size() > 0) {
                    Iterator iter = insertMessage.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();

                        List<RXMessage> sessionMessages = (List<RXMessage>) entry.getValue();

                        if (sessionMessages != null && sessionMessages.size() > 0) {

                            LogUtil.e(TAG, "postReceiveMessageList  insertMessage = " + sessionMessages.get(0).toString());

                            DBECMessageTools.getInstance().insert(sessionMessages);
                        }
                    }
                }

                return insertMessage;
            }
        }).subscribe(new Action1<HashMap<String, List<RXMessage>>>() {
            @Override
            public void call(HashMap<String, List<RXMessage>> stringListHashMap) {


                // Notifies once per session, with its newest message, and only for live messages
                // that asked for it; offline batches never notify here. An empty list ends the
                // loop.
                if (stringListHashMap != null && stringListHashMap.size() > 0) {
                    Iterator iter = stringListHashMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();

                        List<RXMessage> sessionMessages = (List<RXMessage>) entry.getValue();

                        if (sessionMessages != null && sessionMessages.size() > 0) {

                            if (showNotice && !isOfflineMessage) {
                                showNotification(sessionMessages.get(sessionMessages.size() - 1));
                            }

                        } else {
                            break;
                        }
                    }
                }

            }
        });


    }

    /**
     * True only when the msg_type value in user data equals 102; empty user data or a missing key
     * gives false.
     */
    private boolean isAccountDelMessage(RXMessage msg) {

        if (msg == null) {
            return false;
        }
        String userData = msg.getUserData();
        if (TextUtils.isEmpty(userData)) {
            return false;
        }
        if (!userData.contains("msg_type")) {
            return false;
        }
        boolean flag;
        String txtUrlResult = UserData.getInstance().getTxtUrlResultByKey(userData, "msg_type");
        if (txtUrlResult.equals("102")) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * 接收消息
     *
     * @param msg      接收到的新消息
     * @param notifyIt 是否需要推送
     */
    private synchronized boolean postReceiveMessage(RXMessage msg, boolean notifyIt) {

        // 过滤消息
        if (MessageFilter.getInstance().filterMessage(msg, notifyIt)) {
            return false;
        }

        // Returns true when the message should be stored. Text and command messages pass the @ and
        // offline-file filters and, when no message_type is set, go to the encoder for decoding;
        // non-burn group notices are dropped. Images and rich text start a thumbnail download,
        // file-bodied messages get a local path, and every other type is dropped.
        if (msg.getType() == ECMessage.Type.TXT || msg.getType() == ECMessage.Type.CMD) {
            // 处理@消息
            MessageFilter.getInstance().filterAtMessage(msg);
            // 过滤离线文件消息
            MessageFilter.getInstance().filterOfflineFileMessage(msg);

            String userData = msg.getUserData();

            UserData.messagType type = null;
            // The type name must match a UserData.messagType constant; for any other non-empty
            // value, Enum.valueOf throws.
            String typeStr = UserData.getInstance().getResultByKey(userData, "com.yuntongxun.rongxin.message_type");
            if (!TextUtils.isEmpty(typeStr)) {
                type = Enum.valueOf(UserData.messagType.class, typeStr);
            }

            if (type == UserData.messagType.GROUP_NOTICE && !msg.isBurnMessage()) {
                // 放在AT处理之后
                return false;
            }

            if (type == null && imEncodeAble != null) {
                imEncodeAble.decodeTxtMsg(msg);
            }

        } else if (msg.getType() == ECMessage.Type.IMAGE || msg.getType() == ECMessage.Type.RICH_TEXT) {
            // 下载缩略图
            downLoadImageThumbnail(msg);

        } else if (msg.getBody() instanceof ECFileMessageBody) {

            ECFileMessageBody fileBody = (ECFileMessageBody) msg.getBody();

            // Local file names are set by type. Voice gets an MD5 of the current time plus .amr.
            // Video keeps the last URL segment, so a URL ending /a/b.mp4 gives /b.mp4 under the
            // video folder. Multi-message and file-transfer messages are left as they are, and
            // other files record their name in user data.
            if (!TextUtils.isEmpty(fileBody.getRemoteUrl())) { // 文件存在，则进行本地文件命名。

                if (msg.getType() == ECMessage.Type.VOICE) {
                    fileBody.setLocalUrl(new File(FileAccessor.getVoicePathName(), DemoUtils.md5(String.valueOf(System.currentTimeMillis())) + ".amr").getAbsolutePath());
                } else if (msg.getType() == ECMessage.Type.VIDEO) { // 当文件类型是视频时，需要将下载的文件进行重命名。
                    ((ECVideoMessageBody) fileBody).setLocalUrl(new File(FileAccessor.getVideoPathName(), fileBody.getRemoteUrl().substring(fileBody.getRemoteUrl().lastIndexOf("/"))).getAbsolutePath());
                } else if (msg.getMessageType() == UserData.messagType.MultiMsg || msg.isFileTransfer()) {
                    //文件转发消息，不做处理
                } else {
                    msg.setUserData(FileHelper.getInstance().setFileName(fileBody.getFileName(), msg.getUserData()));
                }

                // Remembers the message so the download callback can decide whether to notify.
                if (syncMessage != null) {
                    syncMessage.put(msg.getMsgId(), new SyncMsgEntry(notifyIt, false, msg));
                }

                // Only voice is downloaded right away, with this helper as the download listener.
                if (mChatManager != null && msg.getType() == ECMessage.Type.VOICE) {
                    mChatManager.downloadMediaMessage(msg.toMessage(), this);
                }

                if (TextUtils.isEmpty(fileBody.getFileName()) && !TextUtils.isEmpty(fileBody.getRemoteUrl())) {
                    fileBody.setFileName(FileAccessor.getFileName(fileBody.getRemoteUrl()));
                }
            } else {
                LogUtil.e(TAG, "ECMessage fileUrl: null");
            }

        } else {
            return false;
        }

        LogUtil.d(TAG, "msg.getSessionId() is  " + msg.getSessionId());
        // Messages from the ~ytxfa account, or sent by the current user to themself, are shown as
        // sent.
        if (msg.getForm().equals("~ytxfa") || (msg.getForm().equals(AppMgr.getUserId()) && msg.getTo().equals(AppMgr.getUserId()))) {
            msg.setDirection(ECMessage.Direction.SEND);
        }

        // For an own one-to-one sent message, isRead is set to 0 and the row updated at once when
        // the id fails CheckUtil.checkLetter and a parked read receipt exists (see
        // onReceiveMessageNotify).
        if (!CheckUtil.checkLetter(msg.getMsgId())) {
            if (msg.getDirection() == ECMessage.Direction.SEND
                    && msg.getForm().equals(AppMgr.getUserId())
                    && !msg.getSessionId().toLowerCase().startsWith("g")
                    && DBRXReadStatusTools.getInstance().getMsgIdReadStatus(msg.getMsgId())) {
                msg.setIsRead(0);
                DBECMessageTools.getInstance().update(msg);
            }
        }

        return true;
    }

    /**
     * Red-packet messages and acks are exempt from read counting.
     */
    public static boolean isIgnoreReceipt(RXMessage msg) {
        return msg.isRedPacketAckMessage() != null || msg.isRedPacketMessage() != null;
    }

    /**
     * Downloads the full image for image and rich-text messages on an io thread with Glide and
     * sets the body's local path. For images it also writes the imginfo size text, then stores the
     * message again on the main thread.
     */
    public void downLoadImageThumbnail(RXMessage msg) {
        if (msg == null || (msg.getType() != ECMessage.Type.IMAGE && msg.getType() != ECMessage.Type.RICH_TEXT)) {
            return;
        }

        // Same sent-direction rule as in postReceiveMessage.
        if (msg.getForm().equals("~ytxfa") || (msg.getForm().equals(AppMgr.getUserId()) && msg.getTo().equals(AppMgr.getUserId()))) {
            msg.setDirection(ECMessage.Direction.SEND);
        }

        final ECImageMessageBody imageBody = (ECImageMessageBody) msg.getBody();

        final String imageUrl = imageBody.getRemoteUrl();

        final ECMessage.Type type = msg.getType();


        Single.just(msg).map(new Func1<RXMessage, RXMessage>() {
            @Override
            public RXMessage call(RXMessage rxMessage) {

                boolean mainThread = Looper.getMainLooper().getThread() == Thread.currentThread();

                LogUtil.d(TAG, "map mainThead or not " + mainThread);

                FutureTarget<File> future = Glide.with(RongXinApplicationContext.getContext())
                        .load(imageUrl)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                try {
                    // Blocks the io thread until Glide delivers the file. A failure leaves the
                    // local path unset, and the message is still stored.
                    File loadFile = future.get();

                    LogUtil.d(TAG, "map loadFile " + loadFile.getAbsolutePath());

                    imageBody.setLocalUrl(loadFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String imgInfo = "";

                if (type == ECMessage.Type.IMAGE) {
                    int width = imageBody.getWidth();
                    int height = imageBody.getHeight();

                    if (width > 0 && height > 0) {
                        imgInfo = "outWidth://"
                                + width + ",outHeight://"
                                + height + ",THUMBNAIL://" + rxMessage.getMsgId();
                    } else {
                        if (!TextUtil.isEmpty(imageBody.getLocalUrl())) {
                            File thumbFile = new File(imageBody.getLocalUrl());
                            if (thumbFile.exists()) {
                                BitmapFactory.Options options = DemoUtils.getBitmapOptions(thumbFile.getAbsolutePath());
                                imgInfo = "outWidth://"
                                        + options.outWidth + ",outHeight://"
                                        + options.outHeight + ",THUMBNAIL://" + rxMessage.getMsgId();
                            }
                        }
                    }
                    UserData ud = UserData.getInstance();
                    ud.clear();
                    ud.appendUserData("imginfo", imgInfo);
                    rxMessage.setImgInfo(ud.create());
                    LogUtil.d(TAG, "map imgInfo " + rxMessage.getImgInfo());
                    rxMessage.setBody(imageBody);
                }

                return rxMessage;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RXMessage>() {
                    @Override
                    public void call(RXMessage msg) {


                        boolean mainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
                        LogUtil.d(TAG, "subscribe mainThead or not " + mainThread);


                        // Runs on the main thread because of observeOn; the row is written through
                        // insert in its update mode.
                        DBECMessageTools.getInstance().insert(msg, true, "update");

                    }
                });
    }

    /**
     * Shows a system notification when checkNeedNotification allows it and the session's own
     * setting keeps new-message notification on.
     */
    public static synchronized void showNotification(RXMessage msg) {

        LogUtil.i(TAG, "showNotification...     msg = " + JSON.toJSONString(msg));

        if (!checkNeedNotification(msg)) {
            return;
        }

        RXUserSetting setting = DBRXUserSettingTools.getInstance().getUserSetting(msg.getSessionId());

        // The per-session setting counts only when it names a user.
        if (setting != null && !TextUtil.isEmpty(setting.getUsername())) {
            if (!setting.getNewMsgNotification()) {
                return;
            }
        }

        boolean needShake = AppMgr.getSharePreference().getBoolean(ECPreferenceSettings.SETTINGS_SHOW_NOTIFY_INFO.getId(),
                (Boolean) ECPreferenceSettings.SETTINGS_NEW_MSG_SHAKE.getDefaultValue());

        // The title prefers the nickname, then a looked-up name; the ~ytxfa account shows the
        // file-transfer label.
        String title = "";
        if (!TextUtil.isEmpty(msg.getNickName())) {
            title = msg.getNickName();
        } else {
            title = IMPluginHelper.initNickName(RongXinApplicationContext.getContext(), msg.getForm());
        }

        if (title.equals("~ytxfa")) {
            title = RongXinApplicationContext.getContext().getString(R.string.transfer_file_name);
        }

        RXNotificationMgr.notify(RongXinApplicationContext.getContext(), title, msg.getSessionId(), needShake);

    }

    /**
     * 监听文件下载进度
     */
    @Override
    public void onProgress(String msgId, int totalByte, int progressByte) {
        // Only logs the progress of downloads started with this helper as listener.
        LogUtil.d(TAG, "[IMChattingHelper - onProgress] msgId: " + msgId
                + " , totalByte: " + totalByte + " , progressByte:" + progressByte);

    }


    /**
     * Downloads a video into the video folder under a name made from the MD5 of fileType, which
     * also serves as the remote URL, so one URL always maps to the same file. createNew builds a
     * fresh VIDEO message from that URL; otherwise the stored message msgId is used, and a missing
     * or text message only shows a toast. Without a video folder, storage permission is requested
     * and the listener is told the download failed.
     */
    public void setDownLoadMediaMessage(Activity activity, String msgId, String fileType, boolean createNew) {
        String fileName = DemoUtils.md5(fileType) + ".mp4";
        if (createNew) {
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VIDEO);
            ECVideoMessageBody msgBody = new ECVideoMessageBody();
            msgBody.setRemoteUrl(fileType);
            if (FileAccessor.getVideoPathName() == null) {
                FileAccessor.requestStoragePermissions(activity);
                if (mOnDownLoadListener != null) {
                    mOnDownLoadListener.done(msgId, false, "");
                }
                return;
            }
            msgBody.setLocalUrl(new File(FileAccessor.getVideoPathName(), fileName).getAbsolutePath());
            msg.setBody(msgBody);
            downLoadMedia(msg, createNew);

        } else {
            RXMessage msg = DBECMessageTools.getInstance().getECMessage(msgId);
            if (msg == null || msg.getBody() instanceof ECTextMessageBody) {
                ToastUtil.showMessage("该消息不存在！");
            } else if (msg.getBody() instanceof ECVideoMessageBody) {
                if (FileAccessor.getVideoPathName() == null) {
                    FileAccessor.requestStoragePermissions(activity);
                    if (mOnDownLoadListener != null) {
                        mOnDownLoadListener.done(msgId, false, "");
                    }
                    return;
                }
                ECVideoMessageBody msgBody = (ECVideoMessageBody) msg.getBody();
                msgBody.setLocalUrl(new File(FileAccessor.getVideoPathName(), fileName).getAbsolutePath());
                msg.setBody(msgBody);
                downLoadMedia(msg.toMessage(), createNew);
            }
        }

    }

    /**
     * Downloads a video body to its preset local path. On success, the stored media path is
     * updated unless isCircleSight, and a thumbnail is generated. The download listener hears the
     * result either way.
     */
    public void downLoadMedia(ECMessage msg, final boolean isCircleSight) {
        mChatManager = IMChattingHelper.getECChatManager();
        if (mChatManager == null) {
            return;
        }
        final ECMessage message = msg;
        final ECVideoMessageBody msgBody = (ECVideoMessageBody) message.getBody();
        mChatManager.downloadMediaMessage(msg, new ECChatManager.OnDownloadMessageListener() {
            @Override
            public void onDownloadMessageComplete(ECError error, ECMessage msg) {

                if (error.errorCode == 200) {
                    if (!isCircleSight) {
                        DBECMessageTools.getInstance().updateMediaPath(message.getMsgId(), msgBody.getLocalUrl());
                    }

                    BackwardSupportUtil.generateThumbnail(msgBody.getLocalUrl());
                }

                if (mOnDownLoadListener != null) {
                    mOnDownLoadListener.done(message.getMsgId(), error.errorCode == 200, msgBody.getLocalUrl());
                }

            }

            @Override
            public void onProgress(String msgId, int totalByte, int progressByte) {
                if (mOnDownLoadListener != null) {
                    mOnDownLoadListener.onProgress(msgId, totalByte, progressByte);
                }
            }
        });
    }

    /**
     * Downloads a file body and passes the result and local path to the download listener; nothing
     * is written to the database here.
     */
    public void downLoadFile(ECMessage msg) {
        mChatManager = IMChattingHelper.getECChatManager();
        if (mChatManager == null) {
            return;
        }
        final ECMessage message = msg;
        final ECFileMessageBody msgBody = (ECFileMessageBody) message.getBody();

        mChatManager.downloadMediaMessage(msg, new ECChatManager.OnDownloadMessageListener() {
            @Override
            public void onDownloadMessageComplete(ECError error, ECMessage msg) {

                int errorCode = error.errorCode;

                if (mOnDownLoadListener != null) {
                    mOnDownLoadListener.done(message.getMsgId(), error.errorCode == 200, msgBody.getLocalUrl());
                }

            }

            @Override
            public void onProgress(String msgId, int totalByte, int progressByte) {
                if (mOnDownLoadListener != null) {
                    mOnDownLoadListener.onProgress(msgId, totalByte, progressByte);
                }
            }
        });
    }


    /**
     * @param msg
     * @return
     * @name：checkNeedNotification
     */
    public static boolean checkNeedNotification(RXMessage msg) {

        // Checks run in order: a pending forced update, an own message, the session currently
        // open, the global notification switches, quiet hours, and finally the session setting's
        // new-message flag.
        if (sIsForcedUpdate) {
            return false;
        }

        if (IMChattingHelper.filterNotify(msg)) {
            return false;
        }

        String username = msg.getSessionId();

        if (DBECMessageTools.getInstance().isChattingCurrent(username)) {
            return false;
        }

        // The show-notify and mute-show-notify switches both default to on, and both must be on.
        boolean settingSwitcher = ECPreferences.getSharedPreferences().getBoolean(
                ECPreferenceSettings.SETTINGS_SHOW_NOTIFY.getId(), true)
                && ECPreferences.getSharedPreferences().getBoolean(
                ECPreferenceSettings.SETTINGS_MUTE_SHOW_NOTIFY.getId(), true);

        if (!settingSwitcher) {
            return false;
        }

        if (DateUtil.checkIsInNoDisturbPeriod()) {
            return false;
        }

        RXUserSetting setting = DBRXUserSettingTools.getInstance().getUserSetting(username);

        return setting.getNewMsgNotification();
    }

    /**
     * True for messages sent by the current user, except when the sender is empty or 10086, or the
     * session is 10089.
     */
    private static boolean filterNotify(RXMessage msg) {
        if (!TextUtils.isEmpty(msg.getForm())
                && !msg.getForm().equals("10086")
                && !"10089".equals(msg.getSessionId())) {
            if (msg.getForm().equals(AppMgr.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 群组通知消息回调回调
     */
    @Override
    public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
        // Stores the group notice through GroupNoticeHelper with an empty push callback, then
        // hands it to the encoder when one is set.
        if (notice == null) {
            return;
        }
        Log.e(TAG, "收到群组通知消息：groupId=" + notice.getGroupId() + ", groupName="
                + notice.getGroupName() + ", type=" + notice.getType().name());

        GroupNoticeHelper.inertGroupNoticeMessage(notice, new GroupNoticeHelper.OnPushGroupNoticeMessageListener() {
            @Override
            public void onPushGroupNoticeMessage(RXGroupNotice rxGroupNotice) {
            }
        });

        if (imEncodeAble != null) {
            imEncodeAble.OnReceiveGroupNoticeMessage(notice);
        }
        LogUtil.e(TAG, "OnReceiveGroupNoticeMessage :" + Thread.currentThread().getName());
    }

    /**
     * 接收离线消息数量回调
     *
     * @param value
     */
    @Override
    public void onOfflineMessageCount(int value) {
        this.mHistoryMsgCount = value;
    }

    /**
     * 接收离线消息回调
     */
    @Override
    public int onGetOfflineMessage() {
        // Returns -1 while isAutoGetOfflineMsg is set, else 0.
        return isAutoGetOfflineMsg ? -1 : 0;
    }

    /*
     * 接收离线消息后通知
     */
    @Override
    public void onReceiveOfflineMessage(List<ECMessage> msgs) {
        LogUtil.e(TAG, "收到离线消息：msg=" + JSON.toJSONString(msgs));

        // The chat manager is refreshed before the batch is handled.
        initManager();

        if (null != msgs && !msgs.isEmpty() && !isFirstSync) {
            isFirstSync = true;
        }
        LogUtil.e(TAG, "onReceiveOfflineMessage ThreadName " + Thread.currentThread().getName());

        // The batch is passed as offline, so its stored messages raise no notification in
        // postReceiveMessageList.
        postReceiveMessageList(msgs, true, true);
    }


    /*
     * 离线消息接收完毕后通知
     */
    @Override
    public void onReceiveOfflineMessageCompletion() {
        LogUtil.d("onReceiveOfflineMessageCompletion");

        // Ends the offline sync: the listener is called first, then the flags are reset and a sync
        // broadcast is sent.
        if (mReceiveOfflineMessageListener != null) {
            mReceiveOfflineMessageListener.OnReceiveOfflineCompletion();
        }

        isSyncOffline = false;
        isFirstSync = false;
        RongXinApplicationContext.getContext().sendBroadcast(new Intent(INTENT_ACTION_SYNC_MESSAGE));
    }

    /**
     * 版本号回调
     */
    @Override
    public void onServicePersonVersion(int version) {
        this.mServicePersonVersion = version;
    }

    public static boolean isSyncOffline() {
        return getInstance().isSyncOffline;
    }


    /**
     * Pending media downloads keyed by message id and shared statically. An entry is added when a
     * file-bodied message arrives and removed when its download completes or fails.
     */
    private static HashMap<String, SyncMsgEntry> syncMessage = new HashMap<String, SyncMsgEntry>();

    /**
     * Download bookkeeping for one message: whether to notify, whether the thumbnail or the full
     * media is fetched, and how many attempts were made.
     */
    public class SyncMsgEntry {

        boolean showNotice = false;
        boolean thumbnail = false;
        private int retryCount = 1;
        RXMessage msg;

        public SyncMsgEntry(boolean showNotice, boolean thumbnail, RXMessage msg) {
            this.showNotice = showNotice;
            this.msg = msg;
            this.thumbnail = thumbnail;
        }

        public void increase() {
            retryCount = retryCount + 1;
        }

        /**
         * retryCount starts at 1, so retryDownload allows two retries (1 to 2, then 2 to 3) and
         * stops at 3.
         */
        public boolean isRetryLimit() {
            return retryCount >= 3;
        }
    }

    /**
     * 下载回调方法
     */
    @Override
    public void onDownloadMessageComplete(ECError error, ECMessage msg) {
        // Download callback for voice messages started in postReceiveMessage and for retries.
        LogUtil.d("onDownloadMessageComplete " + error.errorCode);

        if (error.errorCode == 200) {

            if (msg == null) {
                LogUtil.e("onDownloadMessageComplete message == null");
                return;
            }

            LogUtil.d(TAG, "[onDownloadMessageComplete] msgId：" + msg.getMsgId());

            // With an encoder, the result is posted only when decodeFile returns true; without
            // one, the downloaded file is used as it is.
            if (imEncodeAble == null) {

                postDownloadMessageResult(RXMessage.copyForm(msg));

            } else {
                Boolean result = imEncodeAble.decodeFile(RXMessage.copyForm(msg));
                if (result != null && result) {
                    postDownloadMessageResult(RXMessage.copyForm(msg));
                }
            }

        } else {
            // On failure, the pending entry is dropped and its attempt count logged.
            SyncMsgEntry entry = syncMessage.remove(msg.getMsgId());
            if (entry == null) {
                return;
            }

            LogUtil.d(TAG, "[onDownloadMessageComplete] download fail , retry ：" + entry.retryCount);
        }
    }

    /**
     * Starts another download of the thumbnail or the full media and puts the entry back as
     * pending. It stops at the retry limit, and skips the download when no chat manager exists.
     */
    private void retryDownload(SyncMsgEntry entry) {

        if (entry == null || entry.msg == null) {
            return;
        }

        if (entry.isRetryLimit()) {
            return;
        }

        entry.increase();

        if (mChatManager != null) {
            if (entry.thumbnail) {
                mChatManager.downloadThumbnailMessage(entry.msg.toMessage(), this);
            } else {
                mChatManager.downloadMediaMessage(entry.msg.toMessage(), this);
            }
        }

        syncMessage.put(entry.msg.getMsgId(), entry);

    }


    /**
     * Stores a finished download and notifies unless the pending entry said not to; with no entry,
     * notification defaults to on.
     */
    private synchronized void postDownloadMessageResult(RXMessage msg) {

        if (msg == null) {
            return;
        }

        if (msg.getType() == ECMessage.Type.VOICE) {
            ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) msg.getBody();
            // Voice duration is computed from the downloaded file before the row is updated.
            int voiceTime = DemoUtils.calculateVoiceTime(voiceBody.getLocalUrl());
            voiceBody.setDuration(voiceTime);
            if (msg.getForm().equals("~ytxfa") || (msg.getForm().equals(AppMgr.getUserId()) && msg.getTo().equals(AppMgr.getUserId()))) {
                msg.setDirection(ECMessage.Direction.SEND);
            }
        }



        DBECMessageTools.getInstance().update(msg);

        SyncMsgEntry entry = syncMessage.remove(msg.getMsgId());
        boolean isNeedNotify = true;
        if (entry != null) {
            isNeedNotify = entry.showNotice;
        }

        if (isNeedNotify) {
            showNotification(msg);
        }

    }


    /**
     * Clears pending downloads and the instance's SDK references, resets the sync flags and drops
     * the singleton; the encoder and the forced-update flag are kept.
     */
    public static void destroy() {

        if (syncMessage != null) {
            syncMessage.clear();
        }


        // getInstance here still returns the current instance, because sInstance is cleared only
        // afterwards.
        getInstance().mListener = null;
        getInstance().mChatManager = null;
        isFirstSync = false;
        isAutoGetOfflineMsg = true;
        sInstance = null;


    }


    /**
     * Shared send callback for all normal sends. It reports errors, deletes encoded files, keeps
     * resume data, fills in image info and writes the final message state.
     */
    private class ChatManagerListener implements ECChatManager.OnSendMessageListener {

        @Override
        public void onSendMessageComplete(ECError error, ECMessage msg) {
            if (msg == null) {
                LogUtil.e(TAG, "onSendMessageComplete error, message is null.");
                return;
            }

            LogUtil.d(TAG, "onSendMessageComplete error:" + error + ",message:" + msg);
            long endTime = System.currentTimeMillis();
            LogUtil.e(TAG, "onSendMessageComplete endTime:" + endTime + ",diffTime:" + (endTime - sendMessageTime) + " ms");
            // This error code gets a toast about the text length limit and no database update.
            if (error.errorCode == 170001) {
                ToastUtil.showMessage("文本输入字数超过限制");
                return;
            }


            // Encoded copies of file, image and voice payloads are deleted by the encoder once the
            // send finishes.
            if ((msg.getType() == ECMessage.Type.FILE
                        || msg.getType() == ECMessage.Type.IMAGE
                        || msg.getType() == ECMessage.Type.VOICE)
                    && imEncodeAble != null) {

                boolean deleteResult = imEncodeAble.deleteEncodeFile(RXMessage.copyForm(msg));

                LogUtil.d(TAG, "imEncodeAble.deleteEncodeFile " + deleteResult);
            }

            if (msg.getType() == ECMessage.Type.VOICE) {
                try {
                    DemoUtils.playNotifycationMusic(RongXinApplicationContext.getContext(), "sound/voice_message_sent.mp3", false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Failed file sends keep the stored openId and offset 1 for resuming, as in
            // sendOfflineFileMessage.
            if (RXConfig.BREAKPOINT_RESUME && error.errorCode != 200) {
                if (msg.getType() == ECMessage.Type.FILE) {
                    RXMessage old = DBECMessageTools.getInstance().getECMessage(msg.getMsgId());
                    if (old != null) {
                        //保留断点续传信息
                        msg.setOpenId(old.getOpenId());
                        msg.setOffset(1);
                    }
                }
            }

            RXMessage rxMsg = RXMessage.copyForm(msg);

            // Image rows reuse user data as imgInfo when it already has imginfo. Otherwise the
            // size is read from the local file and stored as imginfo text with an empty id.
            if (msg.getType() == ECMessage.Type.IMAGE) {
                String imginfo = msg.getUserData();
                if (!TextUtil.isEmpty(imginfo) && imginfo.contains("imginfo")) {
                    rxMsg.setImgInfo(msg.getUserData());

                } else {
                    ECImageMessageBody imageBody = (ECImageMessageBody) msg.getBody();

                    BitmapFactory.Options options = DemoUtils.getBitmapOptions(imageBody.getLocalUrl());
                    UserData ud = UserData.getInstance();
                    ud.clear();
                    ud.appendUserData("imginfo", "outWidth://"
                            + options.outWidth + ",outHeight://"
                            + options.outHeight + ",THUMBNAIL://");
                    rxMsg.setImgInfo(ud.create());
                }
            }

            // The callback sees the message before the row is updated.
            if(onMessageCallback != null){
                onMessageCallback.returnMessage(rxMsg);
            }

            DBECMessageTools.getInstance().update(rxMsg);
        }

        @Override
        public void onProgress(String msgId, int totalByte, int progressByte) {
            LogUtil.d(TAG, " msgId：" + msgId + " ,total：" + totalByte + " ,progress:" + progressByte);
            if (mOnSendMessageListener != null) {
                mOnSendMessageListener.onProgress(msgId, totalByte, progressByte);
            }

            // Same once-per-second speed reporting as in sendOfflineFileMessage, with state kept
            // per message id for this listener's lifetime.
            Entry entry = mMap.get(msgId);
            if (entry == null) {
                entry = new Entry();
                mMap.put(msgId, entry);
            }
            int diffLength = progressByte - entry.length;
            long currentTime = System.currentTimeMillis();
            long diffTime = currentTime - entry.time;
            if (diffLength > 0 && diffTime >= 1000) {
                LogUtil.e(TAG, "diffTime:" + diffTime + ", diffLength:" + diffLength + ", speed:" + NetWorkUtils.formatSizeBySecond(diffLength));
                entry.time = currentTime;
                entry.length = progressByte;
                if (mOnSendMessageListener != null) {
                    mOnSendMessageListener.onUpdateSpeed(msgId, diffLength);
                }
            }
        }

        HashMap<String, Entry> mMap = new HashMap<String, Entry>();

        private class Entry {
            private long time;
            private int length;
        }
    }

    public interface OnReceiveOfflineMessageListener {
        void OnReceiveOfflineCompletion();

        void OnReceivedOfflineMessage();
    }

    public interface OnDownLoadListener {
        void done(String msgId, boolean success, String localUrl);

        void onProgress(String msgId, int total, int progress);
    }

    public void startConversationActivity(Context context, String userId, String userName) {
        startConversationActivity(context, userId, userName, -1, null);
    }

    /**
     * Opens ChattingActivity for userId; an empty id does nothing. A null context is replaced by
     * the application context, and any non-activity context needs FLAG_ACTIVITY_NEW_TASK. The
     * unread count is added only when it is not -1.
     */
    public void startConversationActivity(Context context, String userId, String userName, int unreadCount, String online) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Intent intent = new Intent();
        if (context == null) {
            context = RongXinApplicationContext.getContext();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        intent.setClass(context, ChattingActivity.class);
        intent.putExtra("recipients", userId);
        intent.putExtra("contact_user", userName);
        intent.putExtra("is_customer_service", false);
        intent.putExtra("is_on_line", online);
        if (unreadCount != -1) {
            intent.putExtra("conversation_unReadCount", unreadCount);
        }
        context.startActivity(intent);
        // Resets the double-tap guard after the screen is started.
        DoubleTapFilter.clear();
    }


    /**
     * Deletes a burn message on the server; the result is only logged, and the local row is not
     * touched here.
     */
    public void deleteBurnMessage(final RXMessage message) {

        ECChatManager manager = getInstance().mChatManager;
        if (manager != null) {

            manager.deleteMessage(message.toMessage(), new ECChatManager.OnDeleteMessageListener() {
                @Override
                public void onDeleteMessage(ECError error, ECMessage msg) {

                    if (error.errorCode == 200
                            && message != null) {
                        LogUtil.d(TAG, "deleteBurnMessage success on web,than delete local ");
                    } else {
                        LogUtil.e(TAG, "deleteBurnMessage fail on web  error.errorCode " + error.errorCode);
                    }
                }
            });

        }
    }

    public ImEncodeAble getImEncodeAble() {
        return imEncodeAble;
    }

    /**
     * The setter is static, so the encoder applies to every sending and receiving path at once.
     */
    public static void setImEncoder(ImEncodeAble imEncodeAble) {
        IMChattingHelper.imEncodeAble = imEncodeAble;
    }

    public void onComplete(ECError error) {

    }

    @Override
    public void onReceiveDeskMessage(ECMessage msg) {

    }

    @Override
    public void onSoftVersion(String version, int size) {

    }

    public void setOnDownLoadListener(OnDownLoadListener onDownLoadListener) {
        this.mOnDownLoadListener = onDownLoadListener;
    }

    public void setOnMessageCallback(OnMessageCallback callback) {
        onMessageCallback = callback;
    }

    public void setOnSendMessageListener(OnSendMessageListener listener) {
        this.mOnSendMessageListener = listener;
    }

    public interface OnSendMessageListener {
        void onProgress(String msgId, int totalByte, int progressByte);

        void onUpdateSpeed(String msgId, long speed);

    }


    /**
     * Set by onReceive from the update broadcast; while it is true, checkNeedNotification
     * suppresses every notification.
     */
    private static boolean sIsForcedUpdate;

    /**
     * Revokes through the SDK with the caller's listener; the local revoke notice is written by
     * onReceiveMessageNotify when a REVOKE notify arrives.
     */
    public void revokeMessage(RXMessage mRXMessage, ECChatManager.OnRevokeMessageListener listener) {

        if (mRXMessage == null) {
            return;
        }
        getInstance().checkChatManager();
        ECChatManager manager = getInstance().mChatManager;
        if (manager != null) {
            manager.revokeMessage(mRXMessage.toMessage(), listener);
        }

    }

    /**
     * Sends a read receipt at most once per message id, and only when RXConfig.MESSAGE_READ_STATUS
     * is on.
     */
    public synchronized void readMessage(final RXMessage msg) {

        if (msg != null && RXConfig.MESSAGE_READ_STATUS) {
            synchronized (readMsgQueue) {
                // The id is queued before the status and type checks, so a message skipped below
                // is also ignored by later calls.
                if (readMsgQueue.contains(msg.getMsgId())) {
                    LogUtil.e(TAG, "queue exist msgId:" + msg.getMsgId());
                    return;
                }
                readMsgQueue.add(msg.getMsgId());

                String content = "";
                if (msg.getBody() instanceof ECTextMessageBody) {
                    content = ((ECTextMessageBody) msg.getBody()).getMessage();
                }
                LogUtil.i(TAG, "readMessage msgId " + msg.getMsgId()
                        + ", msgStatus:" + msg.getMsgStatus()
                        + ", content:" + content
                        + ", userdata " + msg.getUserData()
                        + ", hashCode:" + msg.hashCode());

                if (msg.getMsgStatus() == ECMessage.MessageStatus.READ) {
                    //已读消息
                    return;
                }

                // Only received messages without readInfo or readInfo_PRE keys send receipts;
                // revoke notices carry readInfo and are therefore skipped.
                UserData userData = UserData.build(msg.getUserData());
                // 仅接收方发送已读；userData 中含有已读标记时不发送已读
                if (msg.getDirection() == ECMessage.Direction.RECEIVE
                        && !userData.containsKey("readInfo")
                        && !userData.containsKey("readInfo_PRE")) {

                    if (msg.isRedPacketMessage() != null || msg.isRedPacketAckMessage() != null) {//红包消息不设置已读
                        return;
                    }

                    // WBSS_SHOWMSG and CALL_RECORD messages are skipped.
                    if (userData.containsKey("com.yuntongxun.rongxin.message_type")) {
                        String typeStr = userData.getResultByKey(msg.getUserData(), "com.yuntongxun.rongxin.message_type");
                        if (typeStr != null && typeStr.equals(UserData.messagType.WBSS_SHOWMSG.name())) {
                            LogUtil.i(TAG, "cur msg wbss , then ingore");
                            return;
                        } else if (typeStr != null && typeStr.equals(UserData.messagType.CALL_RECORD.name())) {
                            LogUtil.i(TAG, "cur msg voice / video call , then ingore");
                            return;
                        }
                    }
                    getInstance().checkChatManager();

                    ECChatManager manager = getInstance().mChatManager;
                    if (manager != null) {
                        ECMessage ecMsg = msg.toMessage();
                        // The outgoing copy is marked SUCCESS before the read call.
                        ecMsg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);

                        LogUtil.i(TAG, "real readMessage msgId:" + ecMsg.getMsgId()+", msgState:" + ecMsg.getMsgStatus() + ", content:" + content);
                        manager.readMessage(ecMsg, new ECChatManager.OnReadMessageListener() {
                            @Override
                            public void onReadMessageResult(ECError error, ECMessage message) {
                                LogUtil.i(TAG, "readMessage onReadMessageResult:" + error + ", msgId:" + message.getMsgId());
                                RXMessage mss = DBECMessageTools.getInstance().getECMessage(message.getMsgId());
                                if (mss == null) {
                                    return;
                                }

                                // A text body containing a set greeting triggers an animation
                                // broadcast.
                                if (mss.getType() == ECMessage.Type.TXT) {
                                    if (mss.getBody().toString().contains("圣诞快乐")) {
                                        RongXinApplicationContext.sendBroadcast("com.yuntongxun.action.intent.chatting_content_anim");
                                    }
                                }
                                // Codes 200 and 580034 both mark the message READ. Any other error
                                // sets RECEIVE and frees the id for another attempt. The update
                                // writes the caller's msg, not the freshly loaded row.
                                if (error.errorCode == 200 || 580034 == error.errorCode) {
                                    msg.setMsgStatus(ECMessage.MessageStatus.READ);
                                } else {
                                    msg.setMsgStatus(ECMessage.MessageStatus.RECEIVE);
                                    readMsgQueue.remove(msg.getMsgId());
                                }
                                DBECMessageTools.getInstance().update(msg, false);
                            }
                        });

                    }
                }
            }
        }
    }


    /**
     * sdk端插入一条本地消息，提示消息已被撤回
     *
     * @param msg
     */
    public static void insertRevokeNoticeMsg(RXMessage msg) {
        // Turns a stored message into a local text notice of the revoke, in place. Own messages
        // get the plain recall text; others name the sender, using the group display name when
        // isPeerChat holds for the session.
        if (msg == null) {
            return;
        }
        msg.setType(ECMessage.Type.TXT);
        msg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
        if (msg.getForm().equals(AppMgr.getUserId())) {//本人发出消息
            msg.setBody(new ECTextMessageBody(RongXinApplicationContext.getContext().
                    getString(R.string.ytx_recall_message)));
        } else {
            String name;
            if (BackwardSupportUtil.isPeerChat(msg.getSessionId())) {
                name = IMPluginHelper.initGroupDisplayName(RongXinApplicationContext.getContext(), msg.getSessionId(), msg.getForm());
            } else {
                name = IMPluginHelper.initNickName(RongXinApplicationContext.getContext(), msg.getForm());
            }
            msg.setBody(new ECTextMessageBody(RongXinApplicationContext.getContext().
                    getString(R.string.ytx_other_recall_message, name)));
        }


        // A fresh user data object gets GroupNotice set to the original id and readInfo set to the
        // current user, which also keeps readMessage from sending a receipt for it.
        UserData userData = UserData.getInstance();

        userData = UserData.build(userData.create());
        userData.appendUserData("GroupNotice", msg.getMsgId());
        userData.appendUserData("readInfo", AppMgr.getUserId());

        msg.setUserData(userData.create());

        DBRXUserSettingTools.getInstance().clearAtSession(msg.getSessionId());

        DBECMessageTools.getInstance().insert(msg, true, "update");
    }

    /**
     * 查询信息己读与读取记录
     *
     * @param msg
     */
    public void queryMessageReadStatus(ECMessage msg, ECChatManager.OnQueryMessageReadStatusListener listener) {

        getInstance().checkChatManager();
        ECChatManager manager = getInstance().mChatManager;
        if (manager != null) {
            manager.queryMessageReadStatus(msg, listener);
        }

    }


    /**
     * Addresses the message to sessionId, marks its user data JSON with sMsgType 10 and status 1,
     * and copies anonymity from the session setting. Null user data gives
     * {"sMsgType":"10","status":"1"}. Empty or non-JSON user data throws JSONException, which
     * leaves the user data empty.
     */
    public static void setUserData4Burn(RXMessage sendMessage, String sessionId) {
        sendMessage.setTo(sessionId);
        sendMessage.setSessionId(sessionId);

        UserData userData = UserData.getInstance();

        JSONObject jsonTemp = new JSONObject();
        String userDataStr = "";
        try {
            if (sendMessage.getUserData() != null) {
                userData.setUserData(sendMessage.getUserData());
                jsonTemp = new JSONObject(TextUtil.isEmpty(sendMessage.getUserData()) ? "" : sendMessage.getUserData());
            }

            jsonTemp.put("sMsgType", "10");
            jsonTemp.put("status", "1");
            // Backslashes are stripped from the JSON text, such as the escaped slashes JSONObject
            // writes.
            userDataStr = jsonTemp.toString().replace("\\", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendMessage.setUserData(userDataStr);

        RXUserSetting userSetting = DBRXUserSettingTools.getInstance().getUserSetting(sendMessage.getSessionId());

        if (userSetting != null) {
            sendMessage.setAnonymity(userSetting.getAnonymousMode());
        }

    }

    /**
     * True when the GroupVoting_Url key has a value.
     */
    private static boolean isGroupVoteMessage(RXMessage msg) {
        return !TextUtils.isEmpty(getGroupVoteMsgInfo(msg, "GroupVoting_Url"));
    }

    /**
     * 获取通知消息的相关信息
     *
     * @param msg
     * @param voteKey
     * @return
     */
    public static String getGroupVoteMsgInfo(RXMessage msg, String voteKey) {
        UserData userData = UserData.getInstance();
        return userData.getResultByKey(msg.getUserData(), voteKey.toString());
    }

    public void setOnReceiveOfflineMessageListener(OnReceiveOfflineMessageListener listener) {
        this.mReceiveOfflineMessageListener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // The extra defaults to false, so an update broadcast without it clears the flag.
        sIsForcedUpdate = intent.getBooleanExtra("com.egfbank.imhengxin_UPDATER_FORCED", false);
        if (sIsForcedUpdate) {
            RXNotificationMgr.forceCancelNotification();
        }
    }

    /**
     * Registers the singleton for app-update broadcasts only when it already exists and a context
     * is given.
     */
    public void registerReceiver(Context context) {
        if (null != sInstance) {
            if (context == null) {
                return;
            }
            IntentFilter filter = new IntentFilter("com.yuntongxun.action.intent.app_update");
            context.registerReceiver(sInstance, filter);
        }
    }

    public void unregisterReceiver(Context context) {
        if (null != sInstance) {
            if (context == null) {
                return;
            }
            context.unregisterReceiver(sInstance);
        }
    }

    /**
     * 判断消息是否为群组消息
     */
    public static boolean isGroup(ECMessage msg) {

        // A message counts as a group message when its recipient starts with g or G; a null
        // message or empty recipient does not.
        if (msg != null && !TextUtils.isEmpty(msg.getTo())) {
            if (msg.getTo().startsWith("g")
                    || msg.getTo().startsWith("G")) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }


    /**
     * 生成置顶消息
     *
     * @param username
     * @param isTopCase
     */
    public ECMessage sendStickyOnTopMessage(String username, boolean isTopCase) {
        // Builds, but does not send, a command message carrying sMsgType 21, isTop 1 or 0 and sid.
        // prepareCmdMessage receives ~ytxfa as the recipient and the username as the action name.
        UserData.getInstance().clear();
        JSONObject jsonTemp = new JSONObject();
        try {
            jsonTemp.put("sMsgType", "21");
            jsonTemp.put("isTop", isTopCase ? "1" : "0");
            jsonTemp.put("sid", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ECMessage ecMessage = prepareCmdMessage("~ytxfa", username,
                jsonTemp.toString().replace("\\", ""), true, true, false, true);

        return ecMessage;
    }

    /**
     * Sends a mute-sync command (sMsgType 29) without encoding or storing it.
     */
    public void sendMsgNoticeSetMute(String userName, boolean isMuteCase) {

        JsonObject jsonTemp = new JsonObject();
        jsonTemp.addProperty("sMsgType", "29");
        jsonTemp.addProperty("sid", userName);
        jsonTemp.addProperty("isMute", isMuteCase ? "1" : "0");

        ECMessage ecMessage = prepareCmdMessage("~ytxfa", userName,
                jsonTemp.toString(), true, true, false, true);

        if (ecMessage != null) {

            sendRXMessage(ecMessage, false, false);

        }

    }

    /***
     * 准备Cmd消息
     */
    public ECMessage prepareCmdMessage(String to, CharSequence actionName, String usedata, boolean offlinePush, boolean isSyncMsg, boolean isSave, boolean isHint) {
        // The recipient also becomes the session id, and the four flags go straight onto the
        // command body.
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.CMD);
        msg.setTo(to);
        msg.setSessionId(to);
        msg.setUserData(usedata);
        ECCmdMessageBody cmdBody = new ECCmdMessageBody(actionName.toString());
        cmdBody.setIsOfflinePush(offlinePush);
        cmdBody.setIsSyncMsg(isSyncMsg);
        cmdBody.setIsSave(isSave);
        cmdBody.setIsHint(isHint);
        msg.setBody(cmdBody);
        return msg;
    }

    /**
     * Needs a live connection. Once the server accepts the change, a sticky-sync command is sent
     * unless RXConfig.IGNORE_STICKY_ON_TOP_SYNC is set, and a broadcast tells screens the new
     * state. Any failure shows a toast.
     */
    public void setStickyTopStatus(boolean checked, final String username, final String type) {
        if (!SDKCoreHelper.isConnected()) {
            ToastUtil.showMessage(R.string.ytx_conversation_placedtop_tips_fail);
            return;
        }

        ECDevice.getECChatManager().setSessionToTop(username, checked, new ECChatManager.OnSetContactToTopListener() {
            @Override
            public void onSetContactResult(ECError ecError, String uname) {
                LogUtil.d(TAG + "：setSessionToTop：", "" + ecError.errorCode);
                if (ecError.errorCode == 200) {
                    if (!RXConfig.IGNORE_STICKY_ON_TOP_SYNC) {
                        ECMessage msg = sendStickyOnTopMessage(username, checked);
                        if (msg != null) {
                            IMChattingHelper.getInstance().sendRXMessage(msg, false, false);
                        }
                    }

                    Intent isTopIntent = new Intent("com.yuntongxun.action.intent.action_set_sticky_on_top");
                    isTopIntent.putExtra("checked", checked);
                    isTopIntent.putExtra("userName", username);
                    isTopIntent.putExtra("type", type);

                    RongXinApplicationContext.sendBroadcast(isTopIntent);
                } else {
                    ToastUtil.showMessage(R.string.ytx_conversation_placedtop_tips_fail);
                }
            }
        });
    }

    /**
     * Aligns local sticky flags with the server's list of top sessions, and broadcasts only when
     * something changed.
     */
    public void reSetStickyTopStatus(final String type) {
        if (!SDKCoreHelper.isConnected()) {
            return;
        }

        LogUtil.d(TAG, "reSetStickyTopStatus type %s ", type);

        ECDevice.getECChatManager().getSessionsOfTop(new ECChatManager.OnGetSessionsOfTopListener() {
            @Override
            public void onGetSessionsOfTopResult(ECError ecError, String[] strings) {
                boolean needRefresh = false;
                if (ecError.errorCode == 200) {

                    try {

                        // An empty server list changes nothing locally and sends no broadcast.
                        if (strings.length > 0) {

                            List<RXUserSetting> rxUserSettingList = new ArrayList();

                            for (String username : strings) {

                                // Each listed session gets a setting, created when missing, and is
                                // switched on when not yet sticky.
                                RXUserSetting bean = DBRXUserSettingTools.getInstance().getUserSetting(username);

                                if (bean == null) {
                                    LogUtil.d(TAG, "cur user is nil by %s , then create.", username);
                                    bean = new RXUserSetting();
                                    bean.setUpdateTime("" + System.currentTimeMillis());
                                    bean.setUsername(username);

                                    needRefresh = true;
                                }
                                bean.setUsername(username);

                                if (bean.getStickyTop()) {
                                    LogUtil.d(TAG, "cur user is sticky on top %s ", username);
                                } else {

                                    bean.setStickyTop(!bean.getStickyTop());

                                    if (!BackwardSupportUtil.isNullOrNil(bean.getUsername())
                                            && TextUtil.isEmpty(bean.getUpdateTime())) {
                                        bean.setUpdateTime(bean.getUpdateTime());
                                    } else {
                                        bean.setUpdateTime("" + System.currentTimeMillis());
                                    }

                                    rxUserSettingList.add(bean);

                                    needRefresh = true;

                                }

                            }

                            // The settings that getNonStickyUsers returns for the list have their
                            // flag flipped.
                            List<RXUserSetting> stickyTopStatusList = DBRXUserSettingTools.getInstance().getNonStickyUsers(strings);

                            if (stickyTopStatusList != null && stickyTopStatusList.size() > 0) {
                                for (RXUserSetting cs : stickyTopStatusList) {

                                    cs.setStickyTop(!cs.getStickyTop());

                                    if (!BackwardSupportUtil.isNullOrNil(cs.getUsername())
                                            && TextUtil.isEmpty(cs.getUpdateTime())) {
                                        cs.setUpdateTime(cs.getUpdateTime());
                                    } else {
                                        cs.setUpdateTime("" + System.currentTimeMillis());
                                    }
                                }

                                rxUserSettingList.addAll(stickyTopStatusList);

                                needRefresh = true;
                            }

                            // All changed settings are written in one call.
                            DBRXUserSettingTools.getInstance().insert(rxUserSettingList, true);
                        }


                        if (!needRefresh) {
                            LogUtil.d(TAG, "sticky user cache not changed, then Ignore the refresh ");
                            return;
                        }


                        Intent isTopIntent = new Intent("com.yuntongxun.action.intent.action_set_sticky_on_top");
                        isTopIntent.putExtra("type", type);

                        RongXinApplicationContext.sendBroadcast(isTopIntent);
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * sMsgType 26 marks a link-text message, and isTxtFinalUrlMessage below checks 27 the same
     * way; parse errors count as false.
     */
    public boolean isTxtUrlMessage(String userData) {
        if (!TextUtils.isEmpty(userData) && userData.contains("sMsgType")) {
            try {
                String msg_type = UserData.getInstance().getTxtUrlResultByKey(userData, "sMsgType");
                if (msg_type.equals("26")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean isTxtFinalUrlMessage(String userData) {
        if (!TextUtils.isEmpty(userData) && userData.contains("sMsgType")) {
            try {
                String msg_type = UserData.getInstance().getTxtUrlResultByKey(userData, "sMsgType");
                if (msg_type.equals("27")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}

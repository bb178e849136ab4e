/*
 * Forwards chat messages to ids that the user picks: links, favorites, images, single messages,
 * messages one by one, and several messages merged into one record. Each entry point hands a
 * message list to IMPluginManager and receives the chosen ids in an OnReturnIdsCallback. For every
 * id a separate clone is readied, addressed with session id and recipient, and passed through
 * handleSendRxMessage. That method rewrites userData by message type and by whether the session id
 * is "~ytxfa", then sends through IMChattingHelper, or through the offline-file path for files
 * that already have a remote URL. Merged forwards serialize the messages to a Base64 text file
 * that is sent as a FILE message.
 */
package com.yuntongxun.plugin.im.ui.transmit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.helper.FileTransferHelper;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.BitmapUtil;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnReturnIdsCallback;
import com.yuntongxun.plugin.im.presentercore.view.IChattingView;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 消息支持的转发类型：文本、图片、音频、视频、文件、富文本、单条消息合并转发
 */
public class ForwardHelper {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile ForwardHelper instance;
    /**
     * Keys of the per-message JSON objects written into a merged record; MERGE_TYPE holds an
     * ECMessage.Type ordinal, except rich text, which is written as the literal 8.
     */
    public final static String MERGE_ACCOUNT = "merge_account";
    public final static String MERGE_TITLE = "merge_title";
    public final static String MERGE_CONTENT = "merge_content";
    public final static String MERGE_TIME = "merge_time";
    public final static String MERGE_URL = "merge_url";
    public final static String MERGE_LOCAL_URL = "merge_local_url";
    public final static String MERGE_Duration = "merge_duration";
    public final static String MERGE_FILESIZE = "merge_fileSize";
    public final static String MERGE_TYPE = "merge_type";
    public final static String MERGE_USERDATA = "merge_userData";
    public final static String MERGE_MESSAGEID = "merge_messageId";
    public final static String MERGE_LINKTHUMURL = "merge_linkThumUrl";

    /**
     * Lazy singleton: the unlocked check skips the lock once the instance exists, and the second
     * check inside the lock stops two racing threads from each creating one.
     */
    public static ForwardHelper getInstance() {
        if (instance == null) {
            synchronized (ForwardHelper.class) {
                if (instance == null) {
                    instance = new ForwardHelper();
                }
            }
        }
        return instance;
    }

    private ForwardHelper() {
    }

    /**
     * 发送链接消息
     */
    public void startForwardFromLink(final Context context, String title, String desContent, String url, String linkThumUrl, String linkThumBitmap) {
        //转发前如果链接缩略图不存在，先生成一张
        File localPathFile = new File(linkThumBitmap);
        // The rich text body's local URL is this path, so when no thumbnail is saved there yet,
        // the launcher icon is written to it first.
        if (!localPathFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DemoUtils.getLauncherIcon(context));
            BitmapUtil.saveBitmapToLocalSDCard(bitmap, linkThumBitmap);
        }
        // The message is built for the current user and without share userData (isShare false);
        // each target gets its own address later in sendCopyTo.
        final RXMessage rxMessage = RXMessage.copyForm(buildRichTextMessage(AppMgr.getUserId(), title, desContent, url, linkThumUrl, linkThumBitmap, false));
        List<RXMessage> rxMessages = new ArrayList<>();
        rxMessages.add(rxMessage);
        // The single-item list only feeds the forward flow; the send happens when the callback
        // delivers the chosen ids.
        IMPluginManager.getManager().forwardMessage(context, rxMessages, new OnReturnIdsCallback() {
            @Override
            public void returnIds(final String... account) {
                // Each chosen id gets its own copy of the RXMessage, with session id and
                // recipient set before the send, and the sends run one after another
                // on the main thread.
                Observable.from(account).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String sessionId) {
                        sendCopyTo(rxMessage, sessionId);
                    }
                });
            }
        });
    }

    /**
     * 发送收藏消息
     */
    public void startForwardFromFavorite(final Context context, ECMessage mECMessage) {
        final RXMessage rxMessage = RXMessage.copyForm(mECMessage);
        // The favorite's userData is kept as image info on the RXMessage, because
        // RXMessage.copyForm is given only the ECMessage.
        rxMessage.setImgInfo(mECMessage.getUserData());
        List<RXMessage> rxMessages = new ArrayList<>();
        rxMessages.add(rxMessage);
        IMPluginManager.getManager().forwardMessage(context, rxMessages, new OnReturnIdsCallback() {
            @Override
            public void returnIds(final String... account) {
                // Unlike the link and image paths, these sends run in a plain loop on whatever
                // thread calls the callback, one clone per id.
                for (String sessionId : account) {
                    sendCopyTo(rxMessage, sessionId);
                }
            }
        });
    }

    /**
     * 发送图片
     */
    public void startForwardImage(final Context context, final String imageUrl) {
        // Glide's future.get blocks, so the download runs inside an Observable subscribed on the
        // io scheduler, and the forward flow is opened on the main thread.
        Observable.create(new Observable.OnSubscribe<RXMessage>() {
            @Override
            public void call(Subscriber<? super RXMessage> subscriber) {
                // Downloads the original-size image into Glide's cache; the cached file then
                // serves as the new image message's local file.
                FutureTarget<File> future = Glide.with(context).load(imageUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                try {
                    File cacheFile = future.get();
                    if (null != cacheFile && cacheFile.exists()) {
                        // The message is first addressed to the current user. Each chosen
                        // account gets its own copy, with session and recipient set before sending.
                        ECMessage sendMessage = buildImageMessage(AppMgr.getUserId(), cacheFile.getAbsolutePath());
                        RXMessage rxMessage = RXMessage.copyForm(sendMessage);
                        rxMessage.setImgInfo(sendMessage.getUserData());
                        // Nothing is emitted when the download fails or the cache file is missing,
                        // so then no forward flow opens at all.
                        subscriber.onNext(rxMessage);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RXMessage>() {
            @Override
            public void call(final RXMessage rxMessage) {
                // Runs on the main thread with the message built from the cached file; it is
                // cloned once per chosen id when the ids come back.
                List<RXMessage> rxMessages = new ArrayList<>();
                rxMessages.add(rxMessage);
                IMPluginManager.getManager().forwardMessage(context, rxMessages, new OnReturnIdsCallback() {
                    @Override
                    public void returnIds(final String... account) {
                        Observable.from(account).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
                            @Override
                            public void call(String sessionId) {
                                sendCopyTo(rxMessage, sessionId);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 单条消息转发
     *
     * @param context
     * @param message
     */
    public void startForwardSingleMessage(final Context context, final RXMessage message) {
        final String localUrl;
        // Only a video needs a local file before forwarding: if its local URL has no file, a toast
        // is shown and nothing is forwarded.
        if (message.getType().equals(ECMessage.Type.VIDEO)) {
            localUrl = ((ECVideoMessageBody) message.getBody()).getLocalUrl();
            //判断这个视频是否存在
            File file = new File(localUrl);
            if (!file.exists()) {
                ToastUtil.showMessage("\u5c0f\u89c6\u9891\u8fd8\u672a\u7f13\u5b58\uff0c\u8bf7\u89c2\u770b\u540e\u518d\u8f6c\u53d1", Toast.LENGTH_LONG);
                return;
            }
        }
        List<RXMessage> mRxMessages = new ArrayList<>();
        mRxMessages.add(message);
        IMPluginManager.getManager().forwardMessage(context, mRxMessages, new OnReturnIdsCallback() {
            @Override
            public void returnIds(final String... account) {
                // Both subscribe and observe use the io scheduler, so each id is retransmitted off
                // the main thread; doRetransmits itself later moves the final send to the main
                // thread.
                Observable.from(account).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                    @Override
                    public void call(String sessionId) {
                        // Each id gets doRetransmits with the same original, which clones it, so
                        // one target's changes to body or userData never reach another.
                        ForwardHelper.getInstance().doRetransmits(message, sessionId);
                    }
                });
            }
        });

    }

    /**
     * 执行转发项
     * 图片、富文本先缓存到本地，合并消息再做一次Base64编码
     *
     * @param message           要转发的消息
     * @param mForwardAccout    要转发到的会话Id
     */
    public synchronized void doRetransmits(final RXMessage message, final String mForwardAccout) {
        // Works on a clone, and its id is set to 0 so the copy does not carry the id of the stored
        // original. The method is synchronized, but the lock covers only the cloning and
        // subscribing; the download, the rewrite and the send run later on the Rx schedulers.
        final RXMessage copyMessage = message.clone();
        copyMessage.setId(0L);
        // Readies the body on an io thread (blocking downloads are allowed there), then emits the
        // clone once so the send happens on the main thread.
        Observable.create(new Observable.OnSubscribe<RXMessage>() {
            @Override
            public void call(Subscriber<? super RXMessage> subscriber) {
                // An image is fetched again from its remote URL so the clone's local URL points to
                // a file in Glide's cache; if the download fails, the local URL stays as it was
                // copied.
                if (copyMessage.getType().equals(ECMessage.Type.IMAGE)) {
                    copyMessage.setImgInfo(copyMessage.getImgInfo());
                    ECImageMessageBody mECImageMessageBody = (ECImageMessageBody) copyMessage.getBody();
                    FutureTarget<File> future = Glide.with(RongXinApplicationContext.getContext()).load(mECImageMessageBody.getRemoteUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    try {
                        File cacheFile = future.get();
                        if (null != cacheFile && cacheFile.exists()) {
                            mECImageMessageBody.setLocalUrl(cacheFile.getAbsolutePath());
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                } else if (copyMessage.getType().equals(ECMessage.Type.RICH_TEXT)) {
                    try {
                        //转发富文本前试着将缓存的图片命名为.jpg
                        ECPreviewMessageBody mECPreviewMessageBody = (ECPreviewMessageBody) copyMessage.getBody();
                        // Glide is given the preview body's local URL and returns a cached file
                        // for it; that file is renamed with an added ".jpg", and the body is
                        // pointed at the new name only if the rename worked.
                        FutureTarget<File> future = Glide.with(RongXinApplicationContext.getContext()).load(mECPreviewMessageBody.getLocalUrl()).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        File cacheFile = future.get();
                        if (null != cacheFile && cacheFile.exists()) {
                            // Example: a cache file "abc123" in directory D becomes
                            // "D/abc123.jpg"; the old name is kept whenever renameTo returns
                            // false.
                            File newCacheFile = new File(cacheFile.getParent() + File.separator + cacheFile.getName() + ".jpg");
                            if (cacheFile.renameTo(newCacheFile)) {
                                mECPreviewMessageBody.setLocalUrl(newCacheFile.getAbsolutePath());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (copyMessage.isMultiMessage() && copyMessage.getUserData().contains("customtype=501")) {
                    //合并消息进行二次Base64编码
                    String userData = Base64.encode(copyMessage.getUserData().substring((copyMessage.getUserData().indexOf(",") + 1)).getBytes());
                    copyMessage.setUserData("customtype=501," + userData);
                }

                // The clone is always emitted, also when a download or rename failed, so a forward
                // still goes out with whatever body the clone has.
                subscriber.onNext(copyMessage);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RXMessage>() {
            @Override
            public void call(RXMessage rxMessage) {
                // Addressing happens on the main thread, right before handleSendRxMessage, which
                // checks the session id to decide how userData is rewritten.
                rxMessage.setSessionId(mForwardAccout);
                rxMessage.setTo(mForwardAccout);
                ForwardHelper.this.handleSendRxMessage(rxMessage);
            }
        });
    }

    /** Sends a copy of the message to one chosen id, so each target gets its own userData. */
    private void sendCopyTo(RXMessage rxMessage, String sessionId) {
        // The clone is addressed, never the shared rxMessage, because handleSendRxMessage rewrites
        // userData in place and the same source is used for every chosen id.
        RXMessage targetMessage = rxMessage.clone();
        targetMessage.setSessionId(sessionId);
        targetMessage.setTo(sessionId);
        handleSendRxMessage(targetMessage);
    }

    private void handleSendRxMessage(RXMessage rxMessage) {
        // Every userData rule below depends on whether the target session id is exactly "~ytxfa".
        final boolean apiCall = "~ytxfa".equals(rxMessage.getSessionId());
        // The block is skipped only when the session is "~ytxfa" and the message is a file
        // transfer; such messages go on unchanged to the file check and the send below.
        if (!apiCall || !rxMessage.isFileTransfer()) {
            //双端同步消息userData
            if (rxMessage.isFileTransfer()) {
                // Reached only for file-transfer messages sent to a session other than "~ytxfa",
                // because of the outer condition.
                if ((rxMessage.getType() == ECMessage.Type.TXT)
                        || (rxMessage.getType() == ECMessage.Type.IMAGE)
                        || (rxMessage.getType() == ECMessage.Type.VIDEO)
                        || (rxMessage.getType() == ECMessage.Type.RICH_TEXT)) {
                    String ud = rxMessage.getUserData();
                    // The "customtype=300," prefix is stripped. Example: "customtype=300,QUJD"
                    // becomes "QUJD"; for a personal or public card the rest is then
                    // Base64-decoded, and if decoding throws, the stripped text is kept.
                    if (ud.contains("customtype=300,")) {
                        ud = ud.replace("customtype=300,", "");
                        UserData.messagType msgType = rxMessage.getMessageType();
                        if (msgType == UserData.messagType.PublicCardMsg || msgType == UserData.messagType.PersonalCardMsg) {
                            //Base64解码
                            try {
                                ud = new String(Base64.decode(ud));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    rxMessage.setUserData(ud);
                }
            }
            //如果是卡片消息，需要将device name转化为Android
            UserData.messagType msgType = rxMessage.getMessageType();
            // For a card, the "~ytxfa" case here runs only for messages that are not file
            // transfers, since the others skipped this block.
            if (msgType == UserData.messagType.PublicCardMsg || msgType == UserData.messagType.PersonalCardMsg) {
                if (apiCall) {
                    //同步
                    try {
                        // Expects userData to be plain JSON; it gains syncDeviceName "Android" and
                        // is Base64-encoded behind "customtype=300,". A JSONException leaves
                        // userData unchanged.
                        JSONObject o = new JSONObject(rxMessage.getUserData());
                        o.put("syncDeviceName", "Android");
                        String userData = "customtype=300," + Base64.encode(o.toString().getBytes());
                        rxMessage.setUserData(userData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (msgType == UserData.messagType.MultiMsg) {
                // For "~ytxfa", merged userData is read as prefix, comma, then Base64 JSON; the
                // JSON gets syncDeviceName "Android" and is wrapped twice.
                if (apiCall) {
                    try {
                        //将syncDeviceName字段改为Android
                        String userData = rxMessage.getUserData();
                        // Everything after the first comma is taken, so "customtype=501,ENC" gives
                        // "ENC"; with no comma, indexOf gives -1 and the whole string is used.
                        String content = userData.substring(userData.indexOf(",") + 1, userData.length());
                        String originStr = new String(Base64.decode(content));
                        //解析
                        JSONObject object = new JSONObject(originStr);
                        object.remove("syncDeviceName");
                        object.put("syncDeviceName", "Android");
                        // Final shape: "customtype=300," + Base64("customtype=501," +
                        // Base64(json)). Any failure in decoding or parsing leaves userData as it
                        // was.
                        String ud = "customtype=300," + Base64.encode(("customtype=501," + Base64.encode(object.toString().getBytes("utf-8")).toString()).getBytes("utf-8")).toString();
                        rxMessage.setUserData(ud);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        //修改merge_canPlayVoice字段
                        String userData = rxMessage.getUserData();
                        String originStr = "";
                        // For other sessions, userData may be wrapped ("customtype=501," plus
                        // Base64) or plain JSON; it is decoded only when wrapped, and it is
                        // written back in the same shape it came in.
                        if (userData.contains("customtype=501")) {
                            String content = userData.substring(userData.indexOf(",") + 1, userData.length());
                            originStr = new String(Base64.decode(content));
                        } else {
                            originStr = userData;
                        }
                        //解析
                        JSONObject object = new JSONObject(originStr);
                        object.remove("merge_canPlayVoice");
                        // The flag is stored as the string "false", not a JSON boolean.
                        object.put("merge_canPlayVoice", "false");
                        String ud = rxMessage.getUserData();
                        if (ud.contains("customtype=501")) {
                            ud = "customtype=501," + Base64.encode(object.toString().getBytes("utf-8")).toString();
                        } else {
                            ud = object.toString();
                        }
                        rxMessage.setUserData(ud);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (rxMessage.getType() == ECMessage.Type.TXT
                    || rxMessage.getType() == ECMessage.Type.IMAGE
                    || rxMessage.getType() == ECMessage.Type.VIDEO
                    || rxMessage.getType() == ECMessage.Type.RICH_TEXT) {
                // For "~ytxfa", userData of text, image, video and rich text is replaced whole by
                // FileTransferHelper.formatUserData; for other sessions it is left alone.
                if (apiCall) {
                    String data = FileTransferHelper.getInstance().formatUserData();
                    rxMessage.setUserData(data);
                }
            } else if (rxMessage.getType() == ECMessage.Type.FILE) {
                ECFileMessageBody messageBody = ((ECFileMessageBody) rxMessage.getBody());
                // A file that already has a remote URL is sent as an offline-file text message
                // instead, and the normal send below is skipped.
                if (messageBody != null && (!TextUtils.isEmpty(messageBody.getRemoteUrl()))) {
                    handleSendOfflineFile(rxMessage, false);
                    return;
                }

                String fileUuid = "";
                // Finds HX_fileUuid: strips an optional "customtype=300," prefix, Base64-decodes
                // and parses as JSON. If anything fails or the key is null, fileUuid stays "" and
                // is passed on that way.
                try {
                    String userData = rxMessage.getUserData();
                    if (userData.contains("customtype=300")) {
                        userData = userData.substring((userData.indexOf(",") + 1), userData.length());
                    }

                    String outString = new String(Base64.decode(userData.getBytes()));
                    JSONObject jsonObject = new JSONObject(outString);
                    if (!jsonObject.isNull("HX_fileUuid")) {
                        fileUuid = jsonObject.getString("HX_fileUuid");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // userData is rebuilt from file name, length, the "~ytxfa" flag and the uuid, so
                // none of the old userData fields survive apart from the uuid.
                ECFileMessageBody fileMessgae = (ECFileMessageBody) rxMessage.getBody();
                String userData = FileTransferHelper.getInstance().formatNormalFileMessageUserData(
                        fileMessgae.getFileName(), fileMessgae.getLength(), apiCall, false, fileUuid);

                rxMessage.setUserData(userData);
            }
        }
        // Covers "~ytxfa" file transfers, which skipped the block above: a non-merged FILE message
        // with a remote URL goes the offline-file way; merged ones fall through to the normal
        // send.
        if (apiCall) {
            if (rxMessage.getType() == ECMessage.Type.FILE) {
                if (rxMessage.getMessageType() == UserData.messagType.MultiMsg) {
                    //什么也不处理，走下一步发送
                } else {
                    ECFileMessageBody messageBody = ((ECFileMessageBody) rxMessage.getBody());
                    //转发文件，有远程地址则走离线文件
                    if (messageBody != null && (!TextUtils.isEmpty(messageBody.getRemoteUrl()))) {
                        handleSendOfflineFile(rxMessage, false);
                        return;
                    }
                }
            }
        }

        // Text messages for which isTxtFinalUrlMessage holds are sent with userData cleared to
        // null.
        if (rxMessage.isTxtFinalUrlMessage()) {
            rxMessage.setUserData(null);
        }
        // Every path that does not return early ends in this one send call.
        IMChattingHelper.getInstance().sendECMessage(rxMessage);
    }

    /**
     * 以离线文件消息的方式转发文件
     *
     * @param message
     * @param fa 传给离线文件发送的fa标记
     */
    public void handleSendOfflineFile(RXMessage message, boolean fa) {
        // Reads the URL, sizes and name from the file body and wraps them into a new TXT message
        // with body "[文件]" and JSON userData; the original message only lends its session id and
        // recipient and is passed along to sendOfflineFileMessage.
        ECFileMessageBody fileBody = (ECFileMessageBody) message.getBody();
        String remoteUrl = fileBody.getRemoteUrl();
        long fileSize = fileBody.getLength();
        String fileName = fileBody.getFileName();

        long origLength = fileBody.getOriginFileLength();

        // 组装userData
        UserData mUserData = UserData.getInstance();
        JSONObject jsonObject = new JSONObject();
        mUserData.clear();
        try {
            jsonObject.put("sMsgType", "23");
            jsonObject.put("fileUrl", remoteUrl);
            jsonObject.put("length", "" + fileSize);
            // originLen falls back to the file length when the body reports 0. Example: length
            // 2048 and origin length 0 give "2048" for both fields.
            jsonObject.put("originLen", origLength == 0 ? ("" + fileSize) : ("" + origLength));
            jsonObject.put("fileName", fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON userData is built first; a JSONException is only logged, so the message may go
        // out with fewer fields.
        ECMessage m = ECMessage.createECMessage(ECMessage.Type.TXT);
        m.setBody(new ECTextMessageBody("[文件]"));
        m.setUserData(jsonObject.toString());
        m.setSessionId(message.getSessionId());
        m.setTo(message.getTo());
        // The open id is a random double in [0, 100) as text followed by the current millis, for
        // example "37.51" then the millis digits.
        m.setOpenId(String.valueOf(Math.random() * 100) + System.currentTimeMillis());
        //发消息
        IMChattingHelper.getInstance().sendOfflineFileMessage(m, remoteUrl,
                fileName, fileSize, fa, message);
    }

    /**
     * 逐条消息转发
     *
     * @param context
     */
    public void doForwardOneByOneMessage(final Context context, final String messageFromName, final List<RXMessage> messageList, final IChattingView mIChattingView) {
        // On the callback, every message is retransmitted to every chosen id: m messages and n ids
        // give m times n calls to doRetransmits, each on its own clone.
        IMPluginManager.getManager().forwardOneByOneMessage(context, messageList, new OnReturnIdsCallback() {
            @Override
            public void returnIds(final String... account) {
                // The nested Observables run on the io scheduler; delivery order across messages
                // and ids is not awaited here.
                Observable.from(messageList).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<RXMessage>() {
                    @Override
                    public void call(final RXMessage message) {
                        Observable.from(account).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                            @Override
                            public void call(String sessionId) {
                                ForwardHelper.getInstance().doRetransmits(message, sessionId);
                            }
                        });
                    }
                });
                // moreActionComplete is called right after the forwards are subscribed, not when
                // they finish, because the sends run on io threads.
                if (null != mIChattingView) {
                    mIChattingView.moreActionComplete();
                }
            }
        });
    }

    /**
     * 合并消息转发
     *
     * @param context
     */
    public void doForwardMultiMessage(final Context context, final String messageFromName, final List<RXMessage> messageList, final IChattingView mIChattingView) {
        //将List转换成唯一的合并消息
        IMPluginManager.getManager().forwardMessage(context, messageList, new OnReturnIdsCallback() {
            @Override
            public void returnIds(final String... account) {
                // Builds and sends a separate merged record per id; each call writes its own data
                // file and builds its own message.
                for (String sessionId : account) {
                    prepareMultiMessage(context, sessionId, messageFromName, messageList);
                }
                // Called once the loop has run, after every merged record was built and handed to
                // the send.
                if (null != mIChattingView) {
                    mIChattingView.moreActionComplete();
                }
            }
        });

    }

    /**
     * Turns messageList into a JSON array with one object per message, writes it Base64-encoded to
     * a file, and sends that file as a merged message to key. Any exception, such as a
     * JSONException, is caught and logged, and then nothing is sent.
     */
    public void prepareMultiMessage(Context context, String key, String messageFromName, List<RXMessage> messageList) {
        try {
            JSONArray array = new JSONArray();
            String messageDes = "";
            //执行转发消息操作
            int size = messageList.size();

            // Order is kept: the array and the description follow messageList from index 0.
            for (int index = 0; index < size; index++) {
                RXMessage message = messageList.get(index);
                JSONObject object = new JSONObject();
                // Account, time, userData and message id are written for every message; the type
                // branches below add title, content, URLs and sizes and may overwrite
                // MERGE_USERDATA.
                object.put(MERGE_ACCOUNT, message.getForm());
                object.put(MERGE_TIME, message.getMsgTime());
                object.put(MERGE_USERDATA, message.getUserData());
                object.put(MERGE_MESSAGEID, message.getMsgId());
                //根据消息的类型进行体现
                if (message.getType() == ECMessage.Type.TXT) {
                    // Card messages get the card label as title; other text uses the message text
                    // itself as both title and content.
                    ECTextMessageBody textMessageBody = (ECTextMessageBody) message.getBody();
                    if (message.getMessageType() == UserData.messagType.PersonalCardMsg || message.getMessageType() == UserData.messagType.PublicCardMsg) {
                        object.put(MERGE_TITLE, context.getString(R.string.app_card));
                        //卡片消息userData要复制
                        object.put(MERGE_USERDATA, message.getUserData());
                    } else {
                        object.put(MERGE_TITLE, textMessageBody.getMessage());
                    }
                    object.put(MERGE_CONTENT, textMessageBody.getMessage());
                    object.put(MERGE_TYPE, ECMessage.Type.TXT.ordinal());
                } else if (message.getType() == ECMessage.Type.IMAGE) {
                    ECImageMessageBody imageMessageBody = (ECImageMessageBody) message.getBody();
                    UserData.messagType type = message.getMessageType();
                    object.put(MERGE_URL, imageMessageBody.getRemoteUrl());
                    // A rich image (RICH_IMAGE) is labelled with the photo-text string, any other
                    // image with the picture string.
                    object.put(MERGE_TITLE, context.getString((type != null && type.equals(UserData.messagType.RICH_IMAGE)) ? R.string.app_photo_text : R.string.app_pic));
                    object.put(MERGE_TYPE, ECMessage.Type.IMAGE.ordinal());
                    // userData is written for every message above; this step writes it again when
                    // a "Rich_text" value is found in it.
                    String content = UserData.getInstance().getResultByKey(message.getUserData(), "Rich_text");
                    //如果是富文本图片，需要复制userData
                    if (!TextUtil.isEmpty(content)) {
                        object.put(MERGE_USERDATA, message.getUserData());
                    }
                } else if (message.getType() == ECMessage.Type.FILE) {
                    ECFileMessageBody fileMessageBody = (ECFileMessageBody) message.getBody();
                    object.put(MERGE_TITLE, fileMessageBody.getFileName());
                    object.put(MERGE_URL, fileMessageBody.getRemoteUrl());
                    object.put(MERGE_LOCAL_URL, fileMessageBody.getLocalUrl());
                    object.put(MERGE_FILESIZE, fileMessageBody.getLength());
                    object.put(MERGE_TYPE, ECMessage.Type.FILE.ordinal());
                } else if (message.getType() == ECMessage.Type.VOICE) {
                    ECVoiceMessageBody voiceMessageBody = (ECVoiceMessageBody) message.getBody();
                    object.put(MERGE_URL, voiceMessageBody.getRemoteUrl());
                    object.put(MERGE_TITLE, context.getString(R.string.app_voice));
                    object.put(MERGE_LOCAL_URL, voiceMessageBody.getLocalUrl());
                    object.put(MERGE_Duration, voiceMessageBody.getDuration());
                    object.put(MERGE_FILESIZE, voiceMessageBody.getLength());
                    object.put(MERGE_TYPE, ECMessage.Type.VOICE.ordinal());
                } else if (message.getType() == ECMessage.Type.VIDEO) {
                    ECVideoMessageBody videoMessageBody = (ECVideoMessageBody) message.getBody();
                    object.put(MERGE_URL, videoMessageBody.getRemoteUrl());
                    object.put(MERGE_TITLE, context.getString(R.string.app_video));
                    object.put(MERGE_TYPE, ECMessage.Type.VIDEO.ordinal());
                } else if (message.getType() == ECMessage.Type.RICH_TEXT) {
                    ECPreviewMessageBody previewMessageBody = (ECPreviewMessageBody) message.getBody();
                    object.put(MERGE_TITLE, context.getString(R.string.app_rich));
                    object.put(MERGE_URL, previewMessageBody.getUrl());
                    object.put(MERGE_LINKTHUMURL, TextUtil.isEmpty(previewMessageBody.getThumbnailFileUrl()) ? previewMessageBody.getRemoteUrl() : previewMessageBody.getThumbnailFileUrl());
                    object.put(MERGE_CONTENT, previewMessageBody.getTitle());
                    // Rich text uses the literal type 8 instead of an ordinal; its thumbnail falls
                    // back to the remote URL when the thumbnail URL is empty.
                    object.put(MERGE_TYPE, 8);
                }
                array.put(object);

                //拼接messageDes信息
                if (index < 3) {
                    // Only the first three messages go into the description: sender nick, ": ",
                    // then the text or a type label.
                    messageDes += IMPluginHelper.initNickName(context, message.getForm());
                    messageDes += ": ";
                    if (message.getType() == ECMessage.Type.TXT) {
                        String merger_text = ((ECTextMessageBody) message.getBody()).getMessage();
                        // Text over 12 chars is cut. Example: "Hello, how are you doing" becomes
                        // "Hello, how a...".
                        messageDes += (merger_text.length() > 12) ? (merger_text.substring(0, 12) + "...") : merger_text;
                    } else if (message.getType() == ECMessage.Type.IMAGE) {
                        messageDes += context.getString(R.string.app_pic);
                    } else if (message.getType() == ECMessage.Type.FILE) {
                        messageDes += context.getString(R.string.app_file);
                    } else if (message.getType() == ECMessage.Type.VIDEO) {
                        messageDes += context.getString(R.string.app_video);
                    } else if (message.getType() == ECMessage.Type.RICH_TEXT) {
                        messageDes += context.getString(R.string.app_rich);
                    } else if (message.getType() == ECMessage.Type.VOICE) {
                        messageDes += context.getString(R.string.app_voice);
                    }
                    // The separator goes after entry 0 and 1 only when another entry follows: two
                    // messages give one separator, five messages give two and three entries.
                    if (index < 2 && index < (size - 1)) {
                        messageDes += "[rx_str_merge_des]";
                    }
                }
            }
            //组装合并消息json
            File file = writeMultiMessageDataToFile(array.toString());
            // The merged message is sent only when the file exists and is not empty; a failed
            // write means no send.
            if (file != null && file.exists() && file.length() > 0) {
                JSONObject userData = new JSONObject();
                userData.put("sMsgType", "14");
                // The title is formatted from a string resource with the current user's name and
                // messageFromName; sMsgType "14" and msgDesc go next to it.
                userData.put("title", context.getString(R.string.ytx_two_chat_record, AppMgr.getUserName(), messageFromName));
                userData.put("msgDesc", messageDes);
                //发送
                ECMessage multiMessage = buildMultiMessage(key, file, userData.toString());
                // The built FILE message is sent directly, without handleSendRxMessage.
                IMChattingHelper.getInstance().sendECMessage(multiMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same merged record as prepareMultiMessage but returns it as an RXMessage instead
     * of sending it; it also handles LOCATION and reads image content by sMsgType.
     */
    public RXMessage prepareMultiList(Context context, String key, String messageFromName, List<RXMessage> messageList) {
        // Returned as is, a new empty RXMessage, when the file is empty or missing or any
        // exception is thrown.
        RXMessage multiMessage = new RXMessage();
        try {
            JSONArray array = new JSONArray();
            String messageDes = "";
            //执行转发消息操作
            int size = messageList.size();

            for (int index = 0; index < size; index++) {
                RXMessage message = messageList.get(index);
                JSONObject object = new JSONObject();
                object.put(MERGE_ACCOUNT, message.getForm());
                object.put(MERGE_TIME, message.getMsgTime());
                object.put(MERGE_USERDATA, message.getUserData());
                object.put(MERGE_MESSAGEID, message.getMsgId());
                //根据消息的类型进行体现
                if (message.getType() == ECMessage.Type.TXT) {
                    ECTextMessageBody textMessageBody = (ECTextMessageBody) message.getBody();
                    if (message.getMessageType() == UserData.messagType.PersonalCardMsg || message.getMessageType() == UserData.messagType.PublicCardMsg) {
                        object.put(MERGE_TITLE, context.getString(R.string.app_card));
                        //卡片消息userData要复制
                        object.put(MERGE_USERDATA, message.getUserData());
                    } else {
                        object.put(MERGE_TITLE, textMessageBody.getMessage());
                    }
                    object.put(MERGE_CONTENT, textMessageBody.getMessage());
                    object.put(MERGE_TYPE, ECMessage.Type.TXT.ordinal());
                } else if (message.getType() == ECMessage.Type.IMAGE) {
                    ECImageMessageBody imageMessageBody = (ECImageMessageBody) message.getBody();
                    UserData.messagType type = message.getMessageType();
                    object.put(MERGE_URL, imageMessageBody.getRemoteUrl());
                    object.put(MERGE_TITLE, context.getString((type != null && type.equals(UserData.messagType.RICH_IMAGE)) ? R.string.app_photo_text : R.string.app_pic));
                    object.put(MERGE_TYPE, ECMessage.Type.IMAGE.ordinal());
                    String content = "";
                    // With sMsgType "11" the image's "content" value decides whether userData is
                    // copied; otherwise its "Rich_text" value does.
                    String sMsgType = UserData.getInstance().getValuetByKey(message.getUserData(), "sMsgType");
                    if ("11".equals(sMsgType)) {
                        content = UserData.getInstance().getValuetByKey(message.getUserData(), "content");
                    } else {
                        content = UserData.getInstance().getResultByKey(message.getUserData(), "Rich_text");
                    }
                    if (!TextUtil.isEmpty(content)) {
                        object.put(MERGE_USERDATA, message.getUserData());
                    }
                } else if (message.getType() == ECMessage.Type.VOICE) {
                    ECVoiceMessageBody voiceMessageBody = (ECVoiceMessageBody) message.getBody();
                    object.put(MERGE_URL, voiceMessageBody.getRemoteUrl());
                    object.put(MERGE_TITLE, context.getString(R.string.app_voice));
                    object.put(MERGE_LOCAL_URL, voiceMessageBody.getLocalUrl());
                    object.put(MERGE_Duration, voiceMessageBody.getDuration());
                    object.put(MERGE_TYPE, ECMessage.Type.VOICE.ordinal());
                } else if (message.getType() == ECMessage.Type.FILE) {
                    ECFileMessageBody fileMessageBody = (ECFileMessageBody) message.getBody();
                    object.put(MERGE_TITLE, fileMessageBody.getFileName());
                    object.put(MERGE_URL, fileMessageBody.getRemoteUrl());
                    object.put(MERGE_LOCAL_URL, fileMessageBody.getLocalUrl());
                    object.put(MERGE_FILESIZE, fileMessageBody.getLength());
                    object.put(MERGE_TYPE, ECMessage.Type.FILE.ordinal());
                } else if (message.getType() == ECMessage.Type.VIDEO) {
                    ECVideoMessageBody videoMessageBody = (ECVideoMessageBody) message.getBody();
                    object.put(MERGE_URL, videoMessageBody.getRemoteUrl());
                    object.put(MERGE_TITLE, context.getString(R.string.app_video));
                    object.put(MERGE_TYPE, ECMessage.Type.VIDEO.ordinal());
                } else if (message.getType() == ECMessage.Type.RICH_TEXT) {
                    ECPreviewMessageBody previewMessageBody = (ECPreviewMessageBody) message.getBody();
                    object.put(MERGE_TITLE, context.getString(R.string.app_rich));
                    object.put(MERGE_URL, previewMessageBody.getUrl());
                    object.put(MERGE_LINKTHUMURL, TextUtil.isEmpty(previewMessageBody.getThumbnailFileUrl()) ? previewMessageBody.getRemoteUrl() : previewMessageBody.getThumbnailFileUrl());
                    object.put(MERGE_CONTENT, previewMessageBody.getTitle());
                    object.put(MERGE_TYPE, 8);
                } else if (message.getType() == ECMessage.Type.LOCATION) {
                    // Location entries carry longitude and latitude as a JSON string in
                    // MERGE_USERDATA, in place of the message's own userData.
                    ECLocationMessageBody locationMessageBody = (ECLocationMessageBody) message.getBody();
                    object.put(MERGE_TITLE, context.getString(R.string.app_location));
                    JSONObject locationUserData = new JSONObject();
                    locationUserData.put("longitude", locationMessageBody.getLongitude());
                    locationUserData.put("latitude", locationMessageBody.getLatitude());
                    object.put(MERGE_CONTENT, locationMessageBody.getTitle());
                    // This second put replaces the title set above, so the final title is the
                    // location label followed by the place title.
                    object.put(MERGE_TITLE, context.getString(R.string.app_location) + locationMessageBody.getTitle());
                    object.put(MERGE_TYPE, ECMessage.Type.LOCATION.ordinal());
                    object.put(MERGE_USERDATA, locationUserData.toString());
                }
                array.put(object);

                //拼接messageDes信息
                if (index < 3) {
                    messageDes += IMPluginHelper.initNickName(context, message.getForm());
                    messageDes += ": ";
                    if (message.getType() == ECMessage.Type.TXT) {
                        String merger_text = ((ECTextMessageBody) message.getBody()).getMessage();
                        messageDes += (merger_text.length() > 12) ? (merger_text.substring(0, 12) + "...") : merger_text;
                    } else if (message.getType() == ECMessage.Type.IMAGE) {
                        messageDes += context.getString(R.string.app_pic);
                    } else if (message.getType() == ECMessage.Type.FILE) {
                        messageDes += context.getString(R.string.app_file);
                    } else if (message.getType() == ECMessage.Type.VIDEO) {
                        messageDes += context.getString(R.string.app_video);
                    } else if (message.getType() == ECMessage.Type.RICH_TEXT) {
                        messageDes += context.getString(R.string.app_rich);
                    } else if (message.getType() == ECMessage.Type.VOICE) {
                        messageDes += context.getString(R.string.app_voice);
                    } else if (message.getType() == ECMessage.Type.VOICE) {
                        messageDes += context.getString(R.string.app_voice);
                    } else if (message.getType() == ECMessage.Type.LOCATION) {
                        messageDes += context.getString(R.string.app_location);
                    }
                    if (index < 2 && index < (size - 1)) {
                        messageDes += "[rx_str_merge_des]";
                    }
                }
            }
            //组装合并消息json
            File file = writeMultiMessageDataToFile(array.toString());
            // Same rule as in prepareMultiMessage: only a non-empty written file turns into a FILE
            // message, which is then converted with RXMessage.copyForm.
            if (file != null && file.exists() && file.length() > 0) {
                JSONObject userData = new JSONObject();
                userData.put("sMsgType", "14");
                userData.put("title", context.getString(R.string.ytx_two_chat_record, AppMgr.getUserName(), messageFromName));
                userData.put("msgDesc", messageDes);
                ECMessage message = buildMultiMessage(key, file, userData.toString());
                multiMessage = RXMessage.copyForm(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers get either the merged message addressed to key or an empty RXMessage, never
        // null.
        return multiMessage;
    }

    /**
     * 将合并消息数据写成本地文件
     *
     * @param s
     * @return
     */
    private File writeMultiMessageDataToFile(String s) {
        // The file goes into the merged-message directory named by the current millis plus
        // "_multi.txt", for example "<millis>_multi.txt".
        String multiMessagePath = FileAccessor.getMultiMessagePathName();
        String fileName = System.currentTimeMillis() + "_multi.txt";
        File file = new File(multiMessagePath, fileName);
        OutputStreamWriter ow = null;
        try {
            //先Base64编码再写入
            s = Base64.encode(s.getBytes("utf-8")).toString();
            // The JSON text is Base64-encoded from its UTF-8 bytes before writing, so the file
            // holds only the encoded form.
            if (!file.exists()) {
                file.createNewFile();
            }
            ow = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            ow.write(s);

            ow.flush();
            ow.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ow != null) {
                try {
                    ow.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The File is returned even when writing failed; callers check exists() and length() > 0
        // before using it.
        return file;
    }

    /**
     * 构造合并消息
     *
     * @param destination
     * @param file
     * @param userData
     * @return
     */
    private ECMessage buildMultiMessage(String destination, File file, String userData) {
        // A merged record is sent as a FILE message whose local URL is the written text file, with
        // name, extension and length taken from that file.
        ECMessage ecMessage = ECMessage.createECMessage(ECMessage.Type.FILE);
        ecMessage.setTo(destination);
        ecMessage.setSessionId(destination);
        ECFileMessageBody fileMessageBody = new ECFileMessageBody();
        fileMessageBody.setFileName(DemoUtils.getFilename(file.getAbsolutePath()));
        String ext = DemoUtils.getExtensionName(file.getAbsolutePath());
        fileMessageBody.setFileExt(ext);
        // Length is read from the file as written, so it counts the Base64 text.
        fileMessageBody.setLocalUrl(file.getAbsolutePath());
        fileMessageBody.setLength(file.length());
        ecMessage.setUserData(userData);
        ecMessage.setBody(fileMessageBody);
        return ecMessage;
    }

    /**
     * Builds an IMAGE message for a local file; sessionId and recipient are both set to "to".
     */
    public ECMessage buildImageMessage(String to, String filePath) {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
        msg.setTo(to);
        msg.setSessionId(to);

        ECImageMessageBody body = new ECImageMessageBody();
        body.setFileName(DemoUtils.getFilename(filePath));
        body.setFileExt(DemoUtils.getExtensionName(filePath));
        body.setLocalUrl(filePath);
        msg.setBody(body);
        // The UserData instance is cleared first so entries from an earlier use don't end up in
        // this message.
        UserData userData = UserData.getInstance();
        userData.clear();
        String circleUrl = "";
        BitmapFactory.Options options = DemoUtils.getBitmapOptions(filePath);
        // Width and height come from the decoded bitmap options, and THUMBNAIL is always left
        // empty here.
        userData.appendUserData("imginfo", "outWidth://" + options.outWidth + ","
                + "outHeight://" + options.outHeight + "," + "THUMBNAIL://" + circleUrl);

        msg.setUserData(userData.create());
        return msg;
    }

    /**
     * Builds a RICH_TEXT message addressed to "to" with a preview body for the link.
     */
    public ECMessage buildRichTextMessage(String to, String messageTitle, String messageContent, String url, String imageUrl, String imageLocalPath, boolean isShare) {
        // 富文本消息
        ECMessage sendMessage = ECMessage.createECMessage(ECMessage.Type.RICH_TEXT);
        sendMessage.setSessionId(to);
        sendMessage.setTo(to);
        ECPreviewMessageBody body = new ECPreviewMessageBody();
        body.setUrl(url);
        body.setTitle(messageTitle);
        body.setDescContent(messageContent);
        body.setThumbnailFileUrl(imageUrl);
        body.setLocalUrl(imageLocalPath);
        // imageUrl serves as both thumbnail URL and remote URL, while imageLocalPath is the local
        // copy.
        body.setRemoteUrl(imageUrl);
        sendMessage.setBody(body);

        // 设置消息扩展
        if (isShare) {
            // userData from formatUserData is set only when isShare is true; otherwise the message
            // has none.
            sendMessage.setUserData(FileTransferHelper.getInstance().formatUserData());
        }
        return sendMessage;
    }

    /**
     * Non-merged messages return untouched. For merged ones, userData is cut down to title and
     * description and re-wrapped.
     */
    public void prepareMultiUserData(RXMessage rxMessage, boolean isYTXFA) {
        try {
            if (!rxMessage.isMultiMessage()) {
                return;
            }
            String userData = rxMessage.getUserData();
            // Everything after the first comma is parsed directly as JSON, with no Base64
            // decoding, so here userData must look like "customtype=501,{...}".
            String content = userData.substring((userData.indexOf(",") + 1), userData.length());
            //解析
            JSONObject object = new JSONObject(content);
            JSONObject array = new JSONObject();
            // Only merge_title and merge_messageDes are carried over; a missing key throws a
            // JSONException, which is logged, and userData stays unchanged.
            array.put(MERGE_TITLE, object.getString(MERGE_TITLE));
            array.put("merge_messageDes", object.getString("merge_messageDes"));
            if (isYTXFA) {
                array.put("syncDeviceName", "Android");
            }
            // Produces "customtype=501," + Base64(json); with isYTXFA the json also gets
            // syncDeviceName "Android" and the whole string is wrapped again.
            String ud = "customtype=501," + Base64.encode(array.toString().getBytes("utf-8")).toString();
            if (isYTXFA) {
                // Final shape with isYTXFA: "customtype=300," + Base64("customtype=501," +
                // Base64(json)).
                ud = "customtype=300," + Base64.encode(ud.getBytes("utf-8")).toString();
            }
            rxMessage.setUserData(ud);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}

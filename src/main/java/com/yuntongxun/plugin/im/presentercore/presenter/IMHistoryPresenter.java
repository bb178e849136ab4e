/*
 * Loads a conversation's message history from the REST server and turns each returned record into
 * an SDK message, wrapped as an RXMessage, for the history view. getHistoryMessage sends the
 * request, and its callback passes a successful result to parseHistroyMessage. That method
 * Base64-decodes the record's text fields and builds a typed ECMessage through createMessage. It
 * then fills the message body, inline for text types or through a helper chosen by the numeric
 * type. Voice and video records whose media file is not yet on disk start an SDK download with
 * this presenter as listener. onDownloadMessageComplete finishes those messages and forwards them
 * to the listener given to setOnDownloadMessageListener.
 */
package com.yuntongxun.plugin.im.presentercore.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.FileAccessor;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.net.IMRequestUtils;
import com.yuntongxun.plugin.im.net.model.GetClientHistroyMsgResponse;
import com.yuntongxun.plugin.im.presentercore.view.IHistoryView;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the SDK download listener so that media downloads started while parsing report back
 * to this presenter; mView is the IHistoryView held through BasePresenter.
 */
public class IMHistoryPresenter extends BasePresenter<IHistoryView> implements ECChatManager.OnDownloadMessageListener {


    private static final String TAG = LogUtil.getLogUtilsTag(IMHistoryPresenter.class);
    /**
     * One formatter per presenter, used by createMessage to turn the server's creation-time string
     * into epoch milliseconds; the pattern includes milliseconds, so a string without the ".SSS"
     * part fails to parse and leaves the time at -1.
     */
    private final SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Converts server records in order into RXMessages; a record is dropped when createMessage
     * returns null for an unlisted type or when the RXMessage copy matches one of the
     * special-message filters, so the result may be shorter than the input.
     */
    private List<RXMessage> parseHistroyMessage(List<GetClientHistroyMsgResponse.MessageHistroy> messageHistroys) {
        List<RXMessage> rxMessages = new ArrayList<>();
        for(GetClientHistroyMsgResponse.MessageHistroy messageHistroy : messageHistroys) {
            ECMessage ecMessage = null;
            String msgId = messageHistroy.getMsgId();
            String msgReceiver = messageHistroy.getMsgReceiver();
            String msgSender = messageHistroy.getMsgSender();


            String extOpts = null;
            String msgContent = null;
            String msgDomain = null;
            String msgFileName = null;

            try {
                // Each field passes through nullAsNil before decoding; if a decode throws, that
                // field and the ones after it in this block stay null while earlier ones keep
                // their decoded text.
                extOpts = new String(Base64.decode(BackwardSupportUtil.nullAsNil(messageHistroy.getExtOpts())));
                msgContent = new String(Base64.decode(BackwardSupportUtil.nullAsNil(messageHistroy.getMsgContent())));
                msgDomain = new String(Base64.decode(BackwardSupportUtil.nullAsNil(messageHistroy.getMsgDomain())));
                msgFileName = new String(Base64.decode(BackwardSupportUtil.nullAsNil(messageHistroy.getMsgFileName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String msgDateCreated = messageHistroy.getMsgDateCreated();

            String msgFileUrl = messageHistroy.getMsgFileUrl();
            String msgFileSize = messageHistroy.getMsgFileSize();

            Integer msgType = messageHistroy.getMsgType();
            // The message is created with id, parties, time, status and direction before the
            // switch below gives it a body; msgType must be non-null because both switches unbox
            // it.
            ecMessage = createMessage(msgType, msgId, msgSender, msgReceiver,msgDateCreated);

            switch (msgType) {
                case 11:
                case 26:
                case 1:
                    //文本消息
                    boolean isFileMessage = false;
                    // The decoded domain can mark a text record as a file: when its sMsgType value
                    // is "23", the message is rebuilt as a FILE with fileUrl, fileName and length
                    // taken from the same domain.
                    String sMsgType = UserData.getInstance().getResultSMsgTypeByKey(msgDomain,"sMsgType");
                    if(!TextUtils.isEmpty(sMsgType) && sMsgType.equals("23")) {
                        ecMessage.setType(ECMessage.Type.FILE);
                        ecMessage.setUserData(msgDomain);
                        String fileUrl = UserData.getInstance().getResultSMsgTypeByKey(msgDomain,"fileUrl");
                        String fileName = UserData.getInstance().getResultSMsgTypeByKey(msgDomain,"fileName");
                        String length = UserData.getInstance().getResultSMsgTypeByKey(msgDomain,"length");
                        ECFileMessageBody ecFileMessageBody = new ECFileMessageBody();
                        ecFileMessageBody.setRemoteUrl(fileUrl);
                        ecFileMessageBody.setFileName(fileName);
                        // The domain's length is used for both the current and the original length
                        // and must be numeric for parseLong to succeed.
                        ecFileMessageBody.setLength(Long.parseLong(length));
                        ecFileMessageBody.setOriginFileLength(Long.parseLong(length));
                        ecMessage.setBody(ecFileMessageBody);
                        isFileMessage = true;
                    }

                    // Plain text path: the decoded content becomes the body and the decoded domain
                    // is kept as user data; a type-26 record, created as CMD, also gets a text
                    // body here.
                    if(!isFileMessage) {
                        ECTextMessageBody msgBody = new ECTextMessageBody(msgContent);
                        ecMessage.setUserData(msgDomain);
                        ecMessage.setBody(msgBody);
                    }
                    break;
                case 2:
                    //语音消息
                    handleVoiceMessage(ecMessage, msgFileUrl, msgDomain, msgFileName);
                    break;
                case 3:
                    //视频消息
                    handleVideoMessage(ecMessage, msgFileUrl, msgDomain, Long.parseLong(msgFileSize));
                    break;
                case 4:
                    // 图片消息
                    handleImageMessage(ecMessage, msgFileUrl, msgDomain, extOpts);
                    break;
                case 5:
                    //位置消息
                    handleLocationMessage(ecMessage, msgContent);
                    break;
                case 6:
                case 7:
                    //文件消息
                    handleFileMessage(ecMessage, msgFileUrl, msgDomain, msgFileName, Long.parseLong(msgFileSize));
                    break;
                case 8:
                    // 自定义富文本
                    handleRichTextMessage(ecMessage, msgFileUrl, msgDomain, extOpts);
                default:
                    break;
            }

            if (ecMessage != null) {
                // Filtering is done on the RXMessage copy because the message-kind checks live on
                // that class; a match skips the record without adding it.
                RXMessage rxMessage = RXMessage.copyForm(ecMessage);
                if (rxMessage.isGroupNoticeMessage() || rxMessage.isAddFriendMessage()
                        || rxMessage.isRedPacketAckMessage() != null || rxMessage.isRedPacketMessage() != null
                        || rxMessage.isWbssNotifyMessage() || rxMessage.isCallNotifyMessage()
                        || rxMessage.isNullTxtMessage() || rxMessage.isBurnMessage()
                        || rxMessage.isVidyoNotifyMessage() || rxMessage.isUpdatePwdMessage() || rxMessage.filterSpecialSyncMessage())
                    continue;
                rxMessages.add(rxMessage);
            }
        }
        return rxMessages;
    }



    /**
     * Reads lat, lon and title from the decoded JSON content; any missing key keeps the body's
     * default, and content that is not valid JSON leaves the message with no body.
     */
    private void handleLocationMessage(ECMessage ecMessage, String msgContent) {
        try {
            ECLocationMessageBody ecLocationMessageBody = new ECLocationMessageBody();
            JSONObject jsonObject = new JSONObject(msgContent);
            if(jsonObject.has("lat")) {
                ecLocationMessageBody.setLatitude(jsonObject.getDouble("lat"));
            }
            if(jsonObject.has("lon")) {
                ecLocationMessageBody.setLongitude(jsonObject.getDouble("lon"));
            }
            if(jsonObject.has("title")) {
                ecLocationMessageBody.setTitle(jsonObject.getString("title"));
            }
            ecMessage.setBody(ecLocationMessageBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // 富文本消息,包含自定义消息
    private void handleRichTextMessage(ECMessage ecMessage, String msgFileUrl, String msgDomain, String extOpts) {
        // Logs the raw extOpts before the early exits so a skipped record can still be traced.
        LogUtil.d(TAG, "[handleRichTextMessage] msgDomain:" + extOpts);
        // Without a configured LVS_ARRAY or extOpts the method returns before setBody, leaving the
        // RICH_TEXT message with whatever body createMessage gave it.
        if(TextUtils.isEmpty(RXConfig.LVS_ARRAY)) {
            return;
        }
        if(TextUtils.isEmpty(extOpts)) {
            return;
        }
        try {
            JSONArray lvsArray = new JSONArray(RXConfig.LVS_ARRAY);
            String sFileUrl = lvsArray.getString(0);
            sFileUrl = "http://" + sFileUrl;
            ECPreviewMessageBody msgBody = new ECPreviewMessageBody();
            JSONObject jsonObject = new JSONObject(extOpts);
            if(jsonObject.has("title")) {
                msgBody.setTitle(jsonObject.getString("title"));
            }
            if(jsonObject.has("desc")) {
                msgBody.setDescContent(jsonObject.getString("desc"));
            }
            if(jsonObject.has("url")) {
                msgBody.setUrl(jsonObject.getString("url"));
            }
            msgBody.setThumbnailFileUrl(sFileUrl+msgFileUrl);
            ecMessage.setBody(msgBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a file body from the server URL, name and size; the body is set at the end even when
     * the domain handling below throws, so only the user data can be lost.
     */
    private void handleFileMessage(ECMessage msg, String msgFileUrl, String msgDomain, String msgFileName, long msgFileSize) {
        LogUtil.d(TAG, "[handleFileMessage] msgDomain " + msgDomain);
        ECFileMessageBody msgBody = new ECFileMessageBody();
        String fileExt = DemoUtils.getExtensionName(msgFileUrl);
        // An empty file name is replaced by the MD5 of the current millisecond time so the body
        // always has a name.
        if(TextUtils.isEmpty(msgFileName)) {
            msgFileName = DemoUtils.md5(String.valueOf(System.currentTimeMillis()));
        }
        msgBody.setRemoteUrl(msgFileUrl);
        msgBody.setFileExt(fileExt);
        msgBody.setFileName(msgFileName);
        msgBody.setLength(msgFileSize);
        if(!TextUtils.isEmpty(msgDomain)) {
            try {
                // For a domain of the form "customtype=501,<Base64 JSON>", everything after the
                // first comma is decoded and parsed, and the user data is stored as
                // "customtype=501,<JSON text>"; any other domain is kept as is.
                if (msgDomain.contains("customtype=501")) {
                    String domain = msgDomain.substring(msgDomain.indexOf(",") + 1, msgDomain.length());
                    domain = new String(Base64.decode(domain));
                    JSONObject jsonObject = new JSONObject(domain);
                    domain = "customtype=501," + jsonObject.toString();
                    msg.setUserData(domain);
                    // Such messages get a local path in the multi-message folder named "<current
                    // millis>_multi.txt", so each parse gives a new path.
                    String fileName = String.valueOf(System.currentTimeMillis()) + "_multi.txt";
                    File multiFile = new File(FileAccessor.getMultiMessagePathName(), fileName);
                    msgBody.setLocalUrl(multiFile.getAbsolutePath());
                } else {
                    msg.setUserData(msgDomain);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        msg.setBody(msgBody);
    }

    /**
     * Image records need LVS_ARRAY to build absolute URLs; without it the method returns and the
     * IMAGE message keeps no body.
     */
    private void handleImageMessage(ECMessage msg, String msgFileUrl, String msgDomain, String extOpts) {
        if(TextUtils.isEmpty(RXConfig.LVS_ARRAY)) {
            return;
        }
        ECImageMessageBody msgBody = new ECImageMessageBody();
        try {
            JSONArray lvsArray = new JSONArray(RXConfig.LVS_ARRAY);
            String sFileUrl = lvsArray.getString(0);
            sFileUrl = "http://" + sFileUrl;
            String remoteUrl = msgFileUrl;
            // A URL ending in "_thum" names the thumbnail; cutting those 5 characters gives the
            // full image, e.g. "f/a.jpg_thum" becomes "f/a.jpg" with extension "jpg".
            if(msgFileUrl.endsWith("_thum")) {
                remoteUrl = msgFileUrl.substring(0, msgFileUrl.length() - 5);
            }
            String fileExt = DemoUtils.getExtensionName(remoteUrl);
            // The local file name is the MD5 of the URL as received, including any "_thum" suffix,
            // plus the extension of the full-image URL.
            File picFile = new File(FileAccessor.getImagePathName(), DemoUtils.md5(msgFileUrl) + "." + fileExt);
            // The thumbnail URL uses the path as received, while the remote URL uses the path with
            // the suffix removed; both get the same host prefix.
            msgBody.setThumbnailFileUrl(sFileUrl+msgFileUrl);
            msgBody.setRemoteUrl(sFileUrl+remoteUrl);
            msgBody.setFileExt(fileExt);
            msgBody.setLocalUrl(picFile.getAbsolutePath());
            setImageWidthAndHeight(msgBody, extOpts);
            msg.setBody(msgBody);
            msg.setUserData(msgDomain);

            if(!picFile.exists()) {
                IMChattingHelper.getECChatManager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies sizeH and sizeW from the extOpts JSON into the image body; empty extOpts or invalid
     * JSON leaves width and height unset, and a missing key leaves that dimension unset.
     */
    private void setImageWidthAndHeight(ECImageMessageBody msgBody, String extOpts) {
        if(BackwardSupportUtil.isNullOrNil(extOpts)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(extOpts);
            if(jsonObject.has("sizeH")) {
                msgBody.setHeight(jsonObject.getInt("sizeH"));
            }
            if(jsonObject.has("sizeW")) {
                msgBody.setWidth(jsonObject.getInt("sizeW"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the server URL to a local file in the video folder and starts a download only when that
     * file is missing and the chat manager is available.
     */
    private void handleVideoMessage(ECMessage msg, String msgFileUrl, String msgDomain, long msgFileSize) {
        ECVideoMessageBody msgBody = new ECVideoMessageBody();
        String fileExt = DemoUtils.getExtensionName(msgFileUrl);
        // The substring keeps the leading slash, e.g. "x/y/clip.mp4" gives "/clip.mp4", which File
        // resolves as a child of the video folder.
        File videoFile = new File(FileAccessor.getVideoPathName(), msgFileUrl.substring(msgFileUrl.lastIndexOf("/")));
        msgBody.setRemoteUrl(msgFileUrl);
        msgBody.setFileExt(fileExt);
        msgBody.setLocalUrl(videoFile.getAbsolutePath());
        msgBody.setLength(msgFileSize);
        msg.setBody(msgBody);
        msg.setUserData(msgDomain);
        if(!videoFile.exists()) {
            ECChatManager chatManager = IMChattingHelper.getECChatManager();
            if(chatManager != null) {
                // This presenter is the download listener, so onDownloadMessageComplete later
                // generates the thumbnail for a finished video.
                chatManager.downloadMediaMessage(msg, this);
            }
        }
    }

    /**
     * Keeps only the last path element of the server file name, so "a/b/c.amr" becomes "c.amr",
     * and the voice file is always placed directly in the voice folder.
     */
    private void handleVoiceMessage(ECMessage msg, String msgFileUrl, String msgDomain, String msgFileName) {

        if(!TextUtils.isEmpty(msgFileName)) {
            msgFileName = new File(msgFileName).getName();
        }
        // Empty, "." and ".." would not name a file inside the folder, so they are replaced with
        // the MD5 of the current millisecond time.
        if(TextUtils.isEmpty(msgFileName) || ".".equals(msgFileName) || "..".equals(msgFileName)) {
            msgFileName = DemoUtils.md5(String.valueOf(System.currentTimeMillis()));
        }
        File file = new File(FileAccessor.getVoicePathName(), msgFileName );
        ECVoiceMessageBody voiceBody = new ECVoiceMessageBody(file, 0);
        voiceBody.setLocalUrl(file.getAbsolutePath());
        voiceBody.setRemoteUrl(msgFileUrl);
        msg.setUserData(msgDomain);
        // With no local file and an available chat manager, the body is set before the download
        // starts and its duration is filled in later by onDownloadMessageComplete; otherwise the
        // duration is computed from the local path right away.
        if(!file.exists() && IMChattingHelper.getECChatManager() != null) {
            msg.setBody(voiceBody);
            IMChattingHelper.getECChatManager().downloadMediaMessage(msg, this);
        } else {
            voiceBody.setDuration(DemoUtils.calculateVoiceTime(voiceBody.getLocalUrl()));
            msg.setBody(voiceBody);
        }
    }

    /**
     * Maps the numeric history type to an SDK message type, with 1 and 11 to TXT, 26 to CMD, 6 and
     * 7 to FILE, and returns null for any other value.
     */
    private ECMessage createMessage(Integer msgType, String msgId, String msgSender, String msgReceiver, String msgDateCreated) {
        ECMessage ret = null;
        switch (msgType) {
            case 11:
                ret = ECMessage.createECMessage(ECMessage.Type.TXT);
                break;
            case 1:
                ret = ECMessage.createECMessage(ECMessage.Type.TXT);
                break;
            case 26:
                ret = ECMessage.createECMessage(ECMessage.Type.CMD);
                break;
            case 2:
                ret = ECMessage.createECMessage(ECMessage.Type.VOICE);
                break;
            case 3:
                ret = ECMessage.createECMessage(ECMessage.Type.VIDEO);
                break;
            case 4:
                ret = ECMessage.createECMessage(ECMessage.Type.IMAGE);
                break;
            case 5:
                ret = ECMessage.createECMessage(ECMessage.Type.LOCATION);
                break;
            case 6:
            case 7:
                ret = ECMessage.createECMessage(ECMessage.Type.FILE);
                break;
            case 8: // 自定义的富文本
                ret = ECMessage.createECMessage(ECMessage.Type.RICH_TEXT);
                break;
            default:
                break;

        }
        if(ret != null) {
            ret.setMsgId(msgId);
            ret.setFrom(msgSender);
            ret.setTo(msgReceiver);
            // The session id is always the receiver.
            ret.setSessionId(msgReceiver);
            long msgDateCreatedLong = -1;
            try {
                // A parse failure leaves the message time at -1.
                msgDateCreatedLong = sdf.parse(msgDateCreated).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            ret.setMsgTime(msgDateCreatedLong);
            ret.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
            // Direction is SEND when the logged-in user id equals the sender and RECEIVE
            // otherwise, including for group records sent by others.
            if(AppMgr.getUserId().equals(msgSender)) {
                ret.setDirection(ECMessage.Direction.SEND);
            } else {
                ret.setDirection(ECMessage.Direction.RECEIVE);
            }
        }
        return ret;
    }

    /**
     * Convenience overload that takes host, app id and token from RXConfig.
     */
    public void getHistoryMessage(boolean isGroup, String msgReceiver, int order, boolean scrollToCurrent, String msgTime) {
        getHistoryMessage(RXConfig.REST_HOST, RXConfig.APP_ID, RXConfig.APP_TOKEN, isGroup, msgReceiver, order, scrollToCurrent, msgTime);
    }
    /**
     * Sends one history request for the receiver, passing order and msgTime through unchanged, and
     * reports the result on mView from the Retrofit callback.
     */
    public void getHistoryMessage(String restHost, String appKey, String token, boolean isGroup, String msgReceiver, int order, final boolean scrollToCurrent, String msgTime) {
        LogUtil.d(TAG, "[getHistoryMessage] restHost=" + restHost + ", appKey=" + appKey + ", talker=" + msgReceiver + ", order=" + order + ", msgTime=" + msgTime);
        IMRequestUtils.clientHistroyMsg(restHost, appKey, token, msgReceiver, order, msgTime, new Callback<GetClientHistroyMsgResponse>() {
            @Override
            public void onResponse(Call<GetClientHistroyMsgResponse> call, Response<GetClientHistroyMsgResponse> response) {
                LogUtil.d(TAG, "[onResponse] " + JSON.toJSONString(response));
                // A missing response or body is reported with code "-2".
                if (response == null || response.body() == null) {
                    if (mView != null) {
                        mView.onFailure("-2", "返回包体异常");
                    }
                } else {
                    GetClientHistroyMsgResponse categroyResponse = response.body();
                    LogUtil.d(TAG, "[onResponse] body " + JSON.toJSONString(categroyResponse));
                    // Only status "000000" is treated as success and the parsed list goes to
                    // onLoadComplete; "112076" calls onLoadFinish instead of onFailure, and any
                    // other status is passed to onFailure with the server's code and message.
                    if ("000000".equals(categroyResponse.getStatusCode())) {
                        // The view is checked on every path because the callback arrives after the
                        // request and mView may be null by then.
                        if (mView != null) {
                            mView.onLoadComplete(parseHistroyMessage(categroyResponse.getResult()));
                        }
                    } else {
                        if (mView != null) {
                            if ("112076".equals(categroyResponse.getStatusCode())) {
                                mView.onLoadFinish();
                            } else {
                                mView.onFailure(categroyResponse.getStatusCode(), categroyResponse.getStatusMsg());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<GetClientHistroyMsgResponse> call, Throwable t) {
                LogUtil.e(TAG, "[onFailure] " + t.getMessage());
                if (mView != null) {
                    // Transport errors are reported with code "-1" and the throwable's localized
                    // message.
                    mView.onFailure("-1", t.getLocalizedMessage());
                }
            }

        });
    }

    /**
     * Receives every finished download as an RXMessage; it stays null until
     * setOnDownloadMessageListener is called, and completions are then not forwarded.
     */
    private OnDownloadMessageListener onDownloadMessageListener;

    @Override
    public void onDownloadMessageComplete(ECError ecError, ECMessage ecMessage) {
        if(ecMessage == null) {
            return;
        }
        if (ecMessage.getType() != ECMessage.Type.IMAGE
                && ecMessage.getType() != ECMessage.Type.FILE) {
            if (ecMessage.getType() == ECMessage.Type.VOICE) {
                ECVoiceMessageBody body = (ECVoiceMessageBody) ecMessage.getBody();
                body.setDuration(DemoUtils.calculateVoiceTime(body.getLocalUrl()));
            } else if (ecMessage.getType() == ECMessage.Type.VIDEO) {
                if (ecError.errorCode == 200) {
                    ECVideoMessageBody body = (ECVideoMessageBody) ecMessage.getBody();
                    if (body != null && body.getLocalUrl() != null) {
                        BackwardSupportUtil.generateThumbnail(body.getLocalUrl());
                    }
                }
            }
        }

        // The listener is notified for every non-null message, whatever the error code, including
        // image and file messages that get no extra processing here.
        if(onDownloadMessageListener != null) {
            onDownloadMessageListener.onDownloadComplete(RXMessage.copyForm(ecMessage));
        }

    }

    public void setOnDownloadMessageListener(OnDownloadMessageListener listener) {
        this.onDownloadMessageListener = listener;
    }

    @Override
    public void onProgress(String msgId, int totalByte, int progressByte) {

    }

    /**
     * Callback for owners of this presenter to receive messages whose media download has finished.
     */
    public interface OnDownloadMessageListener {
        void onDownloadComplete(RXMessage ecMessage);
    }

}

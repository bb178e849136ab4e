/*
 * Presenter for a chat screen. It builds outgoing SDK messages of each kind (text, image, video,
 * file, location, read receipt and typing state), fills in their bodies and JSON user data, and
 * passes them either to the ChattingModel or straight to IMChattingHelper. It also asks the SDK
 * for a single peer's online state and reports a subtitle to the attached view. It filters
 * selected messages before favoriting or forwarding them through IMPluginManager and
 * ForwardHelper. Results reach the screen through mView, and the asynchronous callbacks that touch
 * the view check it for null first.
 */
package com.yuntongxun.plugin.im.presentercore.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECUserStateMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.SDKVersionUtils;
import com.yuntongxun.plugin.common.common.dialog.RXAlertDialog;
import com.yuntongxun.plugin.common.common.helper.FileTransferHelper;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.FileUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;
import com.yuntongxun.plugin.common.ui.base.RXDialogMgr;
import com.yuntongxun.plugin.common.ui.setting.SettingCodecUI;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnMessageCallback;
import com.yuntongxun.plugin.im.manager.OnSendFileMessageListener;
import com.yuntongxun.plugin.im.manager.OnSendFileMessagePreviewListener;
import com.yuntongxun.plugin.im.presentercore.model.ChattingModel;
import com.yuntongxun.plugin.im.presentercore.model.IChattingModel;
import com.yuntongxun.plugin.im.presentercore.view.IChattingView;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.transmit.ForwardHelper;
import com.yuntongxun.plugin.im.util.PatternRegex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BasePresenter, which supplies the mView field used throughout. The presenter keeps no
 * per-conversation state, so every send method takes the session ID as an argument.
 */
public class ChattingPresenter extends BasePresenter<IChattingView> {

    private static final String TAG = ".ChattingPresenter";
    /**
     * Text sends and every file-type send made through sendFileMsg go through this one model
     * instance. Location, read-receipt and state messages skip it and go straight to
     * IMChattingHelper.
     */
    private IChattingModel chattingModel = new ChattingModel();
    /**
     * Kept as a field so the upload callback built in favoriteMessageList stays referenced by the
     * presenter. Each multi-message favorite overwrites it.
     */
    private OnMessageCallback onMessageCallback;

    /**
     * 同步用户状态
     */
    public void initUserState(final String mRecipients, boolean isGroupChat, boolean isDiscussChat) {
        // Online state is only queried for one-to-one chats. Group and discussion chats return
        // without any view update.
        if (!isGroupChat && !isDiscussChat) {
            if (!RXConfig.SHOW_USER_STATE) {
                return;
            }
            if (!ECDevice.isInitialized()) {
                return;
            }
            LogUtil.i(TAG, "initUserState mRecipients=" + mRecipients);
            // The query is asynchronous. The listener below runs later with the SDK's answer for
            // the single requested ID.
            ECDevice.getUsersState(new String[]{mRecipients}, new ECDevice.OnGetUsersStateListener() {

                @Override
                public void onGetUsersState(ECError error, ECUserState... ecUserStates) {
                    LogUtil.i(TAG, "initUserState " + error.errorCode);
                    // Only code 200 updates the subtitle. Any other code leaves the view unchanged
                    // and shows no error.
                    if (error.errorCode == 200) {
                        // Starts from the offline text, so a null or empty state array, or one
                        // that lacks the recipient, still shows offline.
                        String subTile = RongXinApplicationContext.getContext().getString(R.string.ytx_off_line);
                        if (ecUserStates != null) {
                            for (ECUserState ecUserState : ecUserStates) {
                                LogUtil.i(TAG, "initUserState ecUserState=" + ecUserState.toString());
                                if (ecUserState.getUserId().equals(mRecipients)) {
                                    if (ecUserState.isOnline()) {
                                        String deviceType = DemoUtils.getDeviceWithType(ecUserState.getDeviceType());
                                        // The online subtitle is the device-type text followed
                                        // directly by the network-type text, both mapped by
                                        // DemoUtils from the SDK codes.
                                        subTile = deviceType + DemoUtils.getNetWorkWithType(ecUserState.getNetworkType());
                                    } else {
                                        subTile = RongXinApplicationContext.getContext().getString(R.string.ytx_off_line);
                                    }

                                }
                            }
                        }
                        LogUtil.i(TAG, "initUserState subTile=" + subTile);
                        // The view may have detached while the query was in flight, so it is
                        // checked again before use.
                        if (mView != null && !TextUtil.isEmpty(subTile)) {
                            mView.onSyncUserState(subTile);
                        }
                    }
                }
            });
        }
    }

    private static final String WEBURL = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";

    /**
     * 发送文本消息
     *
     * @param text          文本信息
     * @param sessionId     会话ID
     * @param offlinePush   离线推送(当其他终端在线时，其他终端是否显示该消息)
     * @param saveServerMsg 服务端消息备份消息
     * @param atMembers     群成员
     */
    public void handleSendTextMessage(final CharSequence text, String sessionId, boolean offlinePush,
                                      boolean saveServerMsg, String[] atMembers) {
        // In debug mode the text is treated as a command and is never sent as a normal message.
        // Text that starts with none of the known prefixes is dropped silently.
        if (IMChattingHelper.getInstance().isDebugMessage()) {
            String content = text.toString();
            // Bulk send: the text between the first and last slash sets how many copies go out.
            // For test:/5/ the slashes sit at indexes 5 and 7, so exec is 5 and five messages are
            // sent, 1.test:/5/ through 5.test:/5/. With only one slash, exec stays empty and 120
            // is used. A non-numeric value such as abc fails to parse, is logged, and num keeps
            // 120.
            if (content.startsWith("test:/")) {
                String exec = "";
                if (text.toString().indexOf("/") != text.toString().lastIndexOf("/")) {
                    exec = text.toString().substring(text.toString().indexOf("/") + 1, text.toString().lastIndexOf("/"));
                }
                String content1 = !TextUtil.isEmpty(exec) ? exec : "120";
                int num = 120;
                try {
                    num = Integer.valueOf(content1);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getLocalizedMessage());
                }
                LogUtil.i(TAG, "sendMessage test num:" + num);
                for (int i = 0; i < num; i++) {
                    chattingModel.handleSendTextMessage((i + 1) + "." + text, sessionId, offlinePush, saveServerMsg, atMembers);
                }
            } else if (content.startsWith("rongxin://codecset")) {
                Context ctx = mView.getCurrentContext();
                if (ctx != null) {
                    SettingCodecUI.Companion.startThisActivity(ctx);
                }
            } else if (content.startsWith("rongxin://ResolutionSet")) {
                Context ctx = mView.getCurrentContext();
                Intent intent = new Intent();
                intent.setClassName( ctx,
                        "com.yuntongxun.plugin.common.ui.setting.SettingResolutionActivity");
                ctx.startActivity(intent);

            } else if (content.startsWith("rongxin://AspectMode")) {
                Context ctx = mView.getCurrentContext();
                Intent intent = new Intent();
                intent.setClassName( ctx,
                        "com.yuntongxun.plugin.common.ui.setting.SettingResolutionActivity");
                ctx.startActivity(intent);
            } else if (content.startsWith("rongxin://live")) {
                Context ctx = mView.getCurrentContext();
                Intent intent = new Intent();
                intent.setClassName( ctx,
                        "com.yuntongxun.plugin.live.ui.activity.LiveHomeActivity");
                ctx.startActivity(intent);

            }
        } else {

            // The whole trimmed text must match WEBURL. Text that has a link in the middle of
            // other words fails the match and is sent as plain text.
            if (checkURL(text.toString().trim())) {
                Log.e("lin", "需要发送纯url链接,创建待发送的文本链接消息");
                chattingModel.handleCreateTextUrlMessage(text, sessionId, offlinePush, saveServerMsg, atMembers);
            } else {
                // The URL branch above passes the original, untrimmed text to the model. This
                // branch passes the trimmed, converted text instead.
                CharSequence charSequence = PatternRegex.ToDBC(text.toString().trim());
                chattingModel.handleSendTextMessage(charSequence, sessionId, offlinePush, saveServerMsg, atMembers);

            }

        }
    }

    /**
     * Pattern.matches anchors the regex to the entire input, so leading or trailing spaces make it
     * fail. That is why the caller trims first.
     */
    public static boolean checkURL(String regexStr) {
        return Pattern.matches(WEBURL, regexStr);
    }


    //...发送文件消息
    public void sendFileMsg(final ECMessage msg, String sessionId, boolean offlinePush, boolean saveServerMsg, boolean isHPicture) {
        // Single funnel for the image, video and file messages built in this class. It hands the
        // finished message to the model unchanged.
        chattingModel.sendFileMsg(msg, sessionId, offlinePush, saveServerMsg, isHPicture);
    }

    /**
     * 发送图片消息
     *
     * @param sessionId     会话ID
     * @param filePath      图片路径
     * @param offlinePush   离线推送(当其他终端在线时，其他终端是否显示该消息)
     * @param saveServerMsg 服务端消息备份消息
     */
    public void handleSendImageMessage(
            String sessionId, String filePath, String folder, boolean offlinePush,
            boolean saveServerMsg, boolean isHPicture) {
        // A missing or zero-length file ends the call quietly, with no message sent and no notice
        // to the view.
        File f = new File(filePath);
        if (!f.exists() || f.length() <= 0) {
            return;
        }

        // 创建一条图片消息体
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
        msg.setTo(sessionId);
        msg.setSessionId(sessionId);

        // 创建图片消息body
        ECImageMessageBody imgBody = new ECImageMessageBody();
        String filename = DemoUtils.getFilename(filePath);
        imgBody.setFileName(filename);
        imgBody.setFileExt(DemoUtils.getExtensionName(filePath));
        imgBody.setLocalUrl(filePath);
        imgBody.setIsHPicture(isHPicture);
        // Original length and body length are filled only for the high-resolution flag. Otherwise
        // they stay at the body's defaults.
        if (isHPicture) {
            imgBody.setOriginFileLength(f.length());
            imgBody.setLength(f.length());
        }
        msg.setBody(imgBody);

        // UserData is a shared singleton. Clearing it first drops anything left over from an
        // earlier message before imginfo is appended.
        UserData userData = UserData.getInstance();
        JSONObject json = new JSONObject();
        userData.clear();

        try {
            // With a folder value, the JSON carries that value Base64-encoded under content, a
            // fixed sMsgType of 11, and the image size info. Without one, only the size info is
            // stored.
            if (!TextUtil.isEmpty(folder)) {
                json.put("content", Base64.encode(folder.getBytes()));
                json.put("sMsgType", "11");
                // Width and height come from the bitmap options DemoUtils reads for the file. The
                // THUMBNAIL part is always left empty here.
                BitmapFactory.Options imageOptions = DemoUtils.getBitmapOptions(filePath);
                String imageInfo = "outWidth://" + imageOptions.outWidth + "," +
                        "outHeight://" + imageOptions.outHeight + "," +
                        "THUMBNAIL://";
                json.put("imginfo", imageInfo);
            } else {
                if (!TextUtil.isEmpty(folder)) {
                    userData.appendUserData("Rich_text", Base64.encode(folder.getBytes()));
                }
                BitmapFactory.Options imageOptions = DemoUtils.getBitmapOptions(filePath);
                String imageInfo = "outWidth://" + imageOptions.outWidth + "," +
                        "outHeight://" + imageOptions.outHeight + "," +
                        "THUMBNAIL://";
                // "imginfo":"outWidth://320,outHeight://226,THUMBNAIL://"
                userData.appendUserData("imginfo", imageInfo);
                json.put("imginfo", imageInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 自定义消息体中的用户数据，也可以自己进行扩展
        msg.setUserData(json.toString().replace("\\", ""));

        // The user data set just above is the serialized JSON with every backslash removed, so any
        // escaped character in it is stored unescaped. isHPicture reaches the model as false
        // whatever the caller passed; the flag only travels on the image body.
        sendFileMsg(msg, sessionId, offlinePush, saveServerMsg, false);
    }

    /**
     * 发送视频录制消息
     *
     * @param sessionId     会话ID
     * @param attach        Intent
     * @param saveServerMsg 服务端消息备份消息
     */
    public void handleVideoRecordSend(String sessionId, Intent attach, boolean saveServerMsg) {
        // The path comes from the file_url extra of the recorder's result intent. If that file
        // does not exist, nothing is sent. Otherwise the size passed on is read from disk at this
        // point.
        String fileUrl = null;
        if (attach.hasExtra("file_url")) {
            Bundle result = attach.getExtras();

            if (result != null) {
                fileUrl = result.getString("file_url");
            }
        }

        File file = new File(fileUrl);
        if (!file.exists()) {
            return;
        }

        long fileSize = file.length();
        handleSendVideoAttachMessage(sessionId, fileSize, fileUrl, saveServerMsg);

    }

    /**
     * 发送视频文件
     *
     * @param sessionId     会话ID
     * @param fileSize      文件大小
     * @param filePath      文件路径
     * @param saveServerMsg 服务端消息备份消息
     */
    public void handleSendVideoAttachMessage(String sessionId,
                                             long fileSize, String filePath, boolean saveServerMsg) {
        // Only an empty path is rejected here and existence is not checked, so callers other than
        // handleVideoRecordSend must pass an existing file.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.VIDEO);
        msg.setTo(sessionId);
        msg.setSessionId(sessionId);
        ECVideoMessageBody videoBody = new ECVideoMessageBody();

        // Width and height metadata are read only on API 14 or later. On older systems, or when
        // extraction throws, they keep the body's defaults; values that getInt cannot parse become
        // -1.
        if (SDKVersionUtils.isGreatThanOrEqualTo(14)) {
            MediaMetadataRetriever retr = null;
            try {
                retr = new MediaMetadataRetriever();
                retr.setDataSource(filePath);
                String widthStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                videoBody.setWidth(BackwardSupportUtil.getInt(widthStr, -1));
                videoBody.setHeight(BackwardSupportUtil.getInt(heightStr, -1));
                LogUtil.d(TAG, "getPixels" + "[ width : " + widthStr + " ,height : " + heightStr + "]");
            } catch (Exception e) {
                LogUtil.e(TAG, " getPixels" + e.getLocalizedMessage());
            } finally {
                // The retriever is released in finally so a failed read still frees it. A failure
                // during release is only logged.
                if (retr != null) {
                    try {
                        retr.release();
                    } catch (Exception e) {
                        LogUtil.e(TAG, " getPixels" + e.getLocalizedMessage());
                    }
                }
            }
        }

        videoBody.setFileName(DemoUtils.getFilename(filePath));
        videoBody.setFileExt(DemoUtils.getExtensionName(filePath));
        videoBody.setLocalUrl(filePath);
        videoBody.setLength(fileSize);
        msg.setBody(videoBody);
        try {
            // Video is sent with offline push off. Any exception from the send path is printed and
            // swallowed, so the caller gets no failure signal.
            sendFileMsg(msg, sessionId, false, saveServerMsg, false); //文件发送业务层接口
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送已经阅读过点击消息
     *
     * @param msgId 消息ID
     */
    public void handleSendReadMessage(String msgId) {
        // An empty ID sends nothing.
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        // Read receipts go to this fixed account, used as both recipient and session, not to the
        // chat peer. The message ID travels in the JSON user data under sid, together with
        // sMsgType 24.
        String mTo = "~ytxfa";
        // 创建一条命令消息
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.CMD);
        msg.setTo(mTo);
        msg.setSessionId(mTo);
        JsonObject object = new JsonObject();
        object.addProperty("sMsgType", "24");
        object.addProperty("sid", msgId);
        // 创建消息体
        ECCmdMessageBody cmdMessageBody = new ECCmdMessageBody("");
        cmdMessageBody.setIsOfflinePush(false);
        cmdMessageBody.setIsSyncMsg(false);
        cmdMessageBody.setIsSave(false);
        cmdMessageBody.setIsHint(false);
        msg.setBody(cmdMessageBody);
        // 自定义消息体中的用户数据，也可以自己进行扩展
        msg.setUserData(object.toString());
        try {
            // Sent through IMChattingHelper directly rather than the model, with both flags false.
            // Failures are printed and dropped.
            IMChattingHelper.getInstance().sendRXMessage(msg, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送位置消息
     *
     * @param sessionId
     */
    public void handleSendLocationMessage(String sessionId, String locationName,
                                          float lati, float longti, String path) {

        // An empty location name sends nothing, even when the coordinates are valid.
        if (TextUtils.isEmpty(locationName)) {
            return;
        }
        // Unlike the other senders, only the recipient is set here, not the session ID. The
        // message goes out through sendECMessage rather than the model or sendRXMessage.
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.LOCATION);
        msg.setTo(sessionId);
        // The float latitude and longitude go into the body constructor. The path is stored as the
        // body's local URL.
        ECLocationMessageBody locationBody = new ECLocationMessageBody(lati, longti);
        locationBody.setLocalUrl(path);
        locationBody.setTitle(locationName);
        msg.setBody(locationBody);

        try {
            IMChattingHelper.getInstance().sendECMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送文件
     *
     * @param sessionId        会话ID
     * @param fileSize         文件大小
     * @param filePath         文件路径
     * @param statModeRelative 是否默认存备份 false默认自动备份
     * @param desc             附近描述
     */
    public void handleSendFileMessage(String sessionId, long fileSize, String filePath,
                                      boolean statModeRelative, String desc) {
        // The file body is marked as not compressed. Its name and extension are split from the
        // path by DemoUtils.
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.FILE);
        msg.setTo(sessionId);
        msg.setSessionId(sessionId);
        ECFileMessageBody fileBody = new ECFileMessageBody();
        fileBody.setLocalUrl(filePath);
        fileBody.setLength(fileSize);
        String filename = DemoUtils.getFilename(filePath);
        fileBody.setFileName(filename);
        fileBody.setFileExt(DemoUtils.getExtensionName(filePath));
        fileBody.setIsCompress(false);
        msg.setBody(fileBody);
        // statModeRelative is written into the user data and is also passed below as the
        // saveServerMsg flag, so one value controls both.
        msg.setUserData(FileTransferHelper.getInstance().formatNormalFileMessageUserData(fileBody.getFileName(), fileBody.getLength(), statModeRelative, false, desc));
        // The open ID is the text of Math.random() times 100, such as 42.17..., with the current
        // epoch milliseconds appended as text rather than added as a number.
        msg.setOpenId(String.valueOf(Math.random() * 100) + System.currentTimeMillis());

        try {
            sendFileMsg(msg, sessionId, false, statModeRelative, false);//文件发送业务层接口
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 多条消息收藏
     * @param context
     * @param mSelectedList
     */
    public void favoriteMessageList(final Activity context, final String sessionId,
                                    final List<RXMessage> mSelectedList) {
        // Raw list: it holds the SDK messages produced by toMessage(), and later the single merged
        // message from the upload callback.
        final List resultMessageList = new ArrayList<>();
        final int size = mSelectedList.size();
        for (int i = 0; i < size; i++) {
            RXMessage msg = mSelectedList.get(i);
            // Voice messages are dropped first. The types listed next are skipped through the
            // empty branch, and every other message is converted for favoriting.
            if (msg.getType() == ECMessage.Type.VOICE) {
                continue;
            }
            UserData.messagType messagType = msg.getMessageType();

            // MultiMsg entries are excluded whenever they appear, because the list being looped
            // over always has at least one element.
            if (UserData.messagType.BurnMsg_OPEN == messagType ||
                    UserData.messagType.BurnMsg == messagType ||
                    UserData.messagType.PublicCardMsg == messagType ||
                    UserData.messagType.PersonalCardMsg == messagType ||
                    UserData.messagType.ReadPacketInfoMsg == messagType ||
                    UserData.messagType.ReadPacketStateMsg == messagType ||
                    UserData.messagType.VOICE_CALL == messagType ||
                    UserData.messagType.VIDEO_CALL == messagType ||
                    UserData.messagType.CALL_RECORD == messagType ||
                    UserData.messagType.WBSS_SHOWMSG == messagType ||
                    UserData.messagType.VIDEO_MEETING == messagType ||
                    UserData.messagType.VOICE_MEETING == messagType ||
                    UserData.messagType.VIDEOTOVOICE == messagType ||
                    (UserData.messagType.MultiMsg == messagType && mSelectedList.size() >= 1)) {

            } else {
                resultMessageList.add(msg.toMessage());
            }

        }
        // Equal sizes mean nothing was filtered out. Three selected texts give three results and
        // go ahead. If one of them were voice, 2 would differ from 3 and the confirmation dialog
        // below would be shown instead.
        if (resultMessageList.size() == mSelectedList.size()) {
            // A single message is favorited as is. Two or more are first merged into one combined
            // message.
            if (resultMessageList.size() == 1) {

                IMPluginManager.getManager().favoriteECMessages(context, resultMessageList);

            } else {

                // Runs once the upload listener answers. The list is replaced by the single
                // returned message, that message is favorited, and the helper's message callback
                // is reset to null.
                this.onMessageCallback = new OnMessageCallback() {
                    @Override
                    public void returnMessage(RXMessage msg) {
                        resultMessageList.clear();
                        resultMessageList.add(msg.toMessage());
                        IMPluginManager.getManager().favoriteECMessages(context,resultMessageList);
                        IMChattingHelper.getInstance().setOnMessageCallback(null);
                    }
                };
                // prepareMultiList builds the combined message from the whole original selection,
                // with an empty second argument. The upload listener registered on IMPluginManager
                // then receives it along with the callback.
                RXMessage rewriteMessage = ForwardHelper.getInstance().prepareMultiList(context, "", sessionId, mSelectedList);
                IMPluginManager.getManager().getOnUplodeFileListener().onUplodeFile(context,rewriteMessage,onMessageCallback);

            }
            // The view leaves multi-select mode right away, without waiting for the upload
            // callback above.
            if (mView != null) {
                mView.moreActionComplete();
            }
        } else {
            // The dialog lets the user favorite only the remaining messages, one by one rather
            // than merged. Both buttons end the multi-select action.
            RXAlertDialog notice = new RXAlertDialog.Builder(context)
                    .setTitle(R.string.app_tip)
                    .setMessage(R.string.chatting_message_cant_be_favorite)
                    .setPositiveButton(R.string.app_favorite, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (resultMessageList != null && resultMessageList.size() > 0) {
                                IMPluginManager.getManager().favoriteECMessages(context, resultMessageList);
                            }
                            if (mView != null) {
                                mView.moreActionComplete();
                            }
                        }
                    })
                    .setNegativeButton(R.string.app_cancel,  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (mView != null) {
                                mView.moreActionComplete();
                            }
                        }
                    })
                    .create();
            // The dialog is registered with RXDialogMgr for the activity before it is shown.
            if (notice != null) {
                RXDialogMgr.putDialog(context, notice);
                notice.show();
                notice = null;
            }
        }
    }

    /**
     * 多条消息转发
     *
     * @param
     * @param sessionId        会话ID
     * @param notrecord        false逐条转发 true 合并转发
     */
    public void forwardMultiMessage(final Context context, String sessionId, List<RXMessage> mSelectedList, boolean notrecord) {

        //文本消息的userData不传递

        List<RXMessage> checkMessageList = clearMsgUserData(mSelectedList);
        // notrecord true means merged forwarding, which allows at most 30 messages. With 31 or
        // more, only a toast is shown.
        if (notrecord) {
            if (checkMessageList.size() > 30) {
                ToastUtil.showMessage("合并消息转发不能超过30条");
            } else {
                //判断合并转发消息中是否含有不能转发的消息类型
                List<RXMessage> list = checkCombineMessage(checkMessageList);
                // Any dropped message blocks the whole merged forward and shows a notice. Nothing
                // is forwarded partially.
                if (list.size() == checkMessageList.size()) {
                    ForwardHelper.getInstance().doForwardMultiMessage(context, sessionId, checkMessageList, mView);
                } else {
                    RXAlertDialog notice = new RXAlertDialog.Builder(context)
                            .setTitle(R.string.app_tip)
                            .setMessage(R.string.chatting_message_multi_forward)
                            .setPositiveButton(R.string.app_ok, null)
                            .create();
                    if (notice != null) {
                        // The context is cast to Activity for the dialog manager, so this path
                        // needs an Activity context.
                        RXDialogMgr.putDialog((Activity) context, notice);
                        notice.show();
                        notice = null;
                    }
                }
            }
        } else {
            // One-by-one forwarding goes ahead only when no message was dropped. A null result,
            // from an uncached video, or any skipped message stops it after the toasts already
            // shown.
            List<RXMessage> list = checkOneByOneMessage(checkMessageList);
            if (list != null && list.size() == checkMessageList.size()) {
                ForwardHelper.getInstance().doForwardOneByOneMessage(context, sessionId, list, mView);
            }
        }
    }

    /**
     * 清除掉文本消息中的userData字段
     *
     * @param mList
     * @return
     */
    private List<RXMessage> clearMsgUserData(List<RXMessage> mList) {
        // Returns a new list that holds the same message objects. Text messages lose their user
        // data in place, so the caller's selection changes too. Null or empty input gives an empty
        // list.
        List<RXMessage> list = new ArrayList<>();
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                RXMessage rxMessage = mList.get(i);
                if (rxMessage.getType() == ECMessage.Type.TXT) {
                    if (rxMessage.getUserData() != null) {
                        rxMessage.setUserData(null);
                    }
                }
                list.add(rxMessage);
            }
        }
        return list;

    }

    /**
     * 逐条转发 判断不支持逐条转发的消息类型
     *
     * @param mList
     * @return
     */
    private List<RXMessage> checkOneByOneMessage(List<RXMessage> mList) {
        List<RXMessage> list = new ArrayList<>();
        // Videos are checked first. The first video whose local file is missing shows a toast and
        // returns null at once, abandoning the rest of the list.
        for (RXMessage rxMessage : mList) {
            //判断小视频是否已缓存
            if (rxMessage.getType().equals(ECMessage.Type.VIDEO)) {
                String path = ((ECFileMessageBody) rxMessage.getBody()).getLocalUrl();
                if (!new File(path).exists()) {
                    ToastUtil.showMessage("小视频还未缓存，请观看后再转发", 1);
                    return null;
                }
            }
            //语音消息
            if (rxMessage.getType() == ECMessage.Type.VOICE) {
                ToastUtil.showMessage("语音消息不可转发", 1);
                continue;
            }

            UserData.messagType type = rxMessage.getMessageType();
            //阅后即焚，音视频通话，白板标识
            if (type == UserData.messagType.BurnMsg ||
                    type == UserData.messagType.BurnMsg_OPEN ||
                    type == UserData.messagType.VOICE_CALL ||
                    type == UserData.messagType.VIDEO_CALL ||
                    type == UserData.messagType.WBSS_SHOWMSG ||
                    type == UserData.messagType.ReadPacketInfoMsg ||
                    type == UserData.messagType.ReadPacketStateMsg ||
                    type == UserData.messagType.APPROVE ||
                    type == UserData.messagType.CALL_RECORD) {
                ToastUtil.showMessage(R.string.chatting_message_multi_forward);
                continue;
            }
            String userData = rxMessage.getUserData();
            //跳过在线协作文件消息
            if (FileTransferHelper.getInstance().isWorkOnlineFile(userData)) {
                continue;
            }
            list.add(rxMessage);
        }
        return list;
    }

    /***
     * 判断不可进行合并转发的消息类型
     * @param mList
     * @return
     */
    private List<RXMessage> checkCombineMessage(List<RXMessage> mList) {
        // Same filter as the one-by-one check, but silent. It also excludes MultiMsg and LOCATION,
        // so merged messages cannot be nested. Videos need no local copy here.
        List<RXMessage> list = new ArrayList<>();
        for (RXMessage rxMessage : mList) {
            if (rxMessage.getType() == ECMessage.Type.VOICE) {
                continue;
            }

            UserData.messagType type = rxMessage.getMessageType();
            //阅后即焚，音视频通话，白板标识
            if (type == UserData.messagType.BurnMsg ||
                    type == UserData.messagType.BurnMsg_OPEN ||
                    type == UserData.messagType.VOICE_CALL ||
                    type == UserData.messagType.VIDEO_CALL ||
                    type == UserData.messagType.WBSS_SHOWMSG ||
                    type == UserData.messagType.ReadPacketInfoMsg ||
                    type == UserData.messagType.ReadPacketStateMsg ||
                    type == UserData.messagType.MultiMsg ||
                    type == UserData.messagType.APPROVE ||
                    type == UserData.messagType.LOCATION ||
                    type == UserData.messagType.CALL_RECORD) {
                continue;
            }
            String userData = rxMessage.getUserData();
            //跳过在线协作文件消息
            if (FileTransferHelper.getInstance().isWorkOnlineFile(userData)) {
                continue;
            }
            list.add(rxMessage);
        }
        return list;
    }

    /**
     * 发送文件消息附件
     *
     * @param fragment 当前的聊天fragment
     * @param data     Intent
     */
    public void handleSendFileAttachMessage(final ChattingFragment fragment, Intent data) {
        // Needs a fragment that has a recipient, plus a result intent. The chosen path is read
        // from the choosed_file_path extra, and a missing file returns quietly.
        if (fragment == null || data == null || TextUtils.isEmpty(fragment.getRecipients())) {
            return;
        }
        final String filePath = data.getStringExtra("choosed_file_path");
        final File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        // If no preview listener is registered on IMPluginManager, nothing is sent.
        OnSendFileMessagePreviewListener sendFileMessagePreviewListener = IMPluginManager.getManager().getHandleSendFileMessageListener();
        if (sendFileMessagePreviewListener != null) {
            sendFileMessagePreviewListener.previewFileMessage(fragment.getContext(), file, fragment.getRecipients(),
                    fragment.isFileTransfer(), new OnSendFileMessageListener() {

                        @Override
                        public void onSendFileMessage() {
                            // Runs after the user confirms in the preview. Pictures and videos go
                            // back to the fragment for its own send path. Other files go out as
                            // file messages, using the fragment's file-transfer flag as
                            // statModeRelative and no description.
                            if (FileUtils.isPic(filePath) || FileUtils.isVideo(filePath)) {
                                fragment.handleSelectedFileIntent(filePath);
                                return;
                            }
                            handleSendFileMessage(fragment.getRecipients(), file.length(), file.getAbsolutePath(),
                                    fragment.isFileTransfer(), null);
                        }
                    });
        }
    }

    /**
     * 录音/输入 实时状态
     *
     * @param state
     * @param sessionId
     */
    public void handleSendUserStateMessage(String state, String sessionId) {
        // Peer chats, as judged by BackwardSupportUtil, send no state message. Neither do chats
        // whose session is the current user's own ID.
        if (BackwardSupportUtil.isPeerChat(sessionId)) {
            return;
        }
        // 创建一条状态消息
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.STATE);
        msg.setTo(sessionId);
        msg.setSessionId(sessionId);
        if (AppMgr.getUserId().equals(sessionId)) {
            return;
        }
        // The state string becomes the body content as is.
        ECUserStateMessageBody userStateMessageBody = new ECUserStateMessageBody(state.toString());
        msg.setBody(userStateMessageBody);
        // Sent through sendRXMessage with true as its first flag, unlike read receipts, which pass
        // false.
        IMChattingHelper.getInstance().sendRXMessage(msg, true, false);
    }

    /**
     * 自定义成员
     */
    public enum ImUserState {
        /**
         * 未操作
         */
        NONE,
        /**
         * 正在输入
         */
        WRITE,
        /**
         * 正在录制语音
         */
        RECORD_VOICE,
    }


}

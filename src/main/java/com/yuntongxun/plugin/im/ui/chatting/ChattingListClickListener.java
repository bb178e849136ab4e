/*
 * Turns taps on chat list rows into actions, choosing the action from the ViewHolderTag attached
 * to the tapped view: its type code picks a branch, its detail is the message and its position is
 * the row index. Voice rows share the MediaPlayTools singleton, whose mVoicePosition marks the
 * playing row, and a completion callback can chain into playNext to play later unread received
 * voices in order. Image and video previews set a static listener on ImagePreViewMgr, so the
 * gallery can call back into getImageEntry for the on-screen bounds of a message. The
 * lastClickTime field is shared by the transfer and video-call branches as a one-second click
 * guard, and setOfflineRead changes how file rows open.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.common.common.helper.AuthTagHelper;
import com.yuntongxun.plugin.common.common.helper.FileTransferHelper;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.ECPreferenceSettings;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.MediaPlayTools;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.ToastUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.common.ui.AbsRongXinActivity;
import com.yuntongxun.plugin.common.ui.tools.ImagePreViewMgr;
import com.yuntongxun.plugin.common.view.webview.WebOpenHelper;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.common.RedPacketUtil;
import com.yuntongxun.plugin.im.kpswitch.util.KPSwitchConflictUtil;
import com.yuntongxun.plugin.im.manager.IMPluginHelper;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.ui.MessagePageAble;
import com.yuntongxun.plugin.im.ui.approve.ApproveWebUI;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.chatting.model.ViewHolderTag;
import com.yuntongxun.plugin.im.ui.file.FileHelper;
import com.yuntongxun.plugin.im.ui.history.MessageHistoryActivity;
import com.yuntongxun.plugin.im.ui.multi.MultiMessageInfoActivity;
import com.yuntongxun.plugin.location.ui.LocationPlugin;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the host page and supplies the current activity, the list view and the adapter; every
 * branch reads these at click time instead of caching them.
 */
public class ChattingListClickListener<T extends MessagePageAble> implements View.OnClickListener {

    private static final String TAG = LogUtil.getLogUtilsTag(ChattingListClickListener.class);
    private T mContext;
    /**
     * Continuous play voice
     */
    private boolean needPlayNextVoice = false;

    /**
     * Shared by the transfer branch and the video-call branch. A transfer accepted at 10000 ms
     * sets it to 10000, so a video-call tap at 10800 ms (800 ms later) is suppressed.
     */
    private long lastClickTime = 0L;

    public ChattingListClickListener(T context, String sessionId) {
        mContext = context;
    }

    /**
     * Forwards to the registered message click listener and does nothing when none is set; the
     * activity is cast to AbsRongXinActivity, so another host type throws ClassCastException.
     */
    private void handleLiveApplyClick(RXMessage msg) {
        if (IMPluginManager.getManager().getOnMessageClickListener() != null) {
            IMPluginManager.getManager().getOnMessageClickListener().onLiveClick(
                    (AbsRongXinActivity) mContext.getCurrentActivity(), msg);
        }
    }

    /**
     * Read only by the file branch, and only when RXConfig.SEND_FILE_ENCREYPYTE is also true.
     */
    private boolean offlineRead = false;

    public void setOfflineRead(boolean offlineRead) {
        this.offlineRead = offlineRead;
    }

    /**
     * Dispatches one tap; a view without a tag is ignored, and the message in the tag's detail is
     * assumed to be non-null.
     */
    @Override
    public void onClick(View v) {
        LogUtil.d("ChattingListClickListener onClick");
        final ViewHolderTag viewHolderTag = (ViewHolderTag) v.getTag();
        if (viewHolderTag == null) {
            return;
        }
        LogUtil.d(TAG, " viewHolderTag " + viewHolderTag.toString());
        final RXMessage iMessage = viewHolderTag.detail;
        // An unread burn message is reported read on any tap, before and whatever the branch that
        // follows.
        if (iMessage.isBurnMessage() && iMessage.getMsgStatus() != ECMessage.MessageStatus.READ) {
            IMChattingHelper.getInstance().readMessage(iMessage);
        }
        // Captured once, so the voice completion callback compares against the type the message
        // had when it was tapped.
        final UserData.messagType type = iMessage.getMessageType();
        // 根据不同的消息类型，执行不同的事件响应
        switch (viewHolderTag.type) {
            case 0:
                contentClick(iMessage);
                break;
            case 1:
                // With both flags set, the file opens in preview using the remote URL, passed
                // twice, and the read report of the other path is skipped.
                if (offlineRead && RXConfig.SEND_FILE_ENCREYPYTE) {
                    ECFileMessageBody body = (ECFileMessageBody) iMessage.getBody();
                    FileHelper.getInstance().doViewFilePreviewIntent((AbsRongXinActivity) mContext.getCurrentActivity(), body.getRemoteUrl(), iMessage.getUserData(), body.getRemoteUrl());
                } else {
                    // Received files are reported read before they are opened.
                    if (iMessage.getDirection() == ECMessage.Direction.RECEIVE) {
                        IMChattingHelper.getInstance().readMessage(iMessage);
                    }
                    FileHelper.getInstance().handleClickFileMessage((AbsRongXinActivity) mContext.getCurrentActivity(), iMessage);
                }
                break;
            case 2:
                // During a call the tap returns at once, so nothing is marked read, stopped or
                // redrawn.
                if (IMPluginManager.getManager().isCalling()) {
                    // 通话中不自动播放语音
                    return;
                }
                // Reset on every voice click so a true value left by an earlier click cannot start
                // chained play.
                needPlayNextVoice = false;
                if (iMessage.getDirection() == ECMessage.Direction.RECEIVE && iMessage.getMsgStatus() != ECMessage.MessageStatus.READ
                        && type != UserData.messagType.BurnMsg) {
                    needPlayNextVoice = true;
                }

                // readMessage runs for every voice tap, but the local READ status and the database
                // write happen only for received messages still not READ when checked again after
                // it.
                IMChattingHelper.getInstance().readMessage(iMessage);
                if (iMessage.getDirection() == ECMessage.Direction.RECEIVE && iMessage.getMsgStatus() != ECMessage.MessageStatus.READ) {
                    iMessage.setMsgStatus(ECMessage.MessageStatus.READ);
                    DBECMessageTools.getInstance().update(iMessage);
                }
                // One player for the whole list; mVoicePosition holds the playing row index, or -1
                // when none, and the adapter is refreshed after each change so rows redraw.
                final MediaPlayTools instance = MediaPlayTools.getInstance();

                final BaseAdapter baseAdapter = mContext.getBaseAdapter();
                // Installed before playback starts so it covers the clip about to play; it
                // captures this tap's message, type and row position.
                instance.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener() {
                    @Override
                    public void OnVoicePlayCompletion() {
                        instance.mVoicePosition = -1;

                        // A received burn voice becomes BurnMsg_OPEN, is stored, then deleted only
                        // after it finishes playing.
                        if (iMessage.getDirection() == ECMessage.Direction.RECEIVE && type == UserData.messagType.BurnMsg) {
                            iMessage.setMsgTypeEx(UserData.messagType.BurnMsg_OPEN.ordinal());
                            DBECMessageTools.getInstance().updateMessageType(iMessage);
                            IMChattingHelper.getInstance().deleteBurnMessage(iMessage);
                        }
                        // Chaining starts at the tapped row, so playNext looks at the rows below
                        // it.
                        if (needPlayNextVoice) {
                            LogUtil.e(TAG, "needPlayNextVoice---->" + needPlayNextVoice);
                            playNext(baseAdapter, viewHolderTag.position);
                        }
                        baseAdapter.notifyDataSetChanged();
                    }
                });
                LogUtil.d(TAG, "Voice Click isPlaying "
                        + instance.isPlaying()
                        + " adapterVoicePos "
                        + instance.mVoicePosition);

                // Any clip is stopped first, so at most one plays and the toggle below sees a
                // stopped player.
                if (instance.isPlaying()) {
                    instance.stop();
                }


                // Tapping the playing row works as stop: with row 5 playing, tapping row 5 stops
                // it and sets the marker to -1, while tapping row 7 stops row 5, plays row 7 and
                // sets the marker to 7.
                if (instance.mVoicePosition == viewHolderTag.position) {
                    instance.mVoicePosition = -1;
                    baseAdapter.notifyDataSetChanged();
                    return;
                }

                // Code 2 is assumed to carry a voice body; the local file is played, and
                // isEarpiece chooses the output.
                ECVoiceMessageBody body = (ECVoiceMessageBody) viewHolderTag.detail.getBody();
                instance.playVoice(body.getLocalUrl(), isEarpiece());
                instance.mVoicePosition = viewHolderTag.position;
                baseAdapter.notifyDataSetChanged();
                break;
            case 3:
                // In the chat fragment the bottom panel is hidden first, and the keyboard state is
                // set to true only when the footer's mChattingMode is 2.
                if (mContext instanceof ChattingFragment) {
                    ChattingFragment chat = (ChattingFragment) mContext;
                    chat.hideBottom();
                    boolean show = false;
                    if (((ChattingFragment) mContext).mChattingFooter.mChattingMode == 2) {
                        show = true;
                    }
                    KPSwitchConflictUtil.setKeyboardState(show);
                }

                // The history screen hands the gallery the whole message, while the chat screen
                // hands it only the message id.
                if (mContext.getCurrentActivity() instanceof MessageHistoryActivity) {
                    startChattingHistoryImageViewAction(mContext.getCurrentActivity(), v, iMessage);
                } else {
                    startChattingImageViewAction2(mContext.getCurrentActivity(), v, iMessage.getMsgId());
                }
                break;
            case 4:
                // 提示重发消息
                if (mContext instanceof ChattingFragment) {
                    ((ChattingFragment) mContext).doResendMsgRetryTips(iMessage, viewHolderTag.position);
                }
                break;
            case 7:
                // 响应定位消息
                if (iMessage.getBody() instanceof ECLocationMessageBody) {
                    // The static callback is replaced on each location tap; a map shot sent back
                    // for a message id is written to the database 500 ms later on the UI thread.
                    LocationPlugin.mOnLocationCallback = new LocationPlugin.OnLocationCallback() {

                        @Override
                        public void onUpdateMapShot(final String id, final String addr, final Bitmap bitmap) {
                            ECHandlerHelper.postDelayedRunnOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.d(TAG, " onMapScreenShot run " + id);
                                    DBECMessageTools.getInstance().updateLocationMapShot(id, addr, bitmap);
                                }
                            }, 500);

                        }
                    };
                    ECLocationMessageBody loc = (ECLocationMessageBody) iMessage.getBody();
                    Intent intent = new Intent();

                    intent.putExtra("com.yuntongxun.rongxin.location_lat", loc.getLatitude());
                    intent.putExtra("com.yuntongxun.rongxin.location_lng", loc.getLongitude());
                    intent.putExtra("com.yuntongxun.rongxin.location_addr", loc.getTitle());
                    // The message id extra is added only when there is no local map image, and the
                    // existing comment says it drives the download.
                    if (TextUtil.isEmpty(loc.getLocalUrl())) {
                        // 自动下载消息
                        intent.putExtra("com.yuntongxun.rongxin.location_msgId", iMessage.getMsgId());
                    }
                    // The target is named by a class-name string, so a missing class fails only at
                    // startActivity with ActivityNotFoundException.
                    intent.setClassName(
                            mContext.getCurrentActivity(),
                            "com.yuntongxun.plugin.location.ui.RongXinProxyUI");
                    mContext.getCurrentActivity().startActivity(intent);
                }
                break;
            case 8:
                if (iMessage.getBody() instanceof ECPreviewMessageBody) {
                    // Work-online files go to the registered click listener with the preview URL,
                    // and any other preview URL opens through WebOpenHelper.
                    if (FileTransferHelper.getInstance().isWorkOnlineFile(iMessage.getUserData())) {
                        IMPluginManager.getManager().getOnMessageClickListener().onWorkOnlineFileClick(((ECPreviewMessageBody) iMessage.getBody()).getUrl());

                    } else {
                        WebOpenHelper.startOpenUrl(mContext.getCurrentActivity(), ((ECPreviewMessageBody) iMessage.getBody()).getUrl());
                    }
                }
                break;
            case 9:
                if (iMessage.getBody() instanceof ECVideoMessageBody) {
                    IMChattingHelper.getInstance().readMessage(iMessage);
                    ECVideoMessageBody videoBody = (ECVideoMessageBody) iMessage.getBody();
                    // Only a received video whose local file is missing or empty goes to the
                    // player screen; sent videos and videos with a local file fall through to the
                    // gallery below.
                    if (iMessage.getDirection() == ECMessage.Direction.RECEIVE) {
                        // A null local path becomes an empty path, which does not exist, so the
                        // player branch is taken.
                        File file = new File(videoBody.getLocalUrl() == null ? "" : videoBody.getLocalUrl());
                        if (!file.exists() || file.length() == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("com.yuntongxun.rongxin.msgId", iMessage.getMsgId());
                            // The local path is used only if it ends in .mp4 and the file is not
                            // empty. Otherwise the remote URL is used.
                            if (videoBody.getLocalUrl() != null && videoBody.getLocalUrl().endsWith(".mp4") && file.length() > 0) {
                                intent.putExtra("com.yuntongxun.rongxin.sightUrl", videoBody.getLocalUrl());
                            } else {
                                intent.putExtra("com.yuntongxun.rongxin.sightUrl", videoBody.getRemoteUrl());
                            }
                            intent.setClassName(
                                    mContext.getCurrentActivity(),
                                    "com.yuntongxun.plugin.im.ui.sight.SightVideoPlayUI");
                            // A thumbnail path is passed only when the local path is not an .mp4
                            // and contains "thumb_"; the thumbnail URL is always passed.
                            if (videoBody.getLocalUrl() != null && !videoBody.getLocalUrl().endsWith(".mp4") && videoBody.getLocalUrl().contains("thumb_")) {
                                intent.putExtra("com.yuntongxun.rongxin.sighThumbnailPath", videoBody
                                        .getLocalUrl());
                            }
                            intent.putExtra("com.yuntongxun.rongxin.sighThumbnailUrl", videoBody.getThumbnailUrl());
                            // Returning here keeps the gallery preview below from also opening.
                            ImagePreViewMgr.startPreViewAnimationActivity(mContext.getCurrentActivity(), v, intent);
                            return;
                        }
                    }
                    if (mContext.getCurrentActivity() instanceof MessageHistoryActivity) {
                        startChattingHistoryImageViewAction(mContext.getCurrentActivity(), v, iMessage);
                    } else {
                        startChattingImageViewAction2(mContext.getCurrentActivity(), v, iMessage.getMsgId());
                    }
                }
                break;
            case 11:
                // The red packet opens only when the host activity is an AbsRongXinActivity;
                // otherwise the tap does nothing.
                if (mContext.getCurrentActivity() instanceof AbsRongXinActivity) {
                    RedPacketUtil.getInstance().openRedPacket((AbsRongXinActivity) mContext.getCurrentActivity(), iMessage);
                }
                break;
            case 14:
                try {
                    // The card payload is either plain JSON or the prefix "customtype=300,"
                    // followed by Base64 text; everything after the first comma is decoded, so
                    // "customtype=300,XYZ" decodes "XYZ".
                    String msgText = iMessage.getUserData();
                    if (msgText.startsWith("customtype=300,"))
                    {
                        String data = msgText.substring(msgText.indexOf(",")+1,msgText.length());
                        msgText = new String(Base64.decode(data));
                    }
                    JSONObject jsonObject = new JSONObject(msgText);
                    Intent intent = new Intent();
                    // The card is the whole payload when sMsgType is "13", otherwise the object
                    // under "ShareCard"; card type "1" opens a user by account, and any other type
                    // opens the official account screen with pn_id.
                    if (jsonObject.has("ShareCard")
                            || UserData.getInstance().getValuetByKey(msgText, "sMsgType").equals("13")) {
                        JSONObject shareCard = null;
                        if (UserData.getInstance().getValuetByKey(msgText, "sMsgType").equals("13")) {
                            shareCard = new JSONObject(msgText);
                        }else {
                            shareCard = jsonObject.getJSONObject("ShareCard");
                        }
                        if (shareCard.getString("type")
                                .equals("1")) {
                            IMPluginHelper.initAvatarClickListener(mContext.getCurrentActivity(),
                                    shareCard.getString("account"));
                        } else {
                            intent.setClassName(
                                    mContext.getCurrentActivity(),
                                    "com.yuntongxun.plugin.officialaccount.ui.OfficialAccountInfoActivity");
                            intent.putExtra("official_id",
                                    shareCard.getString("pn_id"));
                            mContext.getCurrentActivity().startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed payload, missing key or null user data is only logged, and the
                    // tap does nothing.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 15: {
                // 防止重复点击
                long clickTime = Calendar.getInstance().getTimeInMillis();
                // The time is stored only when a tap is accepted, so taps at 0, 600 and 1100 ms
                // after an accepted one give 0 and 600 rejected and 1100 accepted.
                if ((clickTime - lastClickTime) > 1000) {
                    lastClickTime = clickTime;
                    RedPacketUtil.getInstance().openTransfer(mContext.getCurrentActivity(), iMessage);
                }
                break;
            }
            case 16:
                String userDt = iMessage.getUserData();
                // extra_id is filled only when IM_Mode equals "APRV"; otherwise it stays empty and
                // the URL ends with a trailing slash.
                String mdoe = UserData.getInstance().getResultByKey(userDt, "IM_Mode");
                String extra_id = "";
                if (!TextUtils.isEmpty(mdoe)) {
                    if (mdoe.equals("APRV")) {
                        extra_id = UserData.getInstance().getResultByKey(userDt, "APRV_ID");
                    }
                }
                Intent intent = new Intent(mContext.getCurrentActivity(),
                        ApproveWebUI.class);
                // The URL holds RXConfig.APPROVE_IP, the user id, the getPassMd5 value and the
                // Uri-encoded extra_id, so an id of "a b" becomes "a%20b".
                intent.putExtra("com.yuntongxun.rongxin_rawUrl",
                        "http://" + RXConfig.APPROVE_IP
                                + "/public/checkUser/u/"
                                + AppMgr.getUserId() + "/p/"
                                + AppMgr.getPluginUser().getPassMd5() + "/" + Uri.encode(extra_id) + "");
                intent.putExtra("com.yuntongxun.rongxin_title", "请假");
                intent.putExtra("extra_id", extra_id);
                mContext.getCurrentActivity().startActivity(intent);
                break;
            case 18:
                Intent intent1 = new Intent(mContext.getCurrentActivity(), MultiMessageInfoActivity.class);
                // The whole message travels as an intent extra, so the screen receives a copy
                // through the intent rather than a database lookup.
                intent1.putExtra("MULTI_MESSAGE", iMessage);
                mContext.getCurrentActivity().startActivity(intent1);
                break;
            case 19:
                // Same open-and-delete step as the voice completion callback, but it runs at once,
                // and only for received burn messages.
                if (iMessage.getDirection() == ECMessage.Direction.RECEIVE && type == UserData.messagType.BurnMsg) {
                    iMessage.setMsgTypeEx(UserData.messagType.BurnMsg_OPEN.ordinal());
                    DBECMessageTools.getInstance().updateMessageType(iMessage);
                    IMChattingHelper.getInstance().deleteBurnMessage(iMessage);
                }
                break;
            case 17:
                if (iMessage.getMessageType() == UserData.messagType.WBSS_SHOWMSG) {
                    // Whiteboard messages need isSupportCo; without it a toast is shown, and with
                    // it the user data goes to the listener when one is set.
                    if (AuthTagHelper.getInstance().isSupportCo()) {
                        final String textuserdata = iMessage.getUserData();
                        if (IMPluginManager.getManager().getOnMessageClickListener() != null) {
                            IMPluginManager.getManager().getOnMessageClickListener()
                                    .onWbssClick(textuserdata);
                        }
                    } else {
                        ToastUtil.showMessage("您没有白板权限，请联系我们的工作人员");
                    }

                } else if (iMessage.getMessageType() == UserData.messagType.CALL_RECORD) {
                    String sessionId = iMessage.getSessionId();
                    // Call records without a session id are ignored.
                    if (TextUtils.isEmpty(sessionId))
                    {
                        return;
                    }
                    if (iMessage.isVoiceCallNotifyMessage()) {
                        if (mContext != null) {
                            // Voice calls start on every tap with no click guard.
                            IMPluginManager.getManager().startVoiceCall(mContext.getCurrentActivity(), sessionId);
                        }
                    } else if (iMessage.isVideoCallNotifyMessage()) {
                        long currentClick = Calendar.getInstance().getTimeInMillis();
                        if (mContext != null) {
                            // lastClickTime is updated even when the call is suppressed, so taps
                            // 700 ms apart keep blocking each other after the first accepted one.
                            if ((currentClick - lastClickTime) > 1000) {
                                IMPluginManager.getManager().startVideoCall(mContext.getCurrentActivity(), sessionId);
                            }
                        }
                        lastClickTime = currentClick;
                    }
                }
                break;
            case 20:
                handleLiveApplyClick(iMessage);
                break;
            case 21: {
                // 打开文本消息中的链接
                String url = "";
                ECTextMessageBody textBody = (ECTextMessageBody) iMessage.getBody();
                String textUserData = iMessage.getUserData();
                // sendState "0" means the message text is the link, "1" takes the url key, and any
                // other value leaves url empty.
                String sendState = UserData.getInstance().getTxtUrlResultByKey(textUserData, "sendState");
                if (sendState.equals("0")) {
                    url = textBody.getMessage();
                } else if (sendState.equals("1")) {
                    url = UserData.getInstance().getTxtUrlResultByKey(textUserData, "url");
                }
                if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                if (!TextUtils.isEmpty(url) && url.startsWith("http://") || url.startsWith("https://")) {
                    WebOpenHelper.startOpenUrl(mContext.getCurrentActivity(), url);
                }
                break;
            }
            default:
        }
    }

    /**
     * Searches only the visible rows: with first visible position 10, five children and one
     * header, list positions 10 to 14 map to adapter rows 9 to 13. It returns an entry built from
     * the click area of the row whose message id matches. An empty entry is returned when the list
     * is null, no row matches or any exception is thrown.
     */
    private ImagePreViewMgr.ImageEntry getImageEntry(String messageId) {
        try {
            ListView lv = mContext.getListView();
            if (lv == null) {
                return new ImagePreViewMgr.ImageEntry();
            }
            int picStart = lv.getFirstVisiblePosition();
            int picEnd = picStart + lv.getChildCount() - 1;
            for (int i = picStart; i <= picEnd; i++) {
                int pos = i - lv.getHeaderViewsCount();
                // Header and footer positions fall outside the adapter range and are skipped.
                if (pos < 0 || pos >= mContext.getBaseAdapter().getCount()) {
                    continue;
                }
                Object obj = mContext.getBaseAdapter().getItem(pos);
                if (obj == null) {
                    continue;
                }
                // Items are assumed to be RXMessage; a cast failure ends in the catch and an empty
                // entry.
                RXMessage msg = (RXMessage) obj;
                if (!messageId.equals(msg.getMsgId())) {
                    continue;
                }
                // List positions include the header views, so the list child is found by i.
                View view = ImagePreViewMgr.getViewByPosition(i, lv);
                if (view == null) {
                    continue;
                }
                if (view.findViewById(R.id.chatting_click_area) == null) {
                    continue;
                }
                return ImagePreViewMgr.buildImageEntry(view.findViewById(R.id.chatting_click_area));
            }
        } catch (Exception ignored) {
        }
        return new ImagePreViewMgr.ImageEntry();
    }

    /**
     * The static listener is replaced on every call; the index overload returns null, so only id
     * lookups give bounds.
     */
    public void startChattingImageViewAction2(Activity activity, View covertView, String id) {
        ImagePreViewMgr.mOnPreviewImageListener = new ImagePreViewMgr.OnPreviewImageListener() {
            @Override
            public ImagePreViewMgr.ImageEntry onPreviewImage(String msgId) {
                return getImageEntry(msgId);
            }

            @Override
            public ImagePreViewMgr.ImageEntry onPreviewImage(int i) {
                return null;
            }
        };
        Intent intent = new Intent(activity, ECImageGalleryPagerActivity2.class);
        intent.putExtra("message_id", id);
        ImagePreViewMgr.startPreViewAnimationActivity(activity, covertView, intent);
    }

    public void startChattingHistoryImageViewAction(Activity activity, View covertView, RXMessage iMessage) {
        // Same bounds listener as the chat version; only the extra differs, carrying the whole
        // message.
        ImagePreViewMgr.mOnPreviewImageListener = new ImagePreViewMgr.OnPreviewImageListener() {
            @Override
            public ImagePreViewMgr.ImageEntry onPreviewImage(String msgId) {
                return getImageEntry(msgId);
            }

            @Override
            public ImagePreViewMgr.ImageEntry onPreviewImage(int i) {
                return null;
            }
        };
        Intent intent = new Intent(activity, ECImageGalleryPagerActivity2.class);
        intent.putExtra("rx_message_info", iMessage);
        ImagePreViewMgr.startPreViewAnimationActivity(activity, covertView, intent);
    }

    /**
     * Walks forward from the row after the finished one, skipping non-voice rows. The first READ
     * voice ends the chain. Burn and sent voices are skipped, and the first other voice is played,
     * marked READ and stored. With row 3 finished, row 4 text, row 5 an unread sent voice and row
     * 6 an unread received voice, row 6 plays; if row 5 were READ, nothing plays.
     */
    public void playNext(BaseAdapter mAdapter, int mVoicePosition) {
        int size = mAdapter.getCount();
        // When the finished row is the last one or beyond it, there is nothing to chain.
        if (mVoicePosition >= size - 1) {
            // 已经是最后一条语音消息
            return;
        }


        for (int i = mVoicePosition + 1; i < size; i++) {
            final RXMessage detail = (RXMessage) mAdapter.getItem(i);
            if (detail.getType() == ECMessage.Type.VOICE) {
                //播放过了就跳出
                if (detail.getMsgStatus() == ECMessage.MessageStatus.READ) {
                    break;
                }

                if (detail.getMessageType() == UserData.messagType.BurnMsg) {
                    continue;
                }
                if (detail.getDirection() == ECMessage.Direction.SEND) {
                    continue;
                }
                IMChattingHelper.getInstance().readMessage(detail);

                // Marked READ and stored before playback, so a second walk ends at this row
                // instead of playing it again.
                detail.setMsgStatus(ECMessage.MessageStatus.READ);
                DBECMessageTools.getInstance().update(detail);

                final MediaPlayTools instance = MediaPlayTools.getInstance();
                if (instance.isPlaying()) {
                    instance.stop();
                }

                final int index = i;
                // Each chained clip installs its own callback, which clears the marker, redraws
                // and continues from its own row.
                instance.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener() {
                    @Override
                    public void OnVoicePlayCompletion() {
                        instance.mVoicePosition = -1;
                        mAdapter.notifyDataSetChanged();
                        playNext(mAdapter, index);
                    }
                });
                ECVoiceMessageBody body = (ECVoiceMessageBody) detail.getBody();
                instance.playVoice(body.getLocalUrl(), isEarpiece());
                instance.mVoicePosition = i;
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 是否使用听筒
     */
    private boolean isEarpiece() {
        // The stored flag, or the setting's default, is passed to playVoice as the earpiece
        // choice.
        SharedPreferences preferences = ECPreferences.getSharedPreferences();
        return preferences.getBoolean(
                ECPreferenceSettings.SETTINGS_USE_HEAD_SET.getId(),
                (Boolean) ECPreferenceSettings.SETTINGS_USE_HEAD_SET
                        .getDefaultValue());
    }

    /**
     * message_type "1" maps to a voice meeting and "2" to a video meeting. Any other value is
     * looked up as an enum name, and unknown names are ignored.
     * Only a video meeting is acted on.
     */
    private void contentClick(RXMessage msg) {
        // 判断消息类型
        String userdata = msg.getUserData();
        // The type key "1" maps to a voice meeting and "2" to a video meeting, and other values
        // are tried as enum names.
        String meeting_type = UserData.getInstance().getResultByKey(userdata,
                "com.yuntongxun.rongxin.message_type");
        UserData.messagType mt = null;
        if (!TextUtils.isEmpty(meeting_type)) {
            if (meeting_type.equals("1")) {
                mt = UserData.messagType.VOICE_MEETING;
            } else if (meeting_type.equals("2")) {
                mt = UserData.messagType.VIDEO_MEETING;
            } else {
                try {
                    // An unknown name makes valueOf throw IllegalArgumentException, which leaves
                    // mt null, so the click does nothing.
                    mt = UserData.messagType.valueOf(UserData.messagType.class,
                            meeting_type);
                } catch (IllegalArgumentException e) {
                    mt = null;
                }
            }
        }
        // Only a video meeting opens a screen, with the session id as creator and the meeting id
        // read from the user data.
        if (mt == UserData.messagType.VIDEO_MEETING
        ) {
            /*
             * 启动一个视频会议
			 */
            Intent intent = new Intent();
            intent.setClassName(mContext.getCurrentActivity(),
                    "com.yuntongxun.rongxin.ui.videomeeting.VideoMeetingActivity");
            String mId = UserData.getInstance().getResultByKey(userdata,
                    "com.yuntongxun.rongxin.meeting_id");
            intent.putExtra("EXTRA_Meeting_creator", msg.getSessionId());
            intent.putExtra("EXTRA_Meetingid", mId);
            mContext.getCurrentActivity().startActivity(intent);
        }
    }
}

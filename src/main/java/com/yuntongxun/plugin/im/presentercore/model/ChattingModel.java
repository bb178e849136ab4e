/*
 * Builds RXMessage objects from chat input and hands them to IMChattingHelper for sending,
 * covering plain text, URL text and file messages. The burn flag adds a push alert string and burn
 * user data, and sendUserData replaces user data with FileTransferHelper output. File messages can
 * pass through an ImEncodeAble on an IO thread first. The result is handled on the main thread,
 * where a failed encode stores the message locally as FAILED instead of sending it. Both text
 * paths catch and print exceptions rather than passing them on.
 */
package com.yuntongxun.plugin.im.presentercore.model;

import android.content.Context;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.helper.FileTransferHelper;
import com.yuntongxun.plugin.common.common.utils.MD5Util;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.helper.IMChattingHelper;
import com.yuntongxun.plugin.im.ui.chatting.helper.TxtUrlMsgHelper;
import com.yuntongxun.plugin.im.ui.chatting.model.ImEncodeAble;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChattingModel implements IChattingModel {


    /**
     * A null body returns with nothing sent. remind becomes the body's @-member list. Unlike the
     * URL variant, this method sets neither a sender nor a message id.
     */
    @Override
    public void handleSendTextMessage(final CharSequence body, final String session, final boolean warnBurn, final boolean sendUserData, String[] remind) {
        if (body == null) {
            return;
        }
        final RXMessage msg = new RXMessage();
        msg.setType(ECMessage.Type.TXT);
        msg.setTo(session);
        msg.setSessionId(session);

        ECTextMessageBody msgBody = new ECTextMessageBody(body.toString());
        msgBody.setAtMembers(remind);
        msg.setBody(msgBody);
        if (sendUserData) {
            // Sets the message user data outright to the formatted transfer data.
            msg.setUserData(FileTransferHelper.getInstance().formatUserData());
        }
        try {
            if (warnBurn) {
                Context context = RongXinApplicationContext.getContext();
                msg.setApsAlert(context.getString(R.string.app_receive_private_msg));
                IMChattingHelper.setUserData4Burn(msg, session);
            }
            IMChattingHelper.getInstance().sendECMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the incoming ECMessage into an RXMessage, so later changes apply to the copy.
     * isResend selects reSendECMessage over sendECMessage.
     */
    @Override
    public void sendFileMsg(final ECMessage message, final String session, final boolean warnBurn, final boolean sendUserData, final boolean isResend) {
        final RXMessage rxMessage = RXMessage.copyForm(message);
        if (warnBurn) {
            Context context = RongXinApplicationContext.getContext();
            rxMessage.setApsAlert(context.getString(R.string.app_receive_private_msg));
            IMChattingHelper.setUserData4Burn(rxMessage, session);
        }
        if (rxMessage.getType() == ECMessage.Type.IMAGE) {
            rxMessage.setImgInfo(message.getUserData());
        }

        if (rxMessage.getType() == ECMessage.Type.VIDEO) {
            rxMessage.setVideoPixelToUserdata();
        }
        // FILE messages keep their own user data. Other types get it replaced when sendUserData is
        // set.
        if (sendUserData && rxMessage.getType() != ECMessage.Type.FILE) {
            rxMessage.setUserData(FileTransferHelper.getInstance().formatUserData());
        }
        // With no encoder, the message is sent on the calling thread. Otherwise the send waits
        // until encoding has finished.
        final ImEncodeAble imEncodeAble = IMChattingHelper.getInstance().getImEncodeAble();
        if (imEncodeAble == null) {
            if (isResend) {
                IMChattingHelper.getInstance().reSendECMessage(rxMessage);
            } else {
                IMChattingHelper.getInstance().sendECMessage(rxMessage);
            }
        } else {
            Single.just(rxMessage).map(new Func1<RXMessage, Boolean>() {
                @Override
                public Boolean call(RXMessage rxMessage) {
                    return imEncodeAble.encodeFile(rxMessage);
                }
            }).onErrorReturn(new Func1<Throwable, Boolean>() {
                @Override
                public Boolean call(Throwable throwable) {
                    throwable.printStackTrace();
                    return false;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        if (isResend) {
                            IMChattingHelper.getInstance().reSendECMessage(rxMessage);
                        } else {
                            IMChattingHelper.getInstance().sendECMessage(rxMessage);
                        }
                    } else {
                        // Encoding failed: store the message locally as failed
                        rxMessage.setSessionId(session);
                        rxMessage.setMsgTime(System.currentTimeMillis());
                        // The fallback id is the current millisecond count as a decimal string.
                        // Two failures in the same millisecond would get the same id.
                        if (TextUtils.isEmpty(rxMessage.getMsgId())) {
                            rxMessage.setMsgId(System.currentTimeMillis() + "");
                        }
                        rxMessage.setMsgStatus(ECMessage.MessageStatus.FAILED);
                        DBECMessageTools.getInstance().insert(rxMessage);
                    }
                }
            });
        }
    }

    @Override
    public void handleCreateTextUrlMessage(final CharSequence body, final String session, boolean warnBurn, boolean sendUserData, final String[] remind) {
        if (body == null) {
            return;
        }
        final RXMessage msg = new RXMessage();

        msg.setType(ECMessage.Type.TXT);
        msg.setFrom(AppMgr.getUserId());
        msg.setTo(session);
        msg.setSessionId(session);

        ECTextMessageBody msgBody = new ECTextMessageBody(body.toString());
        msgBody.setAtMembers(remind);
        msg.setBody(msgBody);
        if (sendUserData) {
            msg.setUserData(FileTransferHelper.getInstance().formatUserData());
        }
        try {
            if (warnBurn) {
                Context context = RongXinApplicationContext.getContext();
                msg.setApsAlert(context.getString(R.string.app_receive_private_msg));
                IMChattingHelper.setUserData4Burn(msg, session);
            }
            // When no id is set, the id is the MD5 of the current millisecond and a random UUID, so it
            // exists before the message is created.
            if (TextUtils.isEmpty(msg.getMsgId())) {
                msg.setMsgId(MD5Util.md5(System.currentTimeMillis() + "" + java.util.UUID.randomUUID()));
            }
            // Merges any existing user data into the shared UserData instance, appends
            // sMsgType=26, and stores the built string back on the message.
            UserData userData = UserData.getInstance();
            if (msg.getUserData() != null) {
                userData.setUserData(msg.getUserData());
            }
            userData.appendUserData("sMsgType", "26");
            msg.setUserData(userData.create());
            // The message is created locally first, with false as the flag, and the page is then
            // parsed for the same message object.
            IMChattingHelper.getInstance().createTxtUrlMessage(msg, false);
            String htmlTxt = body.toString().trim();
            // Default to http when the text has no scheme
            if (!htmlTxt.startsWith("http://") && !htmlTxt.startsWith("https://")) {
                htmlTxt = "http://" + htmlTxt;
            }
            TxtUrlMsgHelper.startParseHtml(msg, htmlTxt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

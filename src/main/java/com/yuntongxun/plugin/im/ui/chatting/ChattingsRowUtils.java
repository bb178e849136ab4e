/*
 * Maps chat messages to the numeric codes that pick how a row is drawn. One method turns the SDK
 * message type, plus the message body and sender, into a base code. A second replaces that code
 * when the user-data subtype marks a special message. A third maps the type and direction to a
 * sent or received row id, and returns -1 for types it does not handle.
 */
package com.yuntongxun.plugin.im.ui.chatting;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.im.common.RedPacketUtil;
import com.yuntongxun.plugin.im.ui.chatting.model.ChattingRowType;

public class ChattingsRowUtils {

    private static final String TAG = LogUtil.getLogUtilsTag(ChattingsRowUtils.class);

    public static int getChattingMessageType(ECMessage.Type msgType, RXMessage model) {
        // Passes a null body, so the GroupNotice and SmileyEmoji checks never match and only the
        // sender check can give 14.
        return getChattingMessageType(msgType, null, model);
    }

    /**
     * 获取特殊场景下的Type类型
     */
    public static int getMessageExType(int msgType, ECMessage.Type type, UserData.messagType msgtype) {

        // The first matching subtype wins; if none matches, the code passed in is returned
        // unchanged.
        int ext = msgType;

        if (msgtype == UserData.messagType.ReadPacketInfoMsg) {
            ext = 7000;
        } else if (msgtype == UserData.messagType.ReadPacketStateMsg) {
            ext = 8000;
        } else if (msgtype == UserData.messagType.GroupVoteMsg) {
            ext = 9000;
        } else if (msgtype == UserData.messagType.RICH_IMAGE) {
            ext = 210;
        } else if (msgtype == UserData.messagType.PublicCardMsg || msgtype == UserData.messagType.PersonalCardMsg) {
            ext = 2310;
        } else if (msgtype == UserData.messagType.WBSS_SHOWMSG || msgtype == UserData.messagType.CALL_RECORD) {
            ext = 1912;
        } else if (msgtype == UserData.messagType.MultiMsg) {
            ext = 9004;
        } else if (msgtype == UserData.messagType.APPROVE) {
            ext = 9003;
        } else if (type == ECMessage.Type.TXT
                && (msgtype == UserData.messagType.BurnMsg || msgtype == UserData.messagType.BurnMsg_OPEN)) {// 文字阅后即焚
            ext = 9005;
        } else if (type == ECMessage.Type.VOICE
                && (msgtype == UserData.messagType.BurnMsg || msgtype == UserData.messagType.BurnMsg_OPEN)) {// 语音阅后即焚
            ext = 9006;
        } else if (type == ECMessage.Type.IMAGE
                && (msgtype == UserData.messagType.BurnMsg || msgtype == UserData.messagType.BurnMsg_OPEN)) {//图片阅后即焚
            ext = 9007;
        } else if (msgtype == UserData.messagType.LIVE_APPLY) {
            ext = 9008;
        } else if (msgtype == UserData.messagType.TxtUrlMsg
                || msgtype == UserData.messagType.TxtFinalUrlMsg) {
            ext = 9399;
        }
        return ext;
    }

    public static int getChattingMessageType(ECMessage.Type msgType, String msgBody, RXMessage model) {
        // && binds tighter than ||, so a sender of "10089" gives 14 even with an empty body. When
        // the GroupNotice test fails, model.getForm() is called, so model must not be null.
        if (!TextUtils.isEmpty(msgBody) && UserData.build(msgBody).containsKey("GroupNotice") || "10089".equals(model.getForm())) {
            return 14;
        } else if (msgType == ECMessage.Type.TXT || msgType == ECMessage.Type.CMD) {
            if (RedPacketUtil.getInstance().isTransferMsg(model) != null) {
                return 9002;
            } else {
                return 2000;
            }
        } else if (!TextUtils.isEmpty(msgBody) && msgBody.contains("SmileyEmoji=")) {
            return 2203;
        } else if(msgType == ECMessage.Type.VOICE) {
            return 60;
        } else if (msgType == ECMessage.Type.IMAGE) {
            return 200;
        } else if (msgType == ECMessage.Type.FILE) {
            return 1024;
        } else if (msgType == ECMessage.Type.CMD) {
            return 1912;
        } else if (msgType == ECMessage.Type.TXT) {
            return 2000;
        } else if (msgType == ECMessage.Type.LOCATION) {
            return 2200;
        } else if (msgType == ECMessage.Type.VIDEO) {
            return 2201;
        } else if (msgType == ECMessage.Type.CALL) {
            return 2400;
        } else if (msgType == ECMessage.Type.RICH_TEXT) {
            return 2202;
        } else {
            // Types not listed fall back to 2000, the same code as plain text.
            return 2000;
        }
    }

    public static Integer getMessageRowType(ECMessage message) {
        ECMessage.Type type = message.getType();
        ECMessage.Direction direction = message.getDirection();
        // Each handled type has a received and a transmit row; any direction other than RECEIVE
        // uses the transmit row. For example, an outgoing IMAGE gives IMAGE_ROW_TRANSMIT's id.
        if (type == ECMessage.Type.TXT) {
            if (direction == ECMessage.Direction.RECEIVE) {
                return ChattingRowType.DESCRIPTION_ROW_RECEIVED.getId();
            } else {
                return ChattingRowType.DESCRIPTION_ROW_TRANSMIT.getId();
            }
        } else if (type == ECMessage.Type.VOICE) {
            if (direction == ECMessage.Direction.RECEIVE) {
                return ChattingRowType.VOICE_ROW_RECEIVED.getId();
            } else {
                return ChattingRowType.VOICE_ROW_TRANSMIT.getId();
            }
        } else if(type == ECMessage.Type.FILE) {
            if(direction == ECMessage.Direction.RECEIVE) {
                return (ChattingRowType.FILE_ROW_RECEIVED.getId());
            } else {
                return (ChattingRowType.FILE_ROW_TRANSMIT.getId());
            }
        } else if (type == ECMessage.Type.IMAGE) {
            if (direction == ECMessage.Direction.RECEIVE) {
                return ChattingRowType.IMAGE_ROW_RECEIVED.getId();
            } else {
                return ChattingRowType.IMAGE_ROW_TRANSMIT.getId();
            }
        } else {
            // Every other type, such as LOCATION or VIDEO, gives -1.
            return -1;
        }
    }
}

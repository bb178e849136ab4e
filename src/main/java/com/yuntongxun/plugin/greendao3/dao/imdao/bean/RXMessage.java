/*
 * Holds one stored message as a bean that can stand in for an SDK ECMessage. setCursor fills it
 * from a database cursor by fixed column offsets, then packageBody rebuilds the matching text,
 * rich, voice, file, image, video or location body from those columns. toMessage and copyForm
 * convert to and from ECMessage, and the Parcelable methods move the stored fields in one fixed
 * order. Most of the class classifies a message from its userData string, read as key-value data
 * through the shared UserData helper, as JSON, or as a "customtype=NNN," prefix followed by a
 * Base64 payload. getMessageType runs those checks in a fixed priority, and getMsgSnippet uses it
 * to choose a one-line preview.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;
import com.yuntongxun.plugin.common.common.helper.FileTransferHelper;
import com.yuntongxun.plugin.common.common.utils.Base64;
import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.TextUtil;
import com.yuntongxun.plugin.common.common.utils.UserData;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AbsMessage and reads and writes its mType, mBody, mDirection, mStatus, session and
 * nickName fields directly, alongside the persisted fields declared below.
 */
public class RXMessage extends AbsMessage implements Parcelable,
        Cloneable {

    private static final String TAG = "RongXin.RXMessage";
    /**
     * Parcelable factory: each instance is rebuilt through the protected Parcel constructor, so
     * readFromParcel must consume exactly what writeToParcel produced.
     */
    public static final Creator<RXMessage> CREATOR = new Creator<RXMessage>() {

        public RXMessage createFromParcel(Parcel source) {
            return new RXMessage(source);
        }

        public RXMessage[] newArray(int size) {
            return new RXMessage[size];
        }
    };
    /**
     * Row id, starting at -1; getId, toMessage and writeToParcel also turn a null id into -1.
     */
    private Long id = -1L;
    private String msgid;
    private int msgType;
    private int sid;
    private String sender;
    private String receiver;
    /**
     * Read flag: isRead() treats only 0 as read, so this default of -1 and any other value give
     * false.
     */
    private int isRead = -1;
    private String text;
    private int boxType;
    private int state;
    /**
     * Exposed through getMsgTime and setMsgTime rather than under its own name.
     */
    private long serverTime;
    private long createdTime;
    private String userData;
    private String url;
    private String localPath;
    private int duration;
    private int version;
    private String remark;
    private int msgTypeEx = 0;// 默认正常消息，不是阅后即焚的消息类型

    /**
     * Used by CREATOR; every field default above is replaced by what readFromParcel reads.
     */
    protected RXMessage(Parcel in) {
        readFromParcel(in);
    }

    public RXMessage() {

    }

    /**
     * Sets every persisted field directly; offset and openId stay null here, and unlike setCursor
     * it derives neither mType nor mBody.
     */
    public RXMessage(Long id, String msgid, int msgType, int sid,
                     String sender, String receiver, int isRead, String text, int boxType,
                     int state, long serverTime, long createdTime, String userData, String url,
                     String localPath, int duration, int version, String remark, int msgTypeEx , String imgInfo) {
        this.id = id;
        this.msgid = msgid;
        this.msgType = msgType;
        this.sid = sid;
        this.sender = sender;
        this.receiver = receiver;
        this.isRead = isRead;
        this.text = text;
        this.boxType = boxType;
        this.state = state;
        this.serverTime = serverTime;
        this.createdTime = createdTime;
        this.userData = userData;
        this.url = url;
        this.localPath = localPath;
        this.duration = duration;
        this.version = version;
        this.remark = remark;
        this.msgTypeEx = msgTypeEx;
        this.imgInfo = imgInfo;

    }

    /**
     * Paging offset; toMessage sends 0 for null, and setCursor stores 0 when the column is null.
     */
    private Integer offset;
    private String openId;
    private String imgInfo;

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getImgInfo() {
        return imgInfo;
    }

    public void setImgInfo(String imgInfo) {
        this.imgInfo = imgInfo;
    }

    public int getMsgTypeEx() {
        return msgTypeEx;
    }

    public void setMsgTypeEx(int msgTypeEx) {
        this.msgTypeEx = msgTypeEx;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getMsgTime() {
        return serverTime;
    }

    public void setMsgTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getBoxType() {
        return boxType;
    }

    public void setBoxType(int boxType) {
        this.boxType = boxType;
    }

    /**
     * A text body takes precedence over the text field, so once packageBody has built a TXT body,
     * this returns the body's message and not the field.
     */
    public String getText() {
        if (this.mBody instanceof ECTextMessageBody) {
            return ((ECTextMessageBody) mBody).getMessage();
        }

        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * True only when the stored flag is exactly 0; the unset default -1 returns false.
     */
    public boolean isRead() {
        return isRead == 0;
    }

    public String getTo() {
        return receiver;
    }

    public void setTo(String to) {
        this.receiver = to;
    }

    /**
     * Returns the sender and pairs with setFrom.
     */
    public String getForm() {
        return sender;
    }

    public void setFrom(String from) {
        this.sender = from;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return this.msgid;
    }

    public void setMsgId(String msgId) {
        this.msgid = msgId;
    }


    /**
     * Never returns null: a null id reads as -1.
     */
    public Long getId() {
        return id != null ? id : -1L;
    }

    public void setId(Long id) {
        this.id = id;
    }


    /**
     * Only video messages report a width here; images and all other types return -1 even when
     * their body holds a size.
     */
    public int getWidth() {
        if (mType == ECMessage.Type.VIDEO && mBody instanceof ECVideoMessageBody) {
            return ((ECVideoMessageBody) mBody).getWidth();
        }
        return -1;
    }

    /**
     * Reads the width from imgInfo, first in key-value form through the shared UserData instance
     * and then as JSON sizeW. The instance is cleared before loading so that content left by an
     * earlier caller is not read. Empty or unparsable input gives -1, as does a videoWidth value
     * that BackwardSupportUtil.getInt cannot read.
     */
    private int getWidthInUserData() {
        if (BackwardSupportUtil.isNullOrNil(imgInfo)) {
            return -1;
        }

        UserData userData = UserData.getInstance();
        userData.clear();
        userData.setUserData(imgInfo);
        String temp = null;
        if (userData.containsKey("videoWidth")) {
            temp = userData.getValueByKey("videoWidth");
            return BackwardSupportUtil.getInt(temp, -1);
        }

        try {
            JSONObject jsonObject = new JSONObject(imgInfo);
            if (jsonObject.has("sizeW")) {
                return jsonObject.getInt("sizeW");
            }
        } catch (JSONException e) {
        }
        return -1;
    }

    /**
     * Same lookup as getWidthInUserData using videoHeight and sizeH; a JSON parse error is logged
     * and gives -1.
     */
    private int getHeightInUserData() {

        if (BackwardSupportUtil.isNullOrNil(imgInfo)) {
            return -1;
        }

        UserData userData = UserData.getInstance();
        userData.clear();
        userData.setUserData(imgInfo);
        String temp = null;
        if (userData.containsKey("videoHeight")) {
            temp = userData.getValueByKey("videoHeight");
            return BackwardSupportUtil.getInt(temp, -1);
        }
        try {
            JSONObject jsonObject = new JSONObject(imgInfo);
            if (jsonObject.has("sizeH")) {
                return jsonObject.getInt("sizeH");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Mirrors getWidth: only a video body supplies a height, and everything else gives -1.
     */
    public int getHeight() {
        if (mType == ECMessage.Type.VIDEO && mBody instanceof ECVideoMessageBody) {
            return ((ECVideoMessageBody) mBody).getHeight();
        }
        return -1;
    }

    /**
     * Copies the video body's size into imgInfo as videoWidth and videoHeight key-value data. It
     * does so only when imgInfo does not already give a positive width and height, and the body
     * has both values positive. Example: a 640x360 video body with empty imgInfo leaves imgInfo
     * holding videoWidth 640 and videoHeight 360 in UserData format. The userData field is not
     * changed.
     */
    public void setVideoPixelToUserdata() {
        if (getWidthInUserData() > 0 && getHeightInUserData() > 0) {
            return;
        }
        if (mType == ECMessage.Type.VIDEO && mBody instanceof ECVideoMessageBody) {
            ECVideoMessageBody videoMessageBody = (ECVideoMessageBody) mBody;
            if (videoMessageBody.getWidth() > 0 && videoMessageBody.getHeight() > 0) {
                UserData userData = UserData.getInstance();
                userData.clear();
                userData.appendUserData("videoWidth", String.valueOf(videoMessageBody.getWidth()))
                        .appendUserData("videoHeight", String.valueOf(videoMessageBody.getHeight()));
                imgInfo = userData.create();
                return;
            }
        }
    }

    /**
     * The checks run in a fixed priority and the first match wins, so a burn message is reported
     * as burn even if its userData would also match a card or a red packet. Reordering these
     * branches changes how stored messages are classified. When nothing matches, the message_type
     * key decides, and that can return null.
     */
    public UserData.messagType getMessageType() {
        if (isBurnMessage()) { // 阅后即焚
            // msgTypeEx is used as an ordinal into messagType and must lie within the enum's
            // range. The constant at that index is returned only if it is BurnMsg_OPEN; any other
            // index gives plain BurnMsg.
            UserData.messagType messageType = UserData.messagType.values()[msgTypeEx];
            if (messageType != null && messageType == UserData.messagType.BurnMsg_OPEN) {
                return messageType;
            }
            return UserData.messagType.BurnMsg;
        }

        if (isGroupVoteMessage()) { // 小组投票消息
            return UserData.messagType.GroupVoteMsg;
        }

        // The acknowledgement test runs before the plain red-packet test, so userData flagged both
        // ways is reported as a state message.
        com.alibaba.fastjson.JSONObject o = isRedPacketAckMessage();
        if (o != null) { // 红包状态消息
            return UserData.messagType.ReadPacketStateMsg;
        }
        o = isRedPacketMessage();
        if (o != null) { // 红包消息
            return UserData.messagType.ReadPacketInfoMsg;
        }

        if (isRichTxtMessage()) {
            return UserData.messagType.RICH_IMAGE;
        }

        if (isPublicCardMessage() || isTransferPublicCardMessage()) { // 公众号名片
            return UserData.messagType.PublicCardMsg;
        }

        if (isPersonalCardMessage() || isTransferPersonlaCardMessage()) { // 个人联系人名片
            return UserData.messagType.PersonalCardMsg;
        }

        if (isWbssNotifyMessage()) {
            return UserData.messagType.WBSS_SHOWMSG;
        }

        if (isCallNotifyMessage()) { // 通话记录
            return UserData.messagType.CALL_RECORD;
        }

        if (isMultiMessage() || isFileTransferMultiMessage()) { // 合并消息
            return UserData.messagType.MultiMsg;
        }

        if (isApproveMessage()) {
            return UserData.messagType.APPROVE;
        }

        if (getType().equals(ECMessage.Type.LOCATION)) { // 位置
            return UserData.messagType.LOCATION;
        }

        if (isTxtUrlMessage()) { // 链接消息
            return UserData.messagType.TxtUrlMsg;
        }

        if (isTxtFinalUrlMessage()) {
            return UserData.messagType.TxtFinalUrlMsg;
        }
        return getCommonMessgeType();
    }

    /**
     * True when burn_mode is BURN_ON or BURN_UNLOCK, or when sMsgType is "10".
     */
    public boolean isBurnMessage() {
        String burn_mode = getBurnMode();
        String burn = getBurn();

        if ((!TextUtils.isEmpty(burn_mode)
                && ("BURN_ON".equals(burn_mode) || "BURN_UNLOCK".equals(burn_mode)))
                || burn.equals("10")) {
            return true;
        }
        return false;
    }

    /**
     * Reads burn_mode from this message's userData; the overload below does the same for any
     * string passed in.
     */
    public String getBurnMode() {
        UserData userData = UserData.getInstance();
        String msgData = this.userData;
        String burnMode = userData.getResultByKey(msgData, "com.yuntongxun.rongxin.burn_mode");
        return burnMode;

    }

    public String getBurnMode(String msgData) {
        UserData userData = UserData.getInstance();
        String burnMode = userData.getResultByKey(msgData, "com.yuntongxun.rongxin.burn_mode");

        return burnMode;
    }

    /**
     * Returns the raw sMsgType value of userData, not a burn flag; isBurnMessage compares it with
     * "10".
     */
    public String getBurn() {
        String sMsgType = UserData.getInstance().getValuetByKey(this.userData, "sMsgType");
        return sMsgType;
    }

    /**
     * Returns the parsed userData when is_money_msg is true, and null otherwise, so callers use
     * the result both as a flag and as the payload.
     */
    public com.alibaba.fastjson.JSONObject isRedPacketMessage() {
        return flaggedUserData("is_money_msg");
    }

    public com.alibaba.fastjson.JSONObject isRedPacketAckMessage() {
        return flaggedUserData("is_open_money_msg");
    }

    /** The user data as JSON when its flag is true (as RedPacketUtil reads it); null otherwise. */
    private com.alibaba.fastjson.JSONObject flaggedUserData(String flag) {
        // The substring test skips a JSON parse for most messages. A flag that is missing or
        // false, and any parse failure, all give null.
        if (TextUtils.isEmpty(userData) || !userData.contains(flag)) return null;
        try {
            com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSON.parseObject(userData);
            return o != null && o.getBooleanValue(flag) ? o : null;
        } catch (RuntimeException e) {
            return null;
        }
    }


    /**
     * Treats any message whose userData has a non-empty GroupVoting_Url as a vote message.
     */
    private boolean isGroupVoteMessage() {
        String voteUrl = getGroupVoteMsgInfo("GroupVoting_Url");
        if (TextUtils.isEmpty(voteUrl)) {
            return false;
        }
        return true;
    }

    public String getGroupVoteMsgInfo(String key) {
        return UserData.getInstance().getResultByKey(this.userData, key);
    }

    /**
     * Matches an IMAGE message with non-empty Rich_text, or any message whose sMsgType is "11".
     */
    private boolean isRichTxtMessage() {
        UserData userData = UserData.getInstance();
        String richText = userData.getResultByKey(this.userData, "Rich_text");
        String sMsgType = userData.getValuetByKey(this.userData, "sMsgType");

        return (getType() == ECMessage.Type.IMAGE && !TextUtils.isEmpty(richText)) || sMsgType.equals("11");
    }

    /**
     * Falls back to the message_type key: a missing or empty key gives null, and so does a name
     * that is not a messagType constant, through parseMessageType.
     */
    private UserData.messagType getCommonMessgeType() {
        String msgType = UserData.getInstance().getResultByKey(this.userData, "com.yuntongxun.rongxin.message_type");

        UserData.messagType res = null;
        if (!TextUtils.isEmpty(msgType)) {
            res = parseMessageType(msgType);
        }
        return res;
    }

    /**
     * Wraps valueOf so an unknown name yields null instead of throwing; a null name would still
     * throw NullPointerException, so callers check for emptiness first.
     */
    private static UserData.messagType parseMessageType(String value) {
        try {
            return UserData.messagType.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 是否为视频转语音消息
     */
    public boolean checkSpecialText() {
        // True only when message_type is exactly VIDEOTOVOICE.
        String userData = this.userData;
        UserData ud = UserData.getInstance();
        String msgType = ud.getResultByKey(userData, "com.yuntongxun.rongxin.message_type");

        return !TextUtils.isEmpty(msgType) && msgType.equals("VIDEOTOVOICE") ? true : false;
    }

    /**
     * 通话记录消息
     **/
    public boolean isCallNotifyMessage() {
        // The substring check avoids parsing userData that cannot contain sMsgType. Only a JSON
        // object whose sMsgType string is "18" matches, and parse errors are logged and give
        // false.
        if (!TextUtils.isEmpty(userData) && (userData.contains("sMsgType"))) {
            try {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(userData);
                if (jsonObject != null
                        && jsonObject.containsKey("sMsgType")
                        && "18".equals(jsonObject.getString("sMsgType"))) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
        return false;
    }

    /**
     * 语音通话记录消息
     **/
    public boolean isVoiceCallNotifyMessage() {
        // Same test as isCallNotifyMessage plus callType "1". isVideoCallNotifyMessage below
        // requires callType "2", so a record with any other callType matches neither.
        if (!TextUtils.isEmpty(userData) && (userData.contains("sMsgType"))) {
            try {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(userData);
                if (jsonObject != null
                        && jsonObject.containsKey("sMsgType")
                        && "18".equals(jsonObject.getString("sMsgType"))
                        && jsonObject.containsKey("callType")
                        && "1".equals(jsonObject.getString("callType"))) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
        return false;
    }

    /**
     * 视频通话记录消息
     **/
    public boolean isVideoCallNotifyMessage() {
        if (!TextUtils.isEmpty(userData) && (userData.contains("sMsgType"))) {
            try {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(userData);
                if (jsonObject != null
                        && jsonObject.containsKey("sMsgType")
                        && "18".equals(jsonObject.getString("sMsgType"))
                        && jsonObject.containsKey("callType")
                        && "2".equals(jsonObject.getString("callType"))) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
        return false;
    }


    /**
     * Matches sMsgType "14", or userData containing customtype=501 anywhere, which includes the
     * decoded form that packageBody writes back.
     */
    public boolean isMultiMessage() {
        if (TextUtils.isEmpty(userData)) {
            return false;
        }

        String sMsgType = UserData.getInstance().getValuetByKey(this.userData, "sMsgType");
        if (sMsgType.equals("14")) {
            return true;
        }

        if (userData.contains("customtype=501")) {
            return true;
        }
        return false;
    }

    /**
     * Looks for a customtype=300 wrapper whose payload, the text after the first comma,
     * Base64-decodes to text containing customtype=501. Example: "customtype=300," followed by the
     * Base64 of "customtype=501,…" returns true. A decode failure is logged and gives false.
     */
    public boolean isFileTransferMultiMessage() {
        if (TextUtils.isEmpty(this.userData)) {
            return false;
        }
        if (this.userData.contains("customtype=300")) {
            try {
                int startIndex = userData.indexOf(",");
                String content = userData.substring(startIndex + 1, userData.length());
                content = new String(Base64.decode(content));
                if (content.contains("customtype=501")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns false when userData is empty or has no customtype=250 in it.
     */
    public boolean filterSpecialSyncMessage() {
        if (TextUtils.isEmpty(userData)) {
            return false;
        }
        if (userData.contains("customtype=250")) {
            int startIndex = userData.indexOf(",");
            userData = userData.substring(startIndex + 1, userData.length());
            try {
                JSONObject jsonObj = new JSONObject(userData);
                String deviceName = jsonObj.getString("syncDeviceName");
                if ("Android".equals(deviceName)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks sMsgType "15" first, then a message_type equal to the name of the WBSS_SHOWMSG
     * constant.
     */
    public boolean isWbssNotifyMessage() {

        if (!TextUtils.isEmpty(userData)) {
            String sMsgType = UserData.getInstance().getValuetByKey(this.userData, "sMsgType");
            if (sMsgType.equals("15")) {
                return true;
            }

            String msgType = UserData.getInstance().getResultByKey(this.userData, "com.yuntongxun.rongxin.message_type");

            if (TextUtils.isEmpty(msgType)) {
                return false;
            }

            if (msgType.equals(UserData.messagType.WBSS_SHOWMSG.toString())) {
                return true;
            }
        }
        return false;
    }


    /**
     * 个人资料变化推送消息解析
     */
    public boolean isProfileChangedNotify() {
        // Accepts two encodings: sMsgType "22" directly, or a customtype=300 wrapper whose Base64
        // payload is JSON with a message_type naming ProfileChanged. Any decode, JSON or valueOf
        // failure is logged and gives false.
        if (TextUtils.isEmpty(userData)) {
            return false;
        }

        String sMsgType = UserData.getInstance().getValuetByKey(this.userData, "sMsgType");
        if (sMsgType.equals("22")) {
            return true;
        }

        try {
            if (userData.contains("customtype=300,")) {
                int startIndex = userData.indexOf(",");
                String content = userData.substring(startIndex + 1, userData.length());
                content = new String(Base64.decode(content));
                if (TextUtil.isEmpty(content) || !content.contains("com.yuntongxun.rongxin.message_type")) {
                    return false;
                }

                JSONObject json = new JSONObject(content);
                String str = json.getString("com.yuntongxun.rongxin.message_type");
                if (TextUtils.isEmpty(str)) {
                    return false;
                }

                UserData.messagType type = UserData.messagType.valueOf(str);
                if (type == UserData.messagType.ProfileChanged) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 免打扰通知消息解析
     */
    public boolean isMsgNoticeSetMute() {
        // Accepts a message_type of NewMsgNotiSetMute or an sMsgType of "29"; both keys are read
        // with getValuetByKey.
        if (!TextUtil.isEmpty(userData)) {
            String msgType = UserData.getInstance().getValuetByKey(this.userData, "com.yuntongxun.rongxin.message_type");
            if (msgType.equals("NewMsgNotiSetMute")) {
                return true;
            }
            String sMsgType = UserData.getInstance().getValuetByKey(this.userData, "sMsgType");
            if (sMsgType.equals("29")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 置顶聊天消息解析
     */
    public boolean isStickyOnTopNotify() {

        // Matches sMsgType "21" or a message_type naming StickyOnTopChanged; unknown names give
        // false through parseMessageType.
        if (!TextUtils.isEmpty(userData)) {
            String sMsgType = UserData.getInstance().getValuetByKey(this.userData, "sMsgType");
            if (sMsgType.equals("21")) {
                return true;
            }

            String msgType = UserData.getInstance().getResultByKey(this.userData, "com.yuntongxun.rongxin.message_type");
            if (TextUtils.isEmpty(msgType)) {
                return false;
            }

            if (parseMessageType(msgType) == UserData.messagType.StickyOnTopChanged) {
                return true;
            }
        }

        return false;
    }


    /**
     * True for a TXT message whose body text starts with the character of code 7; any other body,
     * or empty text, gives false.
     */
    public boolean isNullTxtMessage() {
        if (mType == ECMessage.Type.TXT && mBody != null && mBody instanceof ECTextMessageBody) {
            String content = ((ECTextMessageBody) mBody).getMessage();
            if (content != null && content.length() > 0 && content.charAt(0) == 7) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain substring test for updatePwdPBSIM in userData.
     */
    public boolean isUpdatePwdMessage() {
        if (!TextUtils.isEmpty(userData) && userData.contains("updatePwdPBSIM")) {
            return true;
        }

        return false;
    }

    public boolean isVidyoNotifyMessage() {
        if (!TextUtils.isEmpty(userData) && userData.contains("customtype=200")) {
            return true;
        }

        return false;
    }

    /**
     * Returns false for every message; direction is held in mDirection instead.
     */
    public boolean isReceive() {
        return false;
    }

    /**
     * Decided by the session id alone; packageBody relies on it to take file names from
     * FileTransferHelper.
     */
    public boolean isFileTransfer() {
        if ("~ytxfa".equals(session)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 文件传输中由Android端同步过来的消息
     */
    public boolean isAndroidTransferSyncMessage() {
        // Unwraps customtype=300 data. The text after the first comma is Base64-decoded unless it
        // already contains ShareCard in plain form, and a nested customtype=501 payload is decoded
        // once more. The result must be JSON with syncDeviceName "Android"; every other outcome,
        // including decode or parse errors, returns false. The userData is logged on each call.
        try {
            LogUtil.e("IMChattingHelper", "userData=" + userData);
            if (!TextUtils.isEmpty(userData) && userData.contains("customtype=300")) {

                int startIndex = userData.indexOf(",");
                String content = userData.substring(startIndex + 1, userData.length());

                if (!content.contains("ShareCard")) {
                    content = new String(Base64.decode(content));
                }

                if (content.contains("customtype=501")) {

                    startIndex = content.indexOf(",");
                    content = content.substring(startIndex + 1, content.length());
                    content = new String(Base64.decode(content));
                }

                JSONObject jsonObject = null;
                String syncDeviceName = null;
                try {
                    jsonObject = new JSONObject(content);
                    if (jsonObject.has("syncDeviceName")) {
                        syncDeviceName = jsonObject.getString("syncDeviceName");
                        if ("Android".equals(syncDeviceName)) { // 如果是文件传输助手发过来的Android
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Works like isAndroidTransferSyncMessage but matches syncDeviceName "PC". Here the payload is
     * always Base64-decoded and nested 501 payloads are not unwrapped.
     */
    public boolean isPCFileTransferMessage() {
        try {
            if (!TextUtils.isEmpty(userData) && userData.contains("customtype=300")) {

                int startIndex = userData.indexOf(",");
                String content = userData.substring(startIndex + 1, userData.length());
                content = new String(Base64.decode(content));

                JSONObject jsonObject = null;
                String syncDeviceName = null;
                try {
                    jsonObject = new JSONObject(content);
                    if (jsonObject.has("syncDeviceName")) {
                        syncDeviceName = jsonObject.getString("syncDeviceName");
                        if ("PC".equals(syncDeviceName)) { // 如果是文件传输助手发过来的
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Base64-decodes the payload after the first comma of a customtype=300 wrapper and applies the
     * public-card test to the result.
     */
    public boolean isTransferPublicCardMessage() {
        if (TextUtils.isEmpty(userData)) {
            return false;
        }
        try {
            if (userData.contains("customtype=300,")) {
                int startIndex = userData.indexOf(",");
                String content = userData.substring(startIndex + 1, userData.length());
                content = new String(Base64.decode(content));
                return isPublicCardMessage(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isPublicCardMessage() {
        return isPublicCardMessage(userData);
    }

    /**
     * A public card is either sMsgType "13", or JSON with a ShareCard object of type "2" that has
     * pn_id, read after stripping a plain "customtype=300," prefix. A ShareCard without a type
     * makes getString throw, which is logged and gives false.
     */
    public boolean isPublicCardMessage(String userData) {
        if (TextUtils.isEmpty(userData)) {
            return false;
        }

        String sMsgType = UserData.getInstance().getValuetByKey(userData, "sMsgType");
        if (sMsgType.equals("13")) {
            return true;
        }

        if (!userData.contains("ShareCard")) {
            return false;
        }
        try {
            String content = userData;
            if (content.startsWith("customtype=300" + ",")) {
                int startIndex = userData.indexOf(",");
                content = userData.substring(startIndex + 1, userData.length());
            }

            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("ShareCard")) {
                JSONObject shareCard = jsonObject.getJSONObject("ShareCard");
                String type = shareCard.getString("type");
                if (type.equals("2")) {
                    if (shareCard.has("pn_id")) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isTransferPersonlaCardMessage() {
        if (TextUtils.isEmpty(userData)) {
            return false;
        }
        try {
            if (userData.contains("customtype=300,")) {
                int startIndex = userData.indexOf(",");
                String content = userData.substring(startIndex + 1, userData.length());
                content = new String(Base64.decode(content));
                return isPersonalCardMessage(content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isPersonalCardMessage() {
        return isPersonalCardMessage(userData);
    }

    /**
     * Recognises a personal card only through JSON: a top-level ShareCard object of type "1" with
     * an account key. Unlike the public-card test, sMsgType is not checked and no prefix is
     * stripped, so the string must be bare JSON.
     */
    public boolean isPersonalCardMessage(String userData) {
        if (TextUtils.isEmpty(userData)) {
            return false;
        }
        if (!userData.contains("ShareCard")) {
            return false;
        }
        try {

            JSONObject jsonObject = new JSONObject(userData);
            if (jsonObject.has("ShareCard")) {
                JSONObject shareCard = jsonObject.getJSONObject("ShareCard");
                String type = shareCard.getString("type");
                if (type.equals("1")) {
                    if (shareCard.has("account")) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 审批消息
    public boolean isApproveMessage() {
        // Approval messages carry an IM_Mode equal to APRV.
        UserData mUserData = UserData.getInstance();
        String info = mUserData.getResultByKey(this.userData, "IM_Mode");
        if (!TextUtils.isEmpty(info) && info.equals("APRV")) {
            return true;
        }
        return false;
    }

    /**
     * 是否是群公告
     */
    public boolean isGroupNoticeMessage() {
        // Compares the parsed message_type with GROUP_NOTICE; an unknown or missing name never
        // matches.
        if (TextUtils.isEmpty(userData)) {
            return false;
        }

        String msgType = UserData.getInstance().getResultByKey(this.userData, "com.yuntongxun.rongxin.message_type");

        UserData.messagType res = UserData.messagType.None;
        if (!TextUtils.isEmpty(msgType)) {
            res = parseMessageType(msgType);
        }
        return res == UserData.messagType.GROUP_NOTICE;

    }

    /**
     * 添加好友消息解析
     */
    public boolean isAddFriendMessage() {
        // Matches sMsgType "25", or userData that mentions addFriend or friendPBSIM.
        String sMsgType = UserData.getInstance().getValuetByKey(this.userData, "sMsgType");
        if (sMsgType.equals("25")) {
            return true;
        }

        if (!TextUtils.isEmpty(userData) && (userData.contains("addFriend") || userData.contains("friendPBSIM"))) {
            return true;
        }
        return false;
    }

    /**
     * 离线文件消息解析
     */
    public boolean isOfflineFileMessage() {
        // Matches sMsgType "23", or a message_type equal to the Forward_filese constant's name;
        // packageBody then looks up a fileName key for such messages.
        if (TextUtils.isEmpty(userData)) {
            return false;
        }
        String sMsgType = UserData.getInstance().getValuetByKey(this.userData, "sMsgType");
        if (sMsgType.equals("23")) {
            return true;
        }

        String msgType = UserData.getInstance().getResultByKey(this.userData, "com.yuntongxun.rongxin.message_type");
        if (TextUtils.isEmpty(msgType)) {
            return false;
        }

        if (msgType.equals(UserData.messagType.Forward_filese.toString())) {
            return true;
        }
        return false;
    }

    /**
     * Builds a one-line preview. Burn messages hide their content behind a sent or received label
     * chosen by mDirection, and merged messages get a chat-history label. Otherwise mType picks
     * the label. For TXT the body text is used unless the message is a voice or video call record
     * or a contact or official-account card, which get a label followed by the card name. CMD
     * returns the command body's text directly, and any other type gives an empty string.
     */
    public String getMsgSnippet() {
        if (isBurnMessage()) {
            return mDirection == ECMessage.Direction.RECEIVE ? RongXinApplicationContext.getContext().getString(R.string.app_receive_private_msg) : RongXinApplicationContext.getContext().getString(R.string.app_send_private_msg);
        }

        if (getMessageType() == UserData.messagType.MultiMsg) {
            return RongXinApplicationContext.getContext().getString(R.string.app_chat_history);
        }

        String msg = "";
        if (mType == ECMessage.Type.TXT) {
            // The cast relies on TXT messages carrying an ECTextMessageBody, as packageBody builds
            // them.
            msg = ((ECTextMessageBody) getBody()).getMessage();
            if (isVoiceCallNotifyMessage()) {
                msg = RongXinApplicationContext.getContext().getResources().getString(R.string.app_conversation_panel_call);
            } else if (isVideoCallNotifyMessage()) {
                msg = RongXinApplicationContext.getContext().getResources().getString(R.string.app_conversation_panel_video);
            } else if (getOnlyPersonalCardMessage(userData) != null) {
                String str = getOnlyPersonalCardMessage(userData);
                msg = RongXinApplicationContext.getContext().getResources().getString(R.string.app_contact_card) + str;
            } else if (getOnlyOfficalCardMessage(userData) != null) {
                String str = getOnlyOfficalCardMessage(userData);
                msg = RongXinApplicationContext.getContext().getResources().getString(R.string.app_official_account_card) + str;
            }
        } else if (mType == ECMessage.Type.VOICE) {
            msg = RongXinApplicationContext.getContext().getString(R.string.app_voice);
        } else if (mType == ECMessage.Type.VIDEO) {
            msg = RongXinApplicationContext.getContext().getString(R.string.app_video);
        } else if (mType == ECMessage.Type.IMAGE) {
            msg = RongXinApplicationContext.getContext().getString(R.string.app_pic);
        } else if (mType == ECMessage.Type.LOCATION) {
            msg = RongXinApplicationContext.getContext().getString(R.string.app_location);
        } else if (mType == ECMessage.Type.FILE) {
            msg = RongXinApplicationContext.getContext().getString(R.string.app_file);
        } else if (mType == ECMessage.Type.RICH_TEXT) {
            // RICH_TEXT previews append the preview body's title after a space.
            msg = RongXinApplicationContext.getContext().getString(R.string.app_rich) + " " + ((ECPreviewMessageBody) getBody()).getTitle();
        } else if (mType == ECMessage.Type.CMD) {
            return ((ECCmdMessageBody) getBody()).getMessage();
        }

        return msg;
    }

    /**
     * Returns the official-account name only when sMsgType, read from the userData field, is "13".
     * The JSON comes from the argument, with its card fields either inside a ShareCard object or
     * at the top level, and they must have type "2" and pn_name. Otherwise it returns null.
     */
    public String getOnlyOfficalCardMessage(String userData) {
        if (TextUtils.isEmpty(userData)) {
            return null;
        }
        String sMsgType = UserData.getInstance().getValuetByKey(this.userData, "sMsgType");

        if (sMsgType.equals("13")) {
            try {
                String content = userData;
                // Only a plain "customtype=300," prefix is stripped here; the rest is parsed as
                // JSON without any Base64 decoding.
                if (content.startsWith("customtype=300" + ",")) {
                    int startIndex = userData.indexOf(",");
                    content = userData.substring(startIndex + 1, userData.length());
                }
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("ShareCard")) {
                    JSONObject shareCard = jsonObject.getJSONObject("ShareCard");
                    String type = shareCard.optString("type");
                    if (type.equals("2") && shareCard.has("pn_name")) {
                        return shareCard.optString("pn_name");
                    }
                } else {
                    String type = jsonObject.optString("type");
                    if (type.equals("2") && jsonObject.has("pn_name")) {
                        return jsonObject.optString("pn_name");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns a personal card's display name, taken from the body text and not from the JSON: it
     * is the piece after the first ']'. Example: text "[Card]Alice" splits into "[Card" and
     * "Alice", giving "Alice", and text without ']' gives an empty string. sMsgType must be "13"
     * and the JSON must show type "1" with account; otherwise the result is null.
     */
    public String getOnlyPersonalCardMessage(String userData) {
        if (TextUtils.isEmpty(userData)) {
            return null;
        }
        // Casts the body to ECTextMessageBody, so this must only be called for text messages, as
        // getMsgSnippet does.
        String text = ((ECTextMessageBody) getBody()).getMessage();
        if (TextUtil.isEmpty(text)) {
            return null;
        }

        String name = "";

        if (text.contains("]")) {
            String[] array = text.split("]");
            if (array != null && array.length > 1) {
                name = array[1];
            }
        }
        String sMsgType = UserData.getInstance().getValuetByKey(this.userData, "sMsgType");
        if (sMsgType.equals("13")) {
            try {
                String content = userData;
                if (content.startsWith("customtype=300" + ",")) {
                    int startIndex = userData.indexOf(",");
                    content = userData.substring(startIndex + 1, userData.length());
                }

                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("ShareCard")) {
                    JSONObject shareCard = jsonObject.getJSONObject("ShareCard");
                    String type = shareCard.optString("type");
                    if (type.equals("1") && shareCard.has("account")) {
                        return name;
                    }
                } else {
                    String type = jsonObject.optString("type");
                    if (type.equals("1") && jsonObject.has("account")) {
                        return name;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a new SDK message from this bean: an isRead of 0 becomes true, a null id becomes -1
     * and a null offset becomes 0. The session, body, direction and status come from the inherited
     * fields.
     */
    public ECMessage toMessage() {
        ECMessage msg = ECMessage.createECMessage(mType);
        msg.setNickName(this.nickName);
        msg.setUserData(this.userData);
        msg.setTo(this.receiver);
        msg.setBody(mBody);
        msg.setDirection(mDirection);
        msg.setFrom(this.sender);
        msg.setId(this.id != null ? this.id : -1);
        msg.setMsgId(this.msgid);
        msg.setMsgTime(this.serverTime);
        msg.setSessionId(session);
        msg.setVersion(this.version);
        msg.setMsgStatus(mStatus);
        msg.setAnonymity(this.isAnonymity);
        msg.setIsRead(this.isRead == 0);
        msg.setApsAlert(this.mApsAlert);
        msg.setOpenId(this.openId);
        msg.setOffset(this.offset != null ? this.offset.intValue() : 0);
        return msg;
    }

    /**
     * Builds a bean from an SDK message and throws IllegalArgumentException for null. createdTime
     * is set to the current clock and is not copied from the source.
     */
    public static RXMessage copyForm(ECMessage src) {
        if (src == null) {
            throw new IllegalArgumentException("message null");
        }
        RXMessage rxs = new RXMessage();
        rxs.setId(src.getId());
        rxs.setMsgTime(src.getMsgTime());
        rxs.setVersion(src.getVersion());
        rxs.setBody(src.getBody());
        rxs.setDirection(src.getDirection());
        rxs.setFrom(src.getForm());
        rxs.setMsgId(src.getMsgId());
        rxs.setMsgStatus(src.getMsgStatus());
        rxs.setNickName(src.getNickName());
        rxs.setSessionId(src.getSessionId());
        rxs.setTo(src.getTo());
        rxs.setType(src.getType());
        rxs.setUserData(src.getUserData());
        rxs.setCreatedTime(System.currentTimeMillis());
        rxs.setAnonymity(src.isAnonymity());
        rxs.setApsAlert(src.getApsAlert());
        rxs.setOpenId(src.getOpenId());
        rxs.setOffset(src.getOffset());
        return rxs;
    }

    /**
     * Reads a row whose columns start at index 0.
     */
    public void setCursor(Cursor cursor) {
        this.setCursor(cursor, 0);
    }

    /**
     * Fills the bean from a row whose columns start at offset, in a fixed layout. It runs from 0
     * to 16: id, msgid, type ordinal, sid, sender, receiver, read flag, text, direction ordinal,
     * status ordinal, server and created time as strings, userData, remote URL, local path,
     * duration or length, version. After that come msgTypeEx at 18, image info at 19, HD flag and
     * HD URL at 20 and 21, openId at 22, offset at 23 and an optional nickname at 24. The query
     * that produces the cursor must use this same layout.
     */
    public void setCursor(Cursor cursor, int offset) {
        this.id = cursor.isNull(offset) ? -1L : cursor.getLong(offset);
        this.msgid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        Integer tmpInteger = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        ECMessage.Type[] types = ECMessage.Type.values();
        this.msgType = null != tmpInteger ? tmpInteger : 0;
        // The stored int is an ECMessage.Type ordinal. A null column maps to ordinal 0, and a
        // value beyond the enum's size throws ArrayIndexOutOfBoundsException.
        this.mType = types[this.msgType];
        this.sid = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        this.sender = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        this.receiver = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        this.isRead = cursor.isNull(offset + 6) ? -1 : cursor.getInt(offset + 6);
        // 下标7的文本内容由packageBody处理
        tmpInteger = cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8);
        if (tmpInteger != null) {
            // Direction is stored as an ordinal too; when the column is null, the inherited value
            // is kept.
            ECMessage.Direction direction = ECMessage.Direction.values()[tmpInteger];
            this.mDirection = direction;
        }


        // A receiver starting with g or G is taken as the session itself. Otherwise the session is
        // the receiver for messages not received and the sender for received ones. Example:
        // receiver "g42" gives session "g42"; receiver "ann", sender "bob" and direction RECEIVE
        // give "bob". This needs mDirection, which is why direction is read first.
        if (this.receiver != null && this.receiver.toLowerCase().startsWith("g")) {
            this.session = this.receiver;
        } else {
            this.session = this.mDirection != ECMessage.Direction.RECEIVE ? this.receiver : this.sender;
        }

        // userData must be set before packageBody, because its merged-message, file-transfer and
        // offline-file checks read it and may rewrite it.
        this.userData = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        /** 处理Body */
        packageBody(this, cursor, offset);
        // 封装status
        tmpInteger = cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9);
        if (tmpInteger != null) {
            ECMessage.MessageStatus status = ECMessage.MessageStatus.values()[tmpInteger];
            this.mStatus = status;
        }
        String string;
        string = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        // Times are stored as strings; a missing or unparsable value becomes -1.
        this.serverTime = BackwardSupportUtil.getLong(string, -1L);
        string = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        this.createdTime = BackwardSupportUtil.getLong(string, -1L);
        this.version = cursor.isNull(offset + 16) ? 0 : cursor.getInt(offset + 16);
        tmpInteger = cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18);
        this.msgTypeEx = (tmpInteger == null) ? 0 : tmpInteger;
        this.openId = cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22);
        // A null offset column becomes 0 here rather than null.
        this.offset = cursor.isNull(offset + 23) ? 0 : cursor.getInt(offset + 23);

        // The nickname column is optional and is read only when the cursor has more than 24
        // columns (a query that joins the member names).
        // greenDAO's own loads hand a FastCursor, which has the table's 24 columns and cannot
        // count them.
        if (!(cursor instanceof org.greenrobot.greendao.internal.FastCursor) && cursor.getColumnCount() > 24) {// 只有存在该列时才读取昵称
            nickName = cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24);
        }
    }


    /**
     * 根据消息类型构建消息主体
     */
    private void packageBody(RXMessage src, Cursor c, int i) {
        // Text and rich text take their content from column 7. Every other type first reads the
        // remote URL from column 13 and the local path from column 14.
        if (this.msgType == ECMessage.Type.TXT.ordinal()) {// 文本消息
            String text = c.isNull(i + 7) ? null : c.getString(i + 7);
            src.setType(ECMessage.Type.TXT);
            ECTextMessageBody body = new ECTextMessageBody(text);
            body.setMessage(text);
            src.setBody(body);
        } else if (this.msgType == ECMessage.Type.RICH_TEXT.ordinal()) {
            String text = c.isNull(i + 7) ? null : c.getString(i + 7);
            src.setType(ECMessage.Type.RICH_TEXT);
            // buildRichBody turns the stored text into the preview body before the URLs are
            // attached.
            ECPreviewMessageBody body = src.buildRichBody(text);
            String remote = c.isNull(i + 13) ? null : c.getString(i + 13);
            String local = c.isNull(i + 14) ? null : c.getString(i + 14);
            body.setLocalUrl(local);
            body.setRemoteUrl(remote);
            src.setBody(body);
        } else {
            String remote = c.isNull(i + 13) ? null : c.getString(i + 13);
            String local = c.isNull(i + 14) ? null : c.getString(i + 14);

            if (this.msgType == ECMessage.Type.VOICE.ordinal()) {// 语音消息
                src.setType(ECMessage.Type.VOICE);
                int duration = c.isNull(i + 15) ? 0 : c.getInt(i + 15);
                // A null local path becomes an empty File path. Column 15 holds the voice duration
                // here, while for files, images and videos it holds the length.
                ECVoiceMessageBody body = new ECVoiceMessageBody(new File(local == null ? "" : local), 0);
                body.setRemoteUrl(remote);
                src.setBody(body);
                body.setDuration(duration);
            } else if (this.msgType == ECMessage.Type.IMAGE.ordinal()
                    || this.msgType == ECMessage.Type.FILE.ordinal()
                    || this.msgType == ECMessage.Type.VIDEO.ordinal()) {
                ECFileMessageBody body = null;
                String fileName = null;
                // 普通文件表情消息
                if (this.msgType == ECMessage.Type.FILE.ordinal()) {
                    // fileName starts out empty so that the fallbacks below run when nothing
                    // better is found; the two merged-message branches never set a file name.
                    fileName = "";
                    body = new ECFileMessageBody();
                    src.setType(ECMessage.Type.FILE);
                    int length = c.isNull(i + 15) ? 0 : c.getInt(i + 15);
                    ((ECFileMessageBody) body).setLength(length);
                    // For merged messages, userData "customtype=501,<base64>" is rewritten to
                    // "customtype=501,<decoded text>", so later readers see the payload decoded.
                    // If decoding fails, the error is logged and userData stays unchanged. One sent
                    // as plain JSON (sMsgType "14") has no such wrapper and keeps its userData.
                    if (isMultiMessage() && src.getUserData().startsWith("customtype=501,")) {
                        try {
                            src.setUserData("customtype=501" + ","
                                    + new String(Base64.decode(src.getUserData().substring(
                                    src.getUserData().indexOf(",") + 1,
                                    src.getUserData().length()))));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (isFileTransferMultiMessage()) {
                        try {
                            String content = src.getUserData().substring(
                                    src.getUserData().indexOf(",") + 1,
                                    src.getUserData().length());

                            content = new String(Base64.decode(content));

                            if (content.contains("customtype=501" + ",")) {
                                int startIndex = content.indexOf(",");
                                content = content.substring(startIndex + 1, content.length());
                                content = new String(Base64.decode(content));
                            }
                            src.setUserData("customtype=501" + "," + content);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // File names are looked up in this order: FileTransferHelper for
                        // file-transfer sessions; otherwise a fileName key in userData read as
                        // Base64-encoded JSON, then as plain JSON; then, for offline files, the
                        // UserData fileName key. The last fallback is the last path segment of the
                        // remote URL for received messages, or of the local path for sent ones.
                        if (isFileTransfer()) {
                            fileName = FileTransferHelper.getInstance().getFileName(src.getUserData());
                        } else {
                            JSONObject json = null;
                            if (!TextUtil.isEmpty(src.getUserData())) {
                                try {
                                    // If the Base64 decode or the parse of the decoded text fails,
                                    // userData is parsed as plain JSON; if that fails too, a fixed
                                    // placeholder name is used.
                                    json = new JSONObject(new String(Base64.decode(src.getUserData())));
                                } catch (Exception e) {
                                    try {
                                        json = new JSONObject(src.getUserData());
                                    } catch (JSONException e1) {
                                        e.printStackTrace();
                                        json = null;
                                        fileName = "未知文件";
                                    }
                                }
                                if (null != json && json.has("fileName")) {
                                    try {
                                        fileName = json.getString("fileName");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }

                        if (isOfflineFileMessage() && TextUtils.isEmpty(fileName)) {
                            fileName = UserData.getInstance().getResultByKey(this.userData, "fileName");
                        }

                        if (TextUtils.isEmpty(fileName)) {
                            if (src.getDirection() == ECMessage.Direction.RECEIVE) {
                                if (TextUtils.isEmpty(fileName)) {
                                    // Example: remote "files/2/report.pdf" gives "report.pdf";
                                    // with no slash, lastIndexOf returns -1 and the whole string
                                    // is kept.
                                    fileName = remote != null ? remote.substring(remote.lastIndexOf("/") + 1) : null;
                                }
                            } else if (TextUtils.isEmpty(fileName)) {
                                fileName = local != null ? local.substring(local.lastIndexOf("/") + 1) : null;
                            }
                        }

                        ((ECFileMessageBody) body).setFileName(fileName);
                    }
                } else {
                    String thumb = null;
                    if (this.msgType == ECMessage.Type.IMAGE.ordinal()) {// IMAGE
                        body = new ECImageMessageBody();
                        if (!TextUtil.isEmpty(remote)) {
                            // The thumbnail URL is the remote URL with "_sd" removed and "_thum"
                            // appended; for example "img/a_sd.jpg" becomes "img/a.jpg_thum".
                            thumb = remote.replace("_sd", "") + "_thum";
                            ((ECImageMessageBody) body).setThumbnailFileUrl(thumb);
                        }
                        src.setType(ECMessage.Type.IMAGE);
                        // Column 19 is stored in the imgInfo field because getWidthInUserData and
                        // getHeightInUserData read it from there; a null value becomes empty.
                        imgInfo = c.isNull(i + 19) ? null : c.getString(i + 19);
                        imgInfo = (imgInfo != null ? imgInfo : "");
                        int pto = (imgInfo == null ? -1 : imgInfo
                                .indexOf("THUMBNAIL://"));
                        int otto = (imgInfo == null ? -1 : imgInfo
                                .indexOf("outWidth://"));
                        int ihto = (imgInfo == null ? -1 : imgInfo
                                .indexOf(",outHeight://"));
                        if (otto != -1 && ihto != -1 && pto != -1) {
                            int outWidth = DemoUtils
                                    .getInt(imgInfo.substring(otto
                                            + "outWidth://".length(), ihto), 0);
                            int outHeight = DemoUtils
                                    .getInt(imgInfo.substring(ihto + ",outHeight://".length(), pto - 1), 0);
                            ((ECImageMessageBody) body).setWidth(outWidth);
                            ((ECImageMessageBody) body).setHeight(outHeight);
                        } else {
                            ((ECImageMessageBody) body).setWidth(getWidthInUserData());
                            ((ECImageMessageBody) body).setHeight(getHeightInUserData());
                        }

                        // A value of 1 in column 20 marks an HD picture, and column 21 holds its
                        // URL.
                        int hp = c.isNull(i + 20) ? 0 : c.getInt(i + 20);
                        ((ECImageMessageBody) body).setIsHPicture(hp == 1 ? true : false);
                        ((ECImageMessageBody) body).sethDImageURL(c
                                .isNull(i + 21) ? null : c.getString(i + 21));
                        int length = c.isNull(i + 15) ? 0 : c.getInt(i + 15);
                        ((ECImageMessageBody) body).setLength(length);
                    } else if (this.msgType == ECMessage.Type.VIDEO.ordinal()) {// VIDEO
                        // A video thumbnail is the remote URL plus "_thum", without the "_sd"
                        // removal used for images; its size comes only from the imgInfo keys.
                        imgInfo = c.isNull(i + 19) ? null : c.getString(i + 19);
                        imgInfo = (imgInfo != null ? imgInfo : "");
                        body = new ECVideoMessageBody();
                        ((ECVideoMessageBody) body).setThumbnailUrl(remote
                                + "_thum");
                        ((ECVideoMessageBody) body).setWidth(getWidthInUserData());
                        ((ECVideoMessageBody) body).setHeight(getHeightInUserData());

                        int length = c.isNull(i + 15) ? 0 : c.getInt(i + 15);
                        ((ECVideoMessageBody) body).setLength(length);
                        src.setType(ECMessage.Type.VIDEO);
                    }
                }
                // Shared tail for file, image and video bodies: the local path and remote URL are
                // attached after the type-specific setup.
                body.setLocalUrl(local);
                body.setRemoteUrl(remote);
                src.setBody(body);
            } else if (this.msgType == ECMessage.Type.LOCATION.ordinal()) {// Location
                // Location details are JSON in the text column with lat, lon and title strings. A
                // JSON error is logged and leaves the body unset, although the type has already
                // been set to LOCATION.
                String details = c.isNull(i + 7) ? null : c.getString(i + 7);
                src.setType(ECMessage.Type.LOCATION);
                try {
                    JSONObject json = new JSONObject(details);
                    String lon = json.getString("lon");
                    String lat = json.getString("lat");
                    ECLocationMessageBody body = new ECLocationMessageBody(
                            Double.parseDouble(lat), Double.parseDouble(lon));
                    body.setLocalUrl(local);
                    body.setTitle(json.getString("title"));
                    src.setBody(body);
                } catch (JSONException e) {
                    LogUtil.e("ECMessageDao",
                            e.getLocalizedMessage());
                }
            } else {
                // 不支持的消息类型
                src.setType(ECMessage.Type.TXT);
                // Any other stored type is shown as a text message that carries a fixed upgrade
                // notice in place of its content.
                src.setBody(new ECTextMessageBody("当前版本暂不支持此消息，请升级版本查看"));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel source) {
        // The superclass data comes first, in the same position writeToParcel puts it.
        super.readFromParcel(source);

        // The field order here must match writeToParcel exactly. imgInfo, openId and offset are
        // not in the stream, so a copy rebuilt from a parcel has them null.
        this.id = source.readLong();
        this.msgid = source.readString();
        this.msgType = source.readInt();
        this.sid = source.readInt();
        this.sender = source.readString();
        this.receiver = source.readString();
        this.isRead = source.readInt();
        this.text = source.readString();
        this.boxType = source.readInt();
        this.state = source.readInt();
        this.serverTime = source.readLong();
        this.createdTime = source.readLong();
        this.userData = source.readString();
        this.url = source.readString();
        this.localPath = source.readString();
        this.duration = source.readInt();
        this.version = source.readInt();
        this.remark = source.readString();
        this.msgTypeEx = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // A null id is written as -1 and so reads back as -1, not null.
        dest.writeLong(id != null ? id : -1L);
        dest.writeString(msgid);
        dest.writeInt(msgType);
        dest.writeInt(sid);
        dest.writeString(sender);
        dest.writeString(receiver);
        dest.writeInt(isRead);
        dest.writeString(text);
        dest.writeInt(boxType);
        dest.writeInt(state);
        dest.writeLong(serverTime);
        dest.writeLong(createdTime);
        dest.writeString(userData);
        dest.writeString(url);
        dest.writeString(localPath);
        dest.writeInt(duration);
        dest.writeInt(version);
        dest.writeString(remark);
        dest.writeInt(msgTypeEx);
    }

    @Override
    public RXMessage clone() {
        // Returns null, after logging, if super.clone throws CloneNotSupportedException.
        RXMessage newRXMessage = null;
        try {
            newRXMessage = (RXMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newRXMessage;
    }

    @Override
    public String toString() {
        // Prints the message text and userData in full, so any log of this string includes message
        // content.
        return "RXMessage{" +
                "id=" + id +
                ", msgid='" + msgid + '\'' +
                ", msgType=" + msgType +
                ", sid=" + sid +
                ", sender='" + sender + '\'' +
                ", receiver='" + receiver + '\'' +
                ", isRead=" + isRead +
                ", text='" + text + '\'' +
                ", boxType=" + boxType +
                ", state=" + state +
                ", serverTime=" + serverTime +
                ", createdTime=" + createdTime +
                ", userData='" + userData + '\'' +
                ", url='" + url + '\'' +
                ", localPath='" + localPath + '\'' +
                ", duration=" + duration +
                ", version=" + version +
                ", remark='" + remark + '\'' +
                ", msgTypeEx=" + msgTypeEx +
                ", imgInfo='" + imgInfo + '\'' +
                '}';
    }

    /**
     * Reads sMsgType with getTxtUrlResultByKey and matches "26"; the final-URL variant below
     * matches "27". Exceptions are logged and give false.
     */
    public boolean isTxtUrlMessage() {
        if ((!TextUtils.isEmpty(userData) && userData.contains("sMsgType"))) {
            try {
                String sMsgType = UserData.getInstance().getTxtUrlResultByKey(this.userData, "sMsgType");
                if (sMsgType.equals("26")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    public boolean isTxtFinalUrlMessage() {
        if ((!TextUtils.isEmpty(userData) && userData.contains("sMsgType"))) {
            try {
                String sMsgType = UserData.getInstance().getTxtUrlResultByKey(this.userData, "sMsgType");
                if (sMsgType.equals("27")) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


}

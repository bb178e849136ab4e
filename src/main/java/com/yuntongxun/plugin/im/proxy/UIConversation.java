/*
 * Holds one entry of the recent-conversation list, overriding RXConversation accessors with its
 * own fields and adding a contact name and an icon URL. The copy constructor reads the stored
 * values from an RXConversation, and the two text methods then derive display text from msgType,
 * burnAfterRead and content. getMsgSnippet gives a label for media types only. getLanguageContent
 * also covers burn-after-read messages and call-like text. Both read strings through
 * RongXinApplicationContext.getContext(), so that context must be set before either is called.
 */
package com.yuntongxun.plugin.im.proxy;

import android.content.Context;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;

/**
 * 最近联系人列表对象
 */
public class UIConversation extends RXConversation {

    /**
     * Not filled by the copy constructor; it stays null until setContactName is called.
     */
    private String contactName;
    private String iconUrl;     // 头像的地址 有的时候推送消息 不是通过联系人信息更新
    private boolean showDisplayName;//定义是否显示头衔

    @Override
    public boolean getShowDisplayName() {
        return showDisplayName;
    }

    @Override
    public void setShowDisplayName(boolean showDisplayName) {
        this.showDisplayName = showDisplayName;
    }

    private String departmentName;

    @Override
    public String getDepartmentName() {
        return departmentName;
    }

    @Override
    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    @Override
    public String getDraft() {
        return draft;
    }

    @Override
    public void setDraft(String draft) {
        this.draft = draft;
    }

    private String draft;//草稿

    @Override
    public boolean isAt() {
        return at;
    }

    @Override
    public void setAt(boolean at) {
        this.at = at;
    }

    private boolean at;//是否@我

    @Override
    public String getTopUpdateTime() {
        return topUpdateTime;
    }

    @Override
    public void setTopUpdateTime(String topUpdateTime) {
        this.topUpdateTime = topUpdateTime;
    }

    private String topUpdateTime;//置顶更新时间

    @Override
    public boolean isStickyTop() {
        return stickyTop;
    }

    @Override
    public void setStickyTop(boolean stickyTop) {
        this.stickyTop = stickyTop;
    }

    private boolean stickyTop;//置顶

    @Override
    public String getLastMsgId() {
        return lastMsgId;
    }

    @Override
    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    private String lastMsgId;



    @Override
    public int getBurnAfterRead() {
        return burnAfterRead;
    }

    @Override
    public void setBurnAfterRead(int burnAfterRead) {
        this.burnAfterRead = burnAfterRead;
    }

    /**
     * When this is 1, getLanguageContent returns a private-message label before it looks at
     * msgType.
     */
    private int burnAfterRead;//是否是阅后即焚 1 是的 0 不是

    @Override
    public int getSum() {
        return sum;
    }

    @Override
    public void setSum(int sum) {
        this.sum = sum;
    }

    private int sum;//行业目标

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    private int type;//会话类型
    @Override
    public int getSendStatus() {
        return sendStatus;
    }

    @Override
    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    private int sendStatus;//发送状态

    @Override
    public int getBoxType() {
        return boxType;
    }

    @Override
    public void setBoxType(int boxType) {
        this.boxType = boxType;
    }

    private int boxType;//盒子类型   0是 同事  1是 好友  2是普通群组  3是跨司群组  4是会议  5是系统通知

    @Override
    public long getDateTime() {
        return dateTime;
    }

    @Override
    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    private long dateTime;//时间

    @Override
    public int getMsgType() {
        return msgType;
    }

    @Override
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    /**
     * Compared with ECMessage.Type ordinals, so it depends on the declaration order of that enum.
     */
    private int msgType;//消息类型（信息类型 通知类型）

    @Override
    public boolean getIsNotice() {
        return isNotice;
    }

    @Override
    public void setIsNotice(boolean isNotice) {
        this.isNotice = isNotice;
    }

    private boolean isNotice;//是否开启了 消息免打扰

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    private String username;//显示名称-接收方账号名称

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getMsgSnippet() {
        Context context = RongXinApplicationContext.getContext();
        // Text and any type not listed below leave the snippet empty rather than null. For
        // example, an IMAGE ordinal gives the app_pic string, and a TEXT ordinal gives "".
        String msgSnippet = "";
        if (msgType == ECMessage.Type.VOICE.ordinal()) {
            msgSnippet = context.getString(R.string.app_voice);
        } else if (msgType == ECMessage.Type.VIDEO.ordinal()) {
            msgSnippet = context.getString(R.string.app_video);
        } else if (msgType == ECMessage.Type.IMAGE.ordinal()) {
            msgSnippet = context.getString(R.string.app_pic);
        } else if (msgType == ECMessage.Type.LOCATION.ordinal()) {
            msgSnippet = context.getString(R.string.app_location);
        } else if (msgType == ECMessage.Type.FILE.ordinal()) {
            msgSnippet = context.getString(R.string.app_file);
        } else if (msgType == ECMessage.Type.RICH_TEXT.ordinal()) {
            msgSnippet = context.getString(R.string.app_rich);
        }
        return msgSnippet;
    }

    /**
     * 优化以下显示
     * 【语音通话】，音视频通话
     * 【私信消息】，阅后即焚消息
     * 【视频】 【语音】 针对控制器里显示
     * @return
     */
    @Override
    public String getLanguageContent() {
        Context context = RongXinApplicationContext.getContext();
        // The burn check comes first, so a burn-after-read image gets the private-message label,
        // not the picture label.
        if(burnAfterRead == 1) {
            // Whether the message was sent or received is read from its text: content containing
            // "发送" or "send" gives app_send_private_msg, and anything else gives
            // app_receive_private_msg.
            if(content.contains("发送") || content.contains("send")) {
                return context.getString(R.string.app_send_private_msg);
            } else {
                return context.getString(R.string.app_receive_private_msg);
            }
        }
        // These six media branches repeat getMsgSnippet's mapping, so a change to one should be
        // matched in the other.
        if(msgType == ECMessage.Type.VOICE.ordinal()) {
            return context.getString(R.string.app_voice);
        } else if(msgType == ECMessage.Type.VIDEO.ordinal()) {
            return context.getString(R.string.app_video);
        } else if(msgType == ECMessage.Type.IMAGE.ordinal()) {
            return context.getString(R.string.app_pic);
        } else if(msgType == ECMessage.Type.LOCATION.ordinal()) {
            return context.getString(R.string.app_location);
        } else if(msgType == ECMessage.Type.FILE.ordinal()) {
            return context.getString(R.string.app_file);
        } else if(msgType == ECMessage.Type.RICH_TEXT.ordinal()) {
            return context.getString(R.string.app_rich);
        } else if(content.contains("视频")|| content.contains("Video")) {
            return context.getString(R.string.app_panel_video);
        } else if(content.contains("语音") || content.contains("Voice")) {
            return context.getString(R.string.app_panel_call);
        }
        // With no match, the stored content comes back unchanged.
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * getLanguageContent calls contains on this value, so it must be non-null whenever
     * burnAfterRead is 1 or msgType is not one of the six media types.
     */
    private String content;//消息内容


    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    private int unreadCount;//未读消息数量


    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    private String contactId;//对方联系人账号

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Copied from the source conversation. The single-chat/group rule described in the comment is
     * not checked here.
     */
    private String sessionId;//要求唯一，在最近会话记录中，会话ID不能重复,群聊的话，就是群组ID，单聊的话，就是对方的用户ID

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    private Long id;

    @Override
    public String getUserData() {
        return userData;
    }

    @Override
    public void setUserData(String userData) {
        this.userData = userData;
    }

    private String userData;//自定义字段，扩展自定义字段回话使用

    /**
     * Copies the stored columns one by one. at, topUpdateTime, departmentName, showDisplayName,
     * contactName and iconUrl are not read from the source and keep their defaults (false or
     * null). Any new column must be added here to survive the copy.
     */
    public UIConversation(RXConversation conversation) {
        this.id = conversation.getId();
        this.sessionId = conversation.getSessionId();
        this.contactId = conversation.getContactId();
        this.unreadCount = conversation.getUnreadCount();
        this.content = conversation.getContent();
        this.username = conversation.getUsername();
        this.isNotice = conversation.getIsNotice();
        this.msgType = conversation.getMsgType();
        this.dateTime = conversation.getDateTime();
        this.boxType = conversation.getBoxType();
        this.sendStatus = conversation.getSendStatus();
        this.type = conversation.getType();
        this.sum = conversation.getSum();
        this.burnAfterRead =  conversation.getBurnAfterRead();
        this.lastMsgId = conversation.getLastMsgId();
        this.stickyTop = conversation.isStickyTop();
        this.draft = conversation.getDraft();
        this.userData = conversation.getUserData();
    }

    /**
     * Leaves every field at its default, so content is null until it is set.
     */
    public UIConversation() {
    }
}

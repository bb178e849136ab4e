/*
 * Holds one conversation-list row: session and contact ids, unread count, last message content and
 * type, timestamps, flags and a draft, each with a plain getter and setter. getContent does not
 * simply return the stored text. It sends empty text, as judged by
 * BackwardSupportUtil.isNullOrNil, to getMsgSnippet, and sends non-empty text to
 * getLanguageContent. Both map msgType, compared against ECMessage.Type ordinals, to string
 * resources read through RongXinApplicationContext. The eighteen persisted fields are set together
 * by the full constructor, while topUpdateTime, at, departmentName and showDisplayName can only be
 * set through setters.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

import android.content.Context;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.BackwardSupportUtil;

public class RXConversation {

    private String sessionId;

    private String contactId;
    private int unreadCount;

    private String content;

    private String username;

    private boolean isNotice;

    /**
     * Boxed so it can be null before a first insert; RXConversationDao.hasKey treats null as
     * having no key, and updateKeyAfterInsert writes the new row id back here.
     */
    private Long id;

    /**
     * Compared against ECMessage.Type ordinal values, so it must hold an ordinal of that enum for
     * the media labels to apply; any other value falls through to text handling.
     */
    private int msgType;

    private long dateTime;

    private int boxType;

    private int sendStatus;

    private int type;

    private int sum;

    /**
     * Only the value 1 is treated specially: getLanguageContent then picks a send or receive label
     * and ignores msgType.
     */
    private int burnAfterRead;

    private String lastMsgId;

    private boolean stickyTop;
    private String draft;

    private String userData;

    /**
     * This field, at, departmentName and showDisplayName are not constructor parameters, so an
     * instance built with the full constructor leaves them null or false until a setter is called.
     */
    private String topUpdateTime;

    private boolean at;

    private String departmentName;

    private boolean showDisplayName;

    public boolean getShowDisplayName() {
        return showDisplayName;
    }

    public void setShowDisplayName(boolean showDisplayName) {
        this.showDisplayName = showDisplayName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public boolean isAt() {
        return at;
    }

    public void setAt(boolean at) {
        this.at = at;
    }

    public String getTopUpdateTime() {
        return topUpdateTime;
    }

    public void setTopUpdateTime(String topUpdateTime) {
        this.topUpdateTime = topUpdateTime;
    }

    public boolean isStickyTop() {
        return stickyTop;
    }

    public void setStickyTop(boolean stickyTop) {
        this.stickyTop = stickyTop;
    }

    public String getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public int getBurnAfterRead() {
        return burnAfterRead;
    }

    public void setBurnAfterRead(int burnAfterRead) {
        this.burnAfterRead = burnAfterRead;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getBoxType() {
        return boxType;
    }
    public void setBoxType(int boxType) {
        this.boxType = boxType;

    }
    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public boolean getIsNotice() {
        return this.isNotice;
    }

    public void setIsNotice(boolean isNotice) {
        this.isNotice = isNotice;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Example: content null and msgType equal to the IMAGE ordinal gives the app_pic string;
     * content null with a type outside the six media types gives an empty string; non-empty
     * content goes through the ordered checks in getLanguageContent.
     */
    public String getContent() {
        if (BackwardSupportUtil.isNullOrNil(this.content)) {
            return getMsgSnippet();
        }
        return getLanguageContent();
    }

    /**
     * Resolves strings through the application-wide context from
     * RongXinApplicationContext.getContext() rather than a passed-in one. Six ECMessage.Type
     * values get a label; every other type, including plain text, yields an empty string.
     */
    public String getMsgSnippet() {

        Context context = RongXinApplicationContext.getContext();
        if (msgType == ECMessage.Type.VOICE.ordinal()) {
            return context.getString(R.string.app_voice);
        } else if (msgType == ECMessage.Type.VIDEO.ordinal()) {
            return context.getString(R.string.app_video);
        } else if (msgType == ECMessage.Type.IMAGE.ordinal()) {
            return context.getString(R.string.app_pic);
        } else if (msgType == ECMessage.Type.LOCATION.ordinal()) {
            return context.getString(R.string.app_location);
        } else if (msgType == ECMessage.Type.FILE.ordinal()) {
            return context.getString(R.string.app_file);
        } else if (msgType == ECMessage.Type.RICH_TEXT.ordinal()) {
            return context.getString(R.string.app_rich);
        }

        return "";
    }

    /**
     * The checks run in a fixed order: burn-after-read first, then media type, then call markers
     * in the text, and finally the raw content. Example: burnAfterRead 1, msgType VOICE and
     * content containing send give app_send_private_msg, not app_voice. contains is called on
     * content without a null check, so content must be non-null; getContent only calls this after
     * isNullOrNil has rejected empty content.
     */
    public String getLanguageContent() {

        Context context = RongXinApplicationContext.getContext();

        if (burnAfterRead == 1) {
            // Content holding either the Chinese or the English send marker gets the sent label;
            // all other burn-after-read content, with or without text, gets the receive label.
            if (content.contains("发送") || content.contains("send")) {
                return context.getString(R.string.app_send_private_msg);
            } else {
                return context.getString(R.string.app_receive_private_msg);
            }
        }

        if (msgType == ECMessage.Type.VOICE.ordinal()) {
            return context.getString(R.string.app_voice);
        } else if (msgType == ECMessage.Type.VIDEO.ordinal()) {
            return context.getString(R.string.app_video);
        } else if (msgType == ECMessage.Type.IMAGE.ordinal()) {
            return context.getString(R.string.app_pic);
        } else if (msgType == ECMessage.Type.LOCATION.ordinal()) {
            return context.getString(R.string.app_location);
        } else if (msgType == ECMessage.Type.FILE.ordinal()) {
            return context.getString(R.string.app_file);
        } else if (msgType == ECMessage.Type.RICH_TEXT.ordinal()) {
            return context.getString(R.string.app_rich);
        }

        // Only types outside the six media types reach this point. Video markers are tested before
        // voice markers, so content containing both gets app_panel_video.
        if (content.contains("视频") || content.contains("Video")) {
            return context.getString(R.string.app_panel_video);
        } else if (content.contains("语音") || content.contains("Voice")) {
            return context.getString(R.string.app_panel_call);
        }

        return content;
    }

    public void setContent(String content) {

        this.content = content;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getContactId() {
        return this.contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    /**
     * The parameter order mirrors the RXCONVERSATION column order that
     * RXConversationDao.readEntity passes in. Reordering the parameters would silently swap values
     * of the same type, such as the int counters.
     */
    public RXConversation(Long id, String sessionId, String contactId,
            int unreadCount, String content, String username, boolean isNotice,
            int msgType, long dateTime, int boxType, int sendStatus, int type,
            int sum, int burnAfterRead, String lastMsgId, boolean stickyTop,
            String draft, String userData) {
        this.id = id;
        this.sessionId = sessionId;
        this.contactId = contactId;
        this.unreadCount = unreadCount;
        this.content = content;
        this.username = username;
        this.isNotice = isNotice;
        this.msgType = msgType;
        this.dateTime = dateTime;
        this.boxType = boxType;
        this.sendStatus = sendStatus;
        this.type = type;
        this.sum = sum;
        this.burnAfterRead = burnAfterRead;
        this.lastMsgId = lastMsgId;
        this.stickyTop = stickyTop;
        this.draft = draft;
        this.userData = userData;
    }

    /**
     * Leaves every field at its default: id null, numbers 0, flags false, strings null.
     */
    public RXConversation() {
    }


}

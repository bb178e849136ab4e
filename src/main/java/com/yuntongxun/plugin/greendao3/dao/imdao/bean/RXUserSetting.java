/*
 * Holds one contact's chat settings: notification, pin-to-top, on-screen name, anonymous and
 * burn-after-reading modes, delete time, background, the at flag and a nickname display value.
 * Most setters call innerUpTime, which restamps updateTime with the current epoch milliseconds as
 * a decimal string, so changing a setting records when it changed. The constructors,
 * setUpdateTime, setAt and setShowNickName leave the stamp alone. An object built from stored
 * values therefore keeps its stored time.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.bean;

/**
 * 联系人设置
 * 1. 新消息提醒
 * 2. 是否置顶
 * 3. 大屏名字
 * 4. 更新时间
 * 5. 匿名模式
 * <p>
 */
public class RXUserSetting {


    /**
     * Leaves newMsgNotification true, the other flags false, the numbers 0 and the strings null.
     */
    public RXUserSetting() {
    }

    /**
     * Copies each argument as given without calling innerUpTime, so updateTime is exactly the
     * value passed in, for example one read back from a row.
     */
    public RXUserSetting(String username, boolean newMsgNotification
            , boolean stickyTop, boolean onScreenName, String updateTime
            , boolean anonymousMode, boolean burnAutoDeleteMode, long deleteTime, String background
            , boolean at, int showNickName) {
        this.username = username;
        this.newMsgNotification = newMsgNotification;
        this.stickyTop = stickyTop;
        this.onScreenName = onScreenName;
        this.updateTime = updateTime;
        this.anonymousMode = anonymousMode;
        this.burnAutoDeleteMode = burnAutoDeleteMode;
        this.deleteTime = deleteTime;
        this.background = background;
        this.at = at;
        this.showNickName = showNickName;
    }

    public int getShowNickName() {
        return showNickName;
    }

    public void setShowNickName(int showNickName) {
        this.showNickName = showNickName;
    }

    public boolean isAt() {
        return at;
    }

    /**
     * Unlike most setters, this one and setShowNickName do not restamp updateTime.
     */
    public void setAt(boolean at) {
        this.at = at;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
        innerUpTime();
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
        innerUpTime();
    }

    public boolean getBurnAutoDeleteMode() {
        return burnAutoDeleteMode;
    }

    public void setBurnAutoDeleteMode(boolean burnAutoDeleteMode) {
        this.burnAutoDeleteMode = burnAutoDeleteMode;
        innerUpTime();
    }

    public boolean getAnonymousMode() {
        return anonymousMode;
    }

    public void setAnonymousMode(boolean anonymousMode) {
        this.anonymousMode = anonymousMode;
        innerUpTime();
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Sets the stamp directly. Any later restamping setter overwrites it, so call this last when
     * restoring a saved value.
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean getOnScreenName() {
        return onScreenName;
    }

    public void setOnScreenName(boolean onScreenName) {
        this.onScreenName = onScreenName;
        innerUpTime();
    }

    public boolean getStickyTop() {
        return stickyTop;
    }

    public void setStickyTop(boolean stickyTop) {
        this.stickyTop = stickyTop;
        innerUpTime();
    }

    public boolean getNewMsgNotification() {
        return newMsgNotification;
    }

    public void setNewMsgNotification(boolean newMsgNotification) {
        this.newMsgNotification = newMsgNotification;
        innerUpTime();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        innerUpTime();
    }

    private String username;
    /**
     * Defaults to true, so new settings receive message notifications until they are switched off.
     */
    private boolean newMsgNotification = true;// 是否接收消息
    private boolean stickyTop;// 是否置顶
    private boolean onScreenName;// 是否显示大屏昵称
    private String updateTime;// 更新时间
    private boolean anonymousMode;// 匿名聊天
    private boolean burnAutoDeleteMode;// 阅后即焚
    private long deleteTime;// 删除时间
    private String background;// 聊天背景
    private boolean at;
    private int showNickName;

    /**
     * Converts the clock value to its decimal text; a reading of 1234 ms is stored as "1234".
     */
    private void innerUpTime() {
        this.updateTime = System.currentTimeMillis() + "";
    }

}

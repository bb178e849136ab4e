package cn.com.galnevan.EnterpriseHall.xmpp.model;

import java.io.Serializable;

/**
 * The friend and group notices row of the messages list: the newest notice and how many are unread.
 */
public class ImNotice implements Serializable {

    private String title;
    private String content;
    private long time;
    private int unreadCount;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
}

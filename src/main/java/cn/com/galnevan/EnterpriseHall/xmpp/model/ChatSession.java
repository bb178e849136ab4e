package cn.com.galnevan.EnterpriseHall.xmpp.model;

import java.io.Serializable;

/**
 * A conversation in the messages list: its jid, the last message and the unread count.
 */
public class ChatSession implements Serializable {

    private String sessionId;
    private long lastTime;
    private int unreadCount;
    private ChatMessage lastMessage;
    private boolean placedTop;

    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public long getLastTime() { return lastTime; }
    public void setLastTime(long lastTime) { this.lastTime = lastTime; }
    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public ChatMessage getLastMessage() { return lastMessage; }
    public void setLastMessage(ChatMessage lastMessage) { this.lastMessage = lastMessage; }
    public boolean isPlacedTop() { return placedTop; }
    public void setPlacedTop(boolean placedTop) { this.placedTop = placedTop; }

    public boolean isGroup() {
        return sessionId != null && sessionId.contains("@conference.");
    }
}

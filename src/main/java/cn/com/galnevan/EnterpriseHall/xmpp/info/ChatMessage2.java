package cn.com.galnevan.EnterpriseHall.xmpp.info;

import java.io.Serializable;

/**
 * A friend or group notice (request, answer, invitation, removal), kept by MessageDao2.
 */
public class ChatMessage2 implements Serializable {

    /** What the notice says; ordinals are stored. */
    public enum MessageType {
        NONE, RECEIVED_SUBSCRIBE_USER, RECEIVED_SUBSCRIBED_USER, RECEIVED_UNSUBSCRIBE_USER,
        RECEIVED_UNSUBSCRIBED_USER, RECEIVED_ADD_USER_SUCCESS, RECEIVED_ADD_USER_FAILURE,
        RECEIVED_INVITATION_GROUP, RECEIVED_REJECTION_GROUP, RECEIVED_KICKED_OUT_GROUP,
        RECEIVED_MEMBER_EXIT_GROUP, RECEIVED_DELETE_GROUP, SEND_SUBSCRIBE_USER
    }

    public enum ReadState { NO_READ, IS_READ }

    private long id;
    private String from;
    private String to;
    private String groupId;
    private String groupName;
    private String message;
    private int type;
    private int readState;
    private long time;

    public ChatMessage2() {
    }

    public ChatMessage2(String from, String to, String groupId, String message, int type, int readState, long time) {
        this.from = from;
        this.to = to;
        this.groupId = groupId;
        this.message = message;
        this.type = type;
        this.readState = readState;
        this.time = time;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getTo() { return to; }
    public void setTo(String to) { this.to = to; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getReadState() { return readState; }
    public void setReadState(int readState) { this.readState = readState; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }

    @Override
    public String toString() {
        return "ChatMessage2{from=" + from + ", to=" + to + ", groupId=" + groupId + ", type=" + type + "}";
    }
}

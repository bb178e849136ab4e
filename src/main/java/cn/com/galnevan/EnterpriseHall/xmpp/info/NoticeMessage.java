package cn.com.galnevan.EnterpriseHall.xmpp.info;

/**
 * A friend or group notice as Home stores it: the notice row (ChatMessage2) with the kinds named from
 * the receiver's side.
 */
public class NoticeMessage extends ChatMessage2 {

    /** Same ordinals as ChatMessage2.MessageType, which the notice list reads. */
    public enum NoticeType {
        NONE, RECEIVED_SUBSCRIBE_USER, RECEIVED_SUBSCRIBED_USER, RECEIVED_UNSUBSCRIBE_USER,
        RECEIVED_UNSUBSCRIBED_USER, RECEIVED_ADD_USER_SUCCESS, RECEIVED_ADD_USER_FAILURE,
        RECEIVED_INVITATION_GROUP, RECEIVED_REJECTION_GROUP, RECEIVED_KICKED_OUT_GROUP,
        RECEIVED_MEMBER_EXIT_GROUP, RECEIVED_DELETE_GROUP
    }

    public enum ReadState {
        NO_READ, IS_READ
    }

    public NoticeMessage(String from, String to, String groupId, String message, int type, int readState, long time) {
        super(from, to, groupId, message, type, readState, time);
    }
}

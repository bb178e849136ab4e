package cn.com.galnevan.EnterpriseHall.xmpp.core;

/**
 * Friend events when the roster accepts every subscription (Roster.SubscriptionMode.accept_all).
 */
public interface AcceptAllListener {
    void onFriendRequestReceived(String from, String status);

    void onFriendRequestAccepted(String from, String status);

    void onFriendRequestRejected(String from, String status);

    void onFriendDeleted(String from, String status);

    void onFriendAdded(String from, String status);

    void onFriendAddFailed(String from, String status);
}

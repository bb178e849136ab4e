package cn.com.galnevan.EnterpriseHall.xmpp.core;

/**
 * Roster requests and answers when subscriptions are decided by the user (SubscriptionMode.manual).
 */
public interface ManualSubscribeListener {
    void onRosterRequestReceived(String from, String status);

    void onRosterRequestAccepted(String from, String status);

    void onRosterRequestRejected(String from, String status);

    void onRemovedFromRoster(String from, String status);
}

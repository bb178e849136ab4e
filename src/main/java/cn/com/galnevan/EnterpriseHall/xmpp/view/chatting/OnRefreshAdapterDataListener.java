package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

/**
 * Called by PullDownView to load the next (older) page of the list.
 */
public interface OnRefreshAdapterDataListener {
    void refreshData();
}

package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

/**
 * Asked by PullDownView whether the list is scrolled to its bottom.
 */
public interface OnListViewBottomListener {
    boolean isAtBottom();
}

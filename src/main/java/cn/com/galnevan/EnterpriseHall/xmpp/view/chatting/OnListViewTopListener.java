package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

/**
 * Asked by PullDownView whether the list is scrolled to its top.
 */
public interface OnListViewTopListener {
    boolean isAtTop();
}

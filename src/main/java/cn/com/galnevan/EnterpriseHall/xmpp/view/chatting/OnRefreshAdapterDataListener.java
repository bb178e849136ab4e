package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

public interface OnRefreshAdapterDataListener {
}

package cn.com.galnevan.EnterpriseHall.xmpp.service;

/**
 * Asked by XXService when it needs an XMPP account it does not have (no stored login).
 */
public interface RosterRequestListener {
    void onXmppRegisterNeeded();
}

package cn.com.galnevan.EnterpriseHall.xmpp.core;

public class XmppConfig {
}

package cn.com.galnevan.EnterpriseHall.xmpp.core;

public interface AcceptAllListener {
}

package cn.com.galnevan.EnterpriseHall.xmpp.core.manager;

public interface GroupCallback {
}

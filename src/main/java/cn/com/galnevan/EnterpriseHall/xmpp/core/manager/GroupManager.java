package cn.com.galnevan.EnterpriseHall.xmpp.core.manager;

public class GroupManager {
}

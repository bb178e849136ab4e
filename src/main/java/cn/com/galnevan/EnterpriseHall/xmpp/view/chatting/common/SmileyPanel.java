package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.common;

public class SmileyPanel {
}

package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.dialog;

public class ChattingMenuDialog {
}

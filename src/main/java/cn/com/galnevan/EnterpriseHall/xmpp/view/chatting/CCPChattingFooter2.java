package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

public class CCPChattingFooter2 {
}

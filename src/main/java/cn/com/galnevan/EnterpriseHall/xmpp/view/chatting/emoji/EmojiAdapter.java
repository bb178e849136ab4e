package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.emoji;

public class EmojiAdapter {
}

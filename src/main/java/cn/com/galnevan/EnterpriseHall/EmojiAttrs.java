package cn.com.galnevan.EnterpriseHall;

public class EmojiAttrs {
}

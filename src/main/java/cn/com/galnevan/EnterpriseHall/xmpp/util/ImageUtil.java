package cn.com.galnevan.EnterpriseHall.xmpp.util;

public class ImageUtil {
}

package cn.com.galnevan.EnterpriseHall.xmpp.config;

/**
 * Device-wide XMPP values set at start-up: the device id is the resource of the IM login.
 */
public class XmppConfig2 {

    public static String deviceId = "";
}

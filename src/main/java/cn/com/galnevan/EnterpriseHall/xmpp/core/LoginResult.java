package cn.com.galnevan.EnterpriseHall.xmpp.core;

public enum LoginResult {
}

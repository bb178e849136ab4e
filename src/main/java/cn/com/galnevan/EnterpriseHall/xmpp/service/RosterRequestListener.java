package cn.com.galnevan.EnterpriseHall.xmpp.service;

public interface RosterRequestListener {
}

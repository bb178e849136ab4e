package cn.com.galnevan.EnterpriseHall.xmpp.service;

public class BaseService {
}

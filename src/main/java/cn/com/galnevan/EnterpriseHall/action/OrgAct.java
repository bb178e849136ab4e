package cn.com.galnevan.EnterpriseHall.action;

public class OrgAct {
}

package cn.com.galnevan.EnterpriseHall.model;

public class AppNotice {
}

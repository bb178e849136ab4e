package cn.com.galnevan.EnterpriseHall.db;

public class NotificationDao {
}

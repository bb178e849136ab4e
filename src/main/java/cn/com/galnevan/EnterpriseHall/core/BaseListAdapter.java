package cn.com.galnevan.EnterpriseHall.core;

public class BaseListAdapter {
}

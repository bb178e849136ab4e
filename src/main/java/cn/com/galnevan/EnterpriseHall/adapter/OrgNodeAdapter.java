package cn.com.galnevan.EnterpriseHall.adapter;

public class OrgNodeAdapter {
}

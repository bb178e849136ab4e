package cn.com.galnevan.EnterpriseHall.service;

public class MemberCallback {
}

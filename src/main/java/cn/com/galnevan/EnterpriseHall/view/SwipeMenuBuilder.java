package cn.com.galnevan.EnterpriseHall.view;

public class SwipeMenuBuilder {
}

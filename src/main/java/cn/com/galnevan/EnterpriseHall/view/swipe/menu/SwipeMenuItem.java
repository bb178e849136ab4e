package cn.com.galnevan.EnterpriseHall.view.swipe.menu;

public class SwipeMenuItem {
}

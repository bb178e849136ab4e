package cn.com.galnevan.EnterpriseHall.view.swipe.menu;

public interface SwipeMenuCreator {
}

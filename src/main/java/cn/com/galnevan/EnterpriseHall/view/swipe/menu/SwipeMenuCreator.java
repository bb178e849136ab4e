package cn.com.galnevan.EnterpriseHall.view.swipe.menu;

import java.util.List;

/**
 * Makes the swipe menu items of a row.
 */
public interface SwipeMenuCreator {
    void create(int position, List<SwipeMenuItem> menu);
}

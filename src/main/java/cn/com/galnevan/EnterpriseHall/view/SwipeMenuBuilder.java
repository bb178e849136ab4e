package cn.com.galnevan.EnterpriseHall.view;

import android.content.Context;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.util.DensityUtils;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuCreator;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuItem;

import java.util.List;

/**
 * Makes the swipe menus of the lists: a single red button (delete, cancel attention) or, for chat
 * sessions, a pin button and a delete button.
 */
public class SwipeMenuBuilder {

    private final Context context;

    private SwipeMenuBuilder(Context context) {
        this.context = context;
    }

    public static SwipeMenuBuilder from(Context context) {
        return new SwipeMenuBuilder(context);
    }

    public static SwipeMenuBuilder create(Context context) {
        return new SwipeMenuBuilder(context);
    }

    private SwipeMenuItem deleteItem(int titleRes) {
        return new SwipeMenuItem(context.getString(titleRes), context.getResources().getColor(R.color.red_btn_color_normal),
                DensityUtils.dip2px(context, 80));
    }

    /** A menu with one red button titled {@code titleRes}. */
    public SwipeMenuCreator create(final int titleRes) {
        return new SwipeMenuCreator() {
            @Override
            public void create(int position, List<SwipeMenuItem> menu) {
                menu.add(deleteItem(titleRes));
            }
        };
    }

    public SwipeMenuCreator createMenu(int titleRes) {
        return create(titleRes);
    }

    public SwipeMenuCreator addDeleteItem(int titleRes) {
        return create(titleRes);
    }

    /** Index 0 pins or unpins the session, index 1 deletes it (pin only when {@code withPin}). */
    public SwipeMenuCreator createMenuCreator(final boolean withPin) {
        return new SwipeMenuCreator() {
            @Override
            public void create(int position, List<SwipeMenuItem> menu) {
                if (withPin) {
                    menu.add(new SwipeMenuItem(context.getString(R.string.place_top),
                            context.getResources().getColor(R.color.text_title), DensityUtils.dip2px(context, 80)));
                }
                menu.add(deleteItem(R.string.delete));
            }
        };
    }
}

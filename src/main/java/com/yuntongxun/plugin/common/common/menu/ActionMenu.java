package com.yuntongxun.plugin.common.common.menu;

import android.content.Context;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a pop-up menu, filled by its OnCreateActionMenuListener when it is shown.
 */
public class ActionMenu {

    public interface OnCreateActionMenuListener {
        void OnCreateActionMenu(ActionMenu menu);
    }

    public interface OnActionMenuItemSelectedListener {
        void OnActionMenuSelected(MenuItem menuItem, int position);
    }

    private final Context mContext;
    private final List<ActionMenuItem> mItems = new ArrayList<>();
    private CharSequence mHeaderTitle;

    public ActionMenu(Context context) {
        mContext = context;
    }

    public MenuItem add(int id, int titleRes) {
        return add(id, mContext.getString(titleRes));
    }

    public MenuItem add(int id, CharSequence title) {
        ActionMenuItem item = new ActionMenuItem(id, title);
        mItems.add(item);
        return item;
    }

    public void setHeaderTitle(CharSequence title) {
        mHeaderTitle = title;
    }

    public CharSequence getHeaderTitle() {
        return mHeaderTitle;
    }

    public int size() {
        return mItems.size();
    }

    public MenuItem getItem(int position) {
        return mItems.get(position);
    }

    public void clear() {
        mItems.clear();
    }
}

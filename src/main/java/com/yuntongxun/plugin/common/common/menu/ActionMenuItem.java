package com.yuntongxun.plugin.common.common.menu;

import android.view.MenuItem;
import android.view.View;

/**
 * An item of a screen's tool bar: icon or text, click and long click, enabled and visible.
 */
public class ActionMenuItem {

    public enum ActionType {
        NORMAL,
        BUTTON,
        TEXT
    }

    private final int id;
    private int iconResId;
    private CharSequence title;
    private MenuItem.OnMenuItemClickListener itemClickListener;
    private View.OnLongClickListener longClickListener;
    private boolean enabled = true;
    private boolean visible = true;
    private ActionType actionType = ActionType.NORMAL;

    public ActionMenuItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public MenuItem.OnMenuItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(MenuItem.OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }
}

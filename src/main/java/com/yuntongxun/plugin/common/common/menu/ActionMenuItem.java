package com.yuntongxun.plugin.common.common.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * An item of the plug-in's tool bar or pop-up menus: id, title, icon, enabled and visible, and
 * what a tap on it does. ActionType tells how the tool bar shows it (an icon, or a text button).
 */
public class ActionMenuItem implements MenuItem {

    public enum ActionType {
        NORMAL, BUTTON
    }

    private final int mId;
    private CharSequence mTitle;
    private Drawable mIcon;
    private int mIconRes;
    private boolean mEnabled = true;
    private boolean mVisible = true;
    private ActionType mActionType = ActionType.NORMAL;
    private MenuItem.OnMenuItemClickListener mItemClickListener;
    private View.OnLongClickListener mLongClickListener;

    public ActionMenuItem(int id, CharSequence title) {
        mId = id;
        mTitle = title;
    }

    public void setItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        mItemClickListener = listener;
    }

    public MenuItem.OnMenuItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public View.OnLongClickListener getLongClickListener() {
        return mLongClickListener;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    public ActionType getActionType() {
        return mActionType;
    }

    public void setActionType(ActionType actionType) {
        mActionType = actionType;
    }

    /** Runs the item's click listener; true when it handled the tap. */
    public boolean performClick() {
        return mEnabled && mItemClickListener != null && mItemClickListener.onMenuItemClick(this);
    }

    @Override public int getItemId() { return mId; }
    @Override public int getGroupId() { return 0; }
    @Override public int getOrder() { return 0; }
    @Override public MenuItem setTitle(CharSequence title) { mTitle = title; return this; }
    @Override public MenuItem setTitle(int title) { return this; }
    @Override public CharSequence getTitle() { return mTitle; }
    @Override public MenuItem setTitleCondensed(CharSequence title) { return this; }
    @Override public CharSequence getTitleCondensed() { return mTitle; }
    @Override public MenuItem setIcon(Drawable icon) { mIcon = icon; return this; }
    @Override public MenuItem setIcon(int iconRes) { mIconRes = iconRes; return this; }
    @Override public Drawable getIcon() { return mIcon; }
    @Override public MenuItem setIntent(Intent intent) { return this; }
    @Override public Intent getIntent() { return null; }
    @Override public MenuItem setShortcut(char numericChar, char alphaChar) { return this; }
    @Override public MenuItem setNumericShortcut(char numericChar) { return this; }
    @Override public char getNumericShortcut() { return 0; }
    @Override public MenuItem setAlphabeticShortcut(char alphaChar) { return this; }
    @Override public char getAlphabeticShortcut() { return 0; }
    @Override public MenuItem setCheckable(boolean checkable) { return this; }
    @Override public boolean isCheckable() { return false; }
    @Override public MenuItem setChecked(boolean checked) { return this; }
    @Override public boolean isChecked() { return false; }
    @Override public MenuItem setVisible(boolean visible) { mVisible = visible; return this; }
    @Override public boolean isVisible() { return mVisible; }
    @Override public MenuItem setEnabled(boolean enabled) { mEnabled = enabled; return this; }
    @Override public boolean isEnabled() { return mEnabled; }
    @Override public boolean hasSubMenu() { return false; }
    @Override public SubMenu getSubMenu() { return null; }
    @Override public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) { mItemClickListener = listener; return this; }
    @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return null; }
    @Override public void setShowAsAction(int actionEnum) { }
    @Override public MenuItem setShowAsActionFlags(int actionEnum) { return this; }
    @Override public MenuItem setActionView(View view) { return this; }
    @Override public MenuItem setActionView(int resId) { return this; }
    @Override public View getActionView() { return null; }
    @Override public MenuItem setActionProvider(ActionProvider actionProvider) { return this; }
    @Override public ActionProvider getActionProvider() { return null; }
    @Override public boolean expandActionView() { return false; }
    @Override public boolean collapseActionView() { return false; }
    @Override public boolean isActionViewExpanded() { return false; }
    @Override public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { return this; }
}

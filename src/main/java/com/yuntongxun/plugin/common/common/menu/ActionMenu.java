package com.yuntongxun.plugin.common.common.menu;

import android.content.Context;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a pop-up list menu, filled by the screen when the menu is shown.
 */
public class ActionMenu {

    /** Fills the menu before it shows. */
    public interface OnCreateActionMenuListener {
        void OnCreateActionMenu(ActionMenu menu);
    }

    /** Hears the item chosen and its position. */
    public interface OnActionMenuItemSelectedListener {
        void OnActionMenuSelected(MenuItem item, int position);
    }

    private final Context context;
    private final List<MenuItem> items = new ArrayList<>();
    private CharSequence headerTitle;

    public ActionMenu(Context context) {
        this.context = context;
    }

    public MenuItem add(int id, CharSequence title) {
        Item item = new Item(context, id, items.size());
        item.setTitle(title);
        items.add(item);
        return item;
    }

    public MenuItem add(int id, int titleRes) {
        return add(id, context.getString(titleRes));
    }

    public MenuItem add(int id, CharSequence title, int iconRes) {
        MenuItem item = add(id, title);
        item.setIcon(iconRes);
        return item;
    }

    public MenuItem add(int id, int titleRes, int iconRes) {
        return add(id, context.getString(titleRes), iconRes);
    }

    public int size() {
        return items.size();
    }

    public MenuItem getItem(int index) {
        return items.get(index);
    }

    public MenuItem findItem(int id) {
        for (MenuItem i : items) {
            if (i.getItemId() == id) return i;
        }
        return null;
    }

    public void clear() {
        items.clear();
    }

    public void setHeaderTitle(CharSequence title) {
        headerTitle = title;
    }

    public void setHeaderTitle(int titleRes) {
        headerTitle = context.getString(titleRes);
    }

    public CharSequence getHeaderTitle() {
        return headerTitle;
    }

    /** One entry of the menu. */
    private static final class Item implements MenuItem {
        private final Context context;
        private final int id;
        private final int order;
        private CharSequence title;
        private android.graphics.drawable.Drawable icon;
        private boolean visible = true;
        private boolean enabled = true;

        Item(Context context, int id, int order) {
            this.context = context;
            this.id = id;
            this.order = order;
        }

        @Override
        public int getItemId() {
            return id;
        }

        @Override
        public int getGroupId() {
            return 0;
        }

        @Override
        public int getOrder() {
            return order;
        }

        @Override
        public android.view.MenuItem setTitle(java.lang.CharSequence a0) {
            title = a0;
            return this;
        }

        @Override
        public android.view.MenuItem setTitle(int a0) {
            title = context.getString(a0);
            return this;
        }

        @Override
        public java.lang.CharSequence getTitle() {
            return title;
        }

        @Override
        public android.view.MenuItem setTitleCondensed(java.lang.CharSequence a0) {
            return this;
        }

        @Override
        public java.lang.CharSequence getTitleCondensed() {
            return title;
        }

        @Override
        public android.view.MenuItem setIcon(android.graphics.drawable.Drawable a0) {
            icon = a0;
            return this;
        }

        @Override
        public android.view.MenuItem setIcon(int a0) {
            icon = a0 == 0 ? null : android.support.v4.content.ContextCompat.getDrawable(context, a0);
            return this;
        }

        @Override
        public android.graphics.drawable.Drawable getIcon() {
            return icon;
        }

        @Override
        public android.view.MenuItem setIntent(android.content.Intent a0) {
            return this;
        }

        @Override
        public android.content.Intent getIntent() {
            return null;
        }

        @Override
        public android.view.MenuItem setShortcut(char a0, char a1) {
            return this;
        }

        @Override
        public android.view.MenuItem setNumericShortcut(char a0) {
            return this;
        }

        @Override
        public char getNumericShortcut() {
            return 0;
        }

        @Override
        public android.view.MenuItem setAlphabeticShortcut(char a0) {
            return this;
        }

        @Override
        public char getAlphabeticShortcut() {
            return 0;
        }

        @Override
        public android.view.MenuItem setCheckable(boolean a0) {
            return this;
        }

        @Override
        public boolean isCheckable() {
            return false;
        }

        @Override
        public android.view.MenuItem setChecked(boolean a0) {
            return this;
        }

        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public android.view.MenuItem setVisible(boolean a0) {
            visible = a0;
            return this;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public android.view.MenuItem setEnabled(boolean a0) {
            enabled = a0;
            return this;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public boolean hasSubMenu() {
            return false;
        }

        @Override
        public android.view.SubMenu getSubMenu() {
            return null;
        }

        @Override
        public android.view.MenuItem setOnMenuItemClickListener(android.view.MenuItem.OnMenuItemClickListener a0) {
            return this;
        }

        @Override
        public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
            return null;
        }

        @Override
        public void setShowAsAction(int a0) {
        }

        @Override
        public android.view.MenuItem setShowAsActionFlags(int a0) {
            return this;
        }

        @Override
        public android.view.MenuItem setActionView(android.view.View a0) {
            return this;
        }

        @Override
        public android.view.MenuItem setActionView(int a0) {
            return this;
        }

        @Override
        public android.view.View getActionView() {
            return null;
        }

        @Override
        public android.view.MenuItem setActionProvider(android.view.ActionProvider a0) {
            return this;
        }

        @Override
        public android.view.ActionProvider getActionProvider() {
            return null;
        }

        @Override
        public boolean expandActionView() {
            return false;
        }

        @Override
        public boolean collapseActionView() {
            return false;
        }

        @Override
        public boolean isActionViewExpanded() {
            return false;
        }

        @Override
        public android.view.MenuItem setOnActionExpandListener(android.view.MenuItem.OnActionExpandListener a0) {
            return this;
        }
    }
}

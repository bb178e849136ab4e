package com.yuntongxun.plugin.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.menu.ActionMenuItem;
import com.yuntongxun.plugin.common.ui.tools.SearchViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * What a plug-in screen is built from: a tool bar (title in the middle, back, action items, an
 * optional search box) over the screen's layout, and the screen's dialogs and soft keyboard.
 * The screen supplies its layout and answers the questions below.
 */
public abstract class RongXinActivityBase {

    private static final int HOME_ID = android.R.id.home;

    private AppCompatActivity mActivity;
    private Context mContext;
    private View mLayoutView;
    private Toolbar mToolbar;
    private TextView mTitleView;
    private TextView mSubTitleView;
    private final List<ActionMenuItem> mActionMenuItems = new ArrayList<>();
    private final List<Dialog> mDialogs = new ArrayList<>();
    private SearchViewHelper mSearchViewHelper;
    private View.OnClickListener mOnBackItemClickListener;
    private MenuItem.OnMenuItemClickListener mOnBackMenuItemClickListener;
    private CharSequence mForceQuitText;
    private View.OnClickListener mOnForceQuitClickListener;
    private boolean mHomeEnabled = true;

    public abstract void onInit();

    public abstract int getLayoutId();

    public abstract View getContentLayoutView();

    public abstract String getClassName();

    public abstract boolean onPreDealWithContentViewAttach(View contentLayout);

    public abstract boolean hasActionBar();

    public abstract boolean buildActionBarPadding();

    public abstract boolean isActionBarTitleMiddle();

    /** Builds the screen: the tool bar (if any) over the screen's layout. */
    public void init(Context context, AppCompatActivity activity) {
        mContext = context;
        mActivity = activity;
        onInit();
        View content = getContentLayoutView();
        if (content == null && getLayoutId() != 0) {
            content = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (hasActionBar()) {
            mToolbar = new Toolbar(activity);
            mToolbar.setBackgroundColor(activity.getResources().getColor(R.color.action_bar_color));
            LinearLayout titles = new LinearLayout(activity);
            titles.setOrientation(LinearLayout.VERTICAL);
            titles.setGravity(Gravity.CENTER);
            mTitleView = new TextView(activity);
            mTitleView.setId(R.id.ytx_action_title);
            mTitleView.setTextColor(Color.WHITE);
            mTitleView.setTextSize(18);
            mSubTitleView = new TextView(activity);
            mSubTitleView.setTextColor(Color.WHITE);
            mSubTitleView.setTextSize(12);
            mSubTitleView.setVisibility(View.GONE);
            titles.addView(mTitleView);
            titles.addView(mSubTitleView);
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, isActionBarTitleMiddle() ? Gravity.CENTER : Gravity.START);
            mToolbar.addView(titles, lp);
            root.addView(mToolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            activity.setSupportActionBar(mToolbar);
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                bar.setDisplayShowTitleEnabled(false);
                bar.setDisplayHomeAsUpEnabled(true);
            }
        }
        if (content != null) {
            if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        mLayoutView = root;
        onPreDealWithContentViewAttach(root);
    }

    public View getActivityLayoutView() {
        return mLayoutView;
    }

    public Activity getActionBarActivity() {
        return mActivity;
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }

    public ActionBar getActionBar() {
        return mActivity == null ? null : mActivity.getSupportActionBar();
    }

    private boolean mSettingActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        mToolbar = toolbar;
        // The activity's setSupportActionBar calls back here; the flag ends that round trip.
        if (mActivity != null && !mSettingActionBar) {
            mSettingActionBar = true;
            try {
                mActivity.setSupportActionBar(toolbar);
            } finally {
                mSettingActionBar = false;
            }
        }
    }

    public void setSupportActionBarBackgroundColor(int color) {
        if (mToolbar != null) mToolbar.setBackgroundColor(color);
        ActionBar bar = getActionBar();
        if (bar != null) bar.setBackgroundDrawable(new ColorDrawable(color));
    }

    public void showActionBar() {
        if (mToolbar != null) mToolbar.setVisibility(View.VISIBLE);
    }

    public void hideActionBar() {
        if (mToolbar != null) mToolbar.setVisibility(View.GONE);
    }

    public void setActionBarShadowVisibility(boolean show) {
        ActionBar bar = getActionBar();
        if (bar != null) bar.setElevation(show ? 4 : 0);
    }

    public void setActionBarTitle(CharSequence title) {
        if (mTitleView != null) mTitleView.setText(title);
        if (mActivity != null) mActivity.setTitle(title);
    }

    public CharSequence getActionBarTitle() {
        return mTitleView == null ? null : mTitleView.getText();
    }

    public void setActionBarSubTitle(CharSequence title) {
        if (mSubTitleView == null) return;
        mSubTitleView.setText(title);
        mSubTitleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setActionBarSupplementTitle(CharSequence title) {
        if (mTitleView != null && title != null) mTitleView.append(title);
    }

    public void setActionBarTitleLongClickListener(View.OnLongClickListener listener) {
        if (mTitleView != null) mTitleView.setOnLongClickListener(listener);
    }

    public void setContentViewDescription(CharSequence desc) {
        if (mLayoutView != null) mLayoutView.setContentDescription(desc);
    }

    public void setDisplayHomeAsUpEnabled(boolean display) {
        ActionBar bar = getActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(display);
    }

    public void setDisplayHomeActionMenuEnabled(boolean enabled) {
        mHomeEnabled = enabled;
    }

    public void setOnBackItemClickListener(View.OnClickListener listener) {
        mOnBackItemClickListener = listener;
    }

    public void setOnBackMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        mOnBackMenuItemClickListener = listener;
    }

    public void setForceQuitViewText(CharSequence text) {
        mForceQuitText = text;
    }

    public void setOnForceQuitClickListener(View.OnClickListener listener) {
        mOnForceQuitClickListener = listener;
    }

    public int getStatusBarHeight() {
        int id = mContext == null ? 0 : mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mContext.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---------------------------------------------------------------- action items

    private ActionMenuItem putItem(int id) {
        ActionMenuItem item = findActionMenuItemById(id);
        if (item == null) {
            item = new ActionMenuItem(id);
            mActionMenuItems.add(item);
        }
        return item;
    }

    private void refreshMenu() {
        if (mActivity != null) mActivity.supportInvalidateOptionsMenu();
    }

    public ActionMenuItem findActionMenuItemById(int id) {
        for (ActionMenuItem item : mActionMenuItems) {
            if (item.getId() == id) return item;
        }
        return null;
    }

    public boolean hasActionMenu(int id) {
        return findActionMenuItemById(id) != null;
    }

    public void setActionMenuItem(int id, int iconResId, int titleResId, MenuItem.OnMenuItemClickListener l) {
        setActionMenuItem(id, iconResId, mActivity.getString(titleResId), l);
    }

    public void setActionMenuItem(int id, int iconResId, MenuItem.OnMenuItemClickListener l) {
        setActionMenuItem(id, iconResId, (String) null, l);
    }

    public void setActionMenuItem(int id, int iconResId, String title, MenuItem.OnMenuItemClickListener l) {
        ActionMenuItem item = putItem(id);
        item.setIconResId(iconResId);
        item.setTitle(title);
        item.setItemClickListener(l);
        refreshMenu();
    }

    public void setActionMenuItem(int id, int iconResId, MenuItem.OnMenuItemClickListener l, View.OnLongClickListener longClick) {
        setActionMenuItem(id, iconResId, (String) null, l);
        putItem(id).setLongClickListener(longClick);
    }

    public void setActionMenuItem(int id, String title, MenuItem.OnMenuItemClickListener l) {
        setActionMenuItem(id, 0, title, l);
    }

    public void setActionMenuItem(int id, String title, MenuItem.OnMenuItemClickListener l, ActionMenuItem.ActionType type) {
        setActionMenuItem(id, 0, title, l);
        putItem(id).setActionType(type);
    }

    public void setActionMenuText(int id, CharSequence text) {
        ActionMenuItem item = findActionMenuItemById(id);
        if (item == null) return;
        item.setTitle(text);
        refreshMenu();
    }

    public void setSingleActionMenuItemEnabled(int id, boolean enabled) {
        ActionMenuItem item = findActionMenuItemById(id);
        if (item == null) return;
        item.setEnabled(enabled);
        refreshMenu();
    }

    public void setAllActionBarMenuItemEnabled(boolean enabled) {
        for (ActionMenuItem item : mActionMenuItems) item.setEnabled(enabled);
        refreshMenu();
    }

    public void setSingleActionMenuItemVisibility(int id, boolean visible) {
        ActionMenuItem item = findActionMenuItemById(id);
        if (item == null) return;
        item.setVisible(visible);
        refreshMenu();
    }

    public void setAllActionBarMenuItemVisibility(boolean visible) {
        for (ActionMenuItem item : mActionMenuItems) item.setVisible(visible);
        refreshMenu();
    }

    public void addSearchMenu(boolean show, SearchViewHelper helper) {
        mSearchViewHelper = show ? helper : null;
        refreshMenu();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if (mSearchViewHelper != null) mSearchViewHelper.onCreateOptionsMenu(mActivity, menu);
        for (final ActionMenuItem item : mActionMenuItems) {
            MenuItem mi = menu.add(0, item.getId(), 0, item.getTitle() == null ? "" : item.getTitle());
            if (item.getIconResId() != 0) mi.setIcon(item.getIconResId());
            mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mi.setEnabled(item.isEnabled());
            mi.setVisible(item.isVisible());
        }
        return true;
    }

    public void onPrepareOptionsMenu(Menu menu) {
        if (mSearchViewHelper != null) mSearchViewHelper.onPrepareOptionsMenu(mActivity, menu);
        for (ActionMenuItem item : mActionMenuItems) {
            MenuItem mi = menu.findItem(item.getId());
            if (mi == null) continue;
            mi.setEnabled(item.isEnabled());
            mi.setVisible(item.isVisible());
            if (item.getTitle() != null) mi.setTitle(item.getTitle());
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == HOME_ID) {
            if (!mHomeEnabled) return true;
            if (mOnBackMenuItemClickListener != null) return mOnBackMenuItemClickListener.onMenuItemClick(menuItem);
            if (mOnBackItemClickListener != null) {
                mOnBackItemClickListener.onClick(mToolbar);
                return true;
            }
            return false;
        }
        ActionMenuItem item = findActionMenuItemById(menuItem.getItemId());
        if (item != null && item.isEnabled() && item.getItemClickListener() != null) {
            return item.getItemClickListener().onMenuItemClick(menuItem);
        }
        return false;
    }

    // ---------------------------------------------------------------- keys, keyboard, dialogs

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnBackItemClickListener != null) {
            mOnBackItemClickListener.onClick(mToolbar);
            return true;
        }
        return false;
    }

    public void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public void hideSoftKeyboard() {
        if (mActivity == null) return;
        View focus = mActivity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public void addDialog(Dialog dialog) {
        if (dialog != null) mDialogs.add(dialog);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        for (Dialog d : mDialogs) {
            if (d.isShowing()) d.dismiss();
        }
        mDialogs.clear();
    }
}

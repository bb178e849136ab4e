/*
 * Abstract activity base that hands action bar, menu, keyboard, dialog and lifecycle work to an
 * anonymous RongXinActivityBase helper, which calls back into this class for the layout id,
 * content view, init hook and action bar options. onCreate initialises the helper, sets up the
 * swipe layout and installs a back listener that finishes the activity. The helper's
 * content-attach callback leads to setContentView, then passes the ytx_content_fl container to
 * onDealWithContentViewAttach, which colours the status bar. Subclasses supply getLayoutId and
 * override the boolean hooks to change behaviour.
 */
package com.yuntongxun.plugin.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.com.galnevan.utils.ColorUtils;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.bar.StatusBarCompat;
import com.yuntongxun.plugin.common.common.menu.ActionMenuItem;
import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.common.common.utils.RongXInUtils;
import com.yuntongxun.plugin.common.ui.tools.SearchViewHelper;

@ActivityTransition(0)
public abstract class RongXinCompatActivity extends AbsRongXinActivity {

    private static final String TAG = "RongXin.RongXinActivity";

    /**
     * Each callback of the anonymous helper forwards to an overridable method of this activity, so
     * subclass overrides of getLayoutId, hasActionBar, buildActionBarPadding and the content hooks
     * reach the helper. The title-centering flag is fixed to true and cannot be changed by a
     * subclass.
     */
    private RongXinActivityBase mBaseActivity = new RongXinActivityBase() {

        @Override
        public void onInit() {
            RongXinCompatActivity.this.onActivityInit();
        }

        @Override
        public int getLayoutId() {
            return RongXinCompatActivity.this.getLayoutId();
        }

        @Override
        public View getContentLayoutView() {
            return RongXinCompatActivity.this.getContentLayoutView();
        }

        @Override
        public String getClassName() {
            return RongXinCompatActivity.this.getClass().getName();
        }

        @Override
        public boolean onPreDealWithContentViewAttach(View contentLayout) {
            return RongXinCompatActivity.this.onPreDealWithContentViewAttach(contentLayout);
        }

        @Override
        public boolean hasActionBar() {
            return RongXinCompatActivity.this.hasActionBar();
        }

        @Override
        public boolean buildActionBarPadding() {
            return RongXinCompatActivity.this.buildActionBarPadding();
        }

        @Override
        public boolean isActionBarTitleMiddle() {
            return true;
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning here leaves the helper uninitialised and skips the swipe layout and the
        // default back listener, so none of that setup exists for a subclass that returns false
        // from allowPlenaryContentView.
        if (!allowPlenaryContentView()) {
            LogUtil.e(TAG, "can not initBaseIp activity");
            return;
        }
        mBaseActivity.init(getBaseContext(), this);
        LogUtil.i(TAG, "checktask onCreate:" + getClass().getSimpleName()
                + "#0x" + hashCode() + ", taskid: " + getTaskId()
          + ", task:" + RongXInUtils.getTask(this));

        initSwipeLayout();

        // The default back action only finishes the activity. A subclass can replace it by passing
        // its own non-null listener to setOnBackItemClickListener after this point.
        setOnBackItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

    }

    public boolean allowPlenaryContentView() {
        return true;
    }

    public abstract int getLayoutId();

    public View getContentLayoutView() {
        return null;
    }

    public boolean buildActionBarPadding() {
        return false;
    }

    protected boolean onPreDealWithContentViewAttach(View contentLayout) {

        // The content view is set before the lookup. A null layout skips findViewById and passes
        // null to onDealWithContentViewAttach, and the boolean that call returns goes back to the
        // helper.
        setContentView(contentLayout);
        if (contentLayout != null) {
            View contentViewGroup = contentLayout.findViewById(R.id.ytx_content_fl);
            return onDealWithContentViewAttach(contentViewGroup);
        }

        return onDealWithContentViewAttach(null);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * The default only colours the status bar and returns false, so an override that does not call
     * super leaves the status bar colour unset.
     */
    public boolean onDealWithContentViewAttach(View contentLayout) {
        setSystemStatusBar();
        return false;
    }

    public void setSystemStatusBar() {
        // A theme colour of 0 counts as unset and falls back to the action_bar_color resource,
        // which means fully transparent black can never be applied as the theme colour.
        if(ColorUtils.APP_THEME_COLOR != 0) {
            StatusBarCompat.setStatusBarColor(this, ColorUtils.APP_THEME_COLOR);
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.action_bar_color));
        }
    }

    public void setOnBackItemClickListener(View.OnClickListener onBackItemClickListener) {
        // A null listener is ignored, so the current listener cannot be cleared this way.
        if (onBackItemClickListener == null) {
            return;
        }
        mBaseActivity.setOnBackItemClickListener(onBackItemClickListener);
    }

    public void onActivityInit() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the helper reports that it built the menu, the framework's default menu creation is
        // skipped.
        if (mBaseActivity.onCreateOptionsMenu(menu)) {
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        LogUtil.d(TAG, "on prepare option menu");
        // The helper's result is ignored here, and the framework's result is always what gets
        // returned.
        mBaseActivity.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The framework handler is never called, so whether an item counts as handled depends
        // entirely on the helper.
        return mBaseActivity.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBaseActivity.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBaseActivity.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unlike pause and resume, where the framework runs first, the helper is torn down before
        // the framework's onDestroy.
        mBaseActivity.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The helper sees every key first and returns true to consume it; otherwise the framework
        // default runs.
        if(mBaseActivity.onKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(mBaseActivity.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void onDisplayHomeAsUp() {
        // The keyboard is hidden before finishing so it does not stay open once the activity
        // closes.
        hideSoftKeyboard();
        finish();
    }

    public void showSoftKeyboard() {
        mBaseActivity.toggleSoftInput();
    }

    @Override
    public void hideSoftKeyboard() {
        mBaseActivity.hideSoftKeyboard();
    }

    public void addDialog(Dialog dialog) {
        mBaseActivity.addDialog(dialog);
    }

    public Activity getParentActivity() {
        // Returns the parent of an embedded activity, or null when there is none.
        if (getParent() != null) {
            return getParent();
        }
        return null;
    }

    public Activity getActivity() {
        // The returned activity comes from the helper rather than being this instance directly.
        return mBaseActivity.getActionBarActivity();
    }

    public void setActionBarTitle(int id) {
        // The resource id is resolved with getString, which throws Resources.NotFoundException for
        // an unknown id.
        setActionBarTitle(getString(id));
    }

    public void setActionBarTitle(CharSequence title) {
        mBaseActivity.setActionBarTitle(title);
    }

    public final void setActionBarSubTitle(int id) {
        setActionBarSubTitle(getString(id));
    }

    public final void setActionBarSubTitle(CharSequence title) {
        mBaseActivity.setActionBarSubTitle(title);
    }

    public final void setActionBarSupplementTitle(CharSequence title) {
        mBaseActivity.setActionBarSupplementTitle(title);
    }

    final void setActionBarShadowVisibility(boolean show) {
        mBaseActivity.setActionBarShadowVisibility(show);
    }

    public void setContentViewDescription(CharSequence desc) {
        mBaseActivity.setContentViewDescription(desc);
    }

    public boolean hasActionBar() {
        return true;
    }

    public final void setDisplayHomeAsUpEnabled(boolean display) {
        mBaseActivity.setDisplayHomeAsUpEnabled(display);
    }

    public Toolbar getToolBar() {
        return mBaseActivity.getToolBar();
    }

    public ActionBar getActonBarV7() {
        return mBaseActivity.getActionBar();
    }

    public void setForceQuitViewText(CharSequence str) {
        mBaseActivity.setForceQuitViewText(str);
    }

    public void setOnForceQuitClickListener(View.OnClickListener onForceQuitClickListener) {
        mBaseActivity.setOnForceQuitClickListener(onForceQuitClickListener);
    }

    public final CharSequence getActionBarTitle() {
        return mBaseActivity.getActionBarTitle();
    }

    public void setNavigationOnClickListener(MenuItem.OnMenuItemClickListener listener) {
        mBaseActivity.setOnBackMenuItemClickListener(listener);
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The framework installs the toolbar first, so the helper is told about it only once it is
        // in place.
        mBaseActivity.setSupportActionBar(toolbar);
    }

    public void setSupportActionBarBackgroundColor(int color) {
        mBaseActivity.setSupportActionBarBackgroundColor(color);
    }

    public void addSearchMenu(SearchViewHelper searchViewHelper) {

        // The helper is always called with true here.
        mBaseActivity.addSearchMenu(true, searchViewHelper);

    }

    public final void setActionMenuItem(int id, int iconResId, int titleResId, MenuItem.OnMenuItemClickListener menuItemClickListener) {

        mBaseActivity.setActionMenuItem(id, iconResId, titleResId, menuItemClickListener);
    }

    public final void setActionMenuItem(int id, int iconResId, MenuItem.OnMenuItemClickListener menuItemClickListener) {

        mBaseActivity.setActionMenuItem(id, iconResId, menuItemClickListener);
    }

    public final void setActionMenuItem(int id, int iconResId, String title, MenuItem.OnMenuItemClickListener menuItemClickListener) {

        mBaseActivity.setActionMenuItem(id, iconResId, title, menuItemClickListener);
    }

    public final void setActionMenuItem(int id, int iconResId, MenuItem.OnMenuItemClickListener menuItemClickListener, View.OnLongClickListener onLongClickListener) {

        mBaseActivity.setActionMenuItem(id, iconResId, menuItemClickListener, onLongClickListener);
    }

    public final void setActionMenuItem(int id, String title, MenuItem.OnMenuItemClickListener menuItemClickListener) {

        mBaseActivity.setActionMenuItem(id, title, menuItemClickListener);
    }


    public final boolean hasActionMenu(int id) {
        return mBaseActivity.hasActionMenu(id);
    }

    public final void setActionMenuItem(int id, String title, MenuItem.OnMenuItemClickListener menuItemClickListener, ActionMenuItem.ActionType actionType) {
        mBaseActivity.setActionMenuItem(id, title, menuItemClickListener, actionType);
    }

    public void setSingleActionMenuItemEnabled(int id, boolean enabled) {
        mBaseActivity.setSingleActionMenuItemEnabled(id, enabled);
    }

    public void setDisplayHomeActionMenuEnabled(boolean enabled) {
        mBaseActivity.setDisplayHomeActionMenuEnabled(enabled);
    }

    public void setAllActionBarMenuItemEnabled(boolean enabled) {
        mBaseActivity.setAllActionBarMenuItemEnabled(enabled);
    }

    public void setSingleActionMenuItemVisibility(int id, boolean visibility) {
        mBaseActivity.setSingleActionMenuItemVisibility(id, visibility);
    }

    public void setAllActionBarMenuItemVisibility(boolean visibility) {
        mBaseActivity.setAllActionBarMenuItemVisibility(visibility);
    }

    public void setActionMenuText(int id, int resId) {
        // Resolves the text with getString, as setActionBarTitle(int) does, and then hands it to
        // the helper.
        setActionMenuText(id, getString(resId));
    }

    public void setActionMenuText(int id, CharSequence text) {
        mBaseActivity.setActionMenuText(id, text);
    }

    public void setTopActionClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
        // The listener is attached only to the menu item with id 1. If no such item has been added
        // yet through setActionMenuItem, the listener is silently dropped, so call this after
        // adding that item.
        ActionMenuItem menuItem = mBaseActivity.findActionMenuItemById(1);
        if (menuItem != null) {
            menuItem.setItemClickListener(menuItemClickListener);
        }
    }

    public View getActivityLayoutView() {
        return mBaseActivity.getActivityLayoutView();
    }

    public final void showActionBar() {
        mBaseActivity.showActionBar();
    }

    public final void hideActionBar() {
        mBaseActivity.hideActionBar();
    }

    public final void setActionBarTitleLongClickListener(View.OnLongClickListener onLongClickListener) {
        mBaseActivity.setActionBarTitleLongClickListener(onLongClickListener);
    }

    protected int getStatusBarHeight() {
        return mBaseActivity.getStatusBarHeight();
    }

}

package com.yuntongxun.plugin.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.common.menu.ActionMenuItem;
import com.yuntongxun.plugin.common.ui.tools.SearchViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * What every plug-in screen is built of: a tool bar (back, title with sub and supplement title,
 * action items) above the screen's own layout (in the frame ytx_content_fl). The screen answers
 * the abstract questions; its calls on the tool bar and menu come here.
 */
public abstract class RongXinActivityBase {

    private AppCompatActivity mActivity;
    private View mActivityLayout;
    private Toolbar mToolbar;
    private TextView mBackView;
    private TextView mForceQuitView;
    private LinearLayout mTitleContainer;
    private TextView mTitleView;
    private TextView mSubTitleView;
    private TextView mSupplementView;
    private LinearLayout mActionContainer;
    private View.OnClickListener mOnBackClickListener;
    private MenuItem.OnMenuItemClickListener mOnBackMenuItemClickListener;
    private final List<ActionMenuItem> mActionItems = new ArrayList<>();
    private final List<Dialog> mDialogs = new ArrayList<>();

    public abstract void onInit();

    public abstract int getLayoutId();

    public abstract View getContentLayoutView();

    public abstract String getClassName();

    public abstract boolean onPreDealWithContentViewAttach(View contentLayout);

    public abstract boolean hasActionBar();

    public abstract boolean buildActionBarPadding();

    public abstract boolean isActionBarTitleMiddle();

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mActivity.getResources().getDisplayMetrics());
    }

    /** Builds the screen: the tool bar, then the screen's layout under it. */
    public void init(Context context, AppCompatActivity activity) {
        mActivity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        mToolbar = new Toolbar(activity);
        mToolbar.setBackgroundColor(activity.getResources().getColor(R.color.action_bar_color));
        mToolbar.setContentInsetsAbsolute(0, 0);
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mBackView = newBarText("<");
        mBackView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackMenuItemClickListener != null) {
                    mOnBackMenuItemClickListener.onMenuItemClick(new ActionMenuItem(android.R.id.home, "back"));
                } else if (mOnBackClickListener != null) {
                    mOnBackClickListener.onClick(v);
                }
            }
        });
        bar.addView(mBackView);
        mForceQuitView = newBarText(null);
        mForceQuitView.setVisibility(View.GONE);
        bar.addView(mForceQuitView);
        mTitleContainer = new LinearLayout(activity);
        mTitleContainer.setOrientation(LinearLayout.VERTICAL);
        mTitleContainer.setGravity(isActionBarTitleMiddle() ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        LinearLayout titleLine = new LinearLayout(activity);
        titleLine.setGravity(Gravity.CENTER);
        mTitleView = newBarText(null);
        mTitleView.setId(R.id.ytx_action_title);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setPadding(0, 0, 0, 0);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLine.addView(mTitleView);
        mSupplementView = newBarText(null);
        mSupplementView.setPadding(dp(4), 0, 0, 0);
        mSupplementView.setVisibility(View.GONE);
        titleLine.addView(mSupplementView);
        mTitleContainer.addView(titleLine);
        mSubTitleView = newBarText(null);
        mSubTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSubTitleView.setPadding(0, 0, 0, 0);
        mSubTitleView.setVisibility(View.GONE);
        mTitleContainer.addView(mSubTitleView);
        bar.addView(mTitleContainer, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        mActionContainer = new LinearLayout(activity);
        mActionContainer.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(mActionContainer);
        mToolbar.addView(bar, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        root.addView(mToolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.ytx_content_fl);
        View own = getContentLayoutView();
        if (own == null && getLayoutId() != -1 && getLayoutId() != 0) {
            own = LayoutInflater.from(activity).inflate(getLayoutId(), content, false);
        }
        if (own != null) {
            content.addView(own);
        }
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mActivityLayout = root;
        if (!hasActionBar()) {
            mToolbar.setVisibility(View.GONE);
        }
        onPreDealWithContentViewAttach(root);
        onInit();
    }

    private TextView newBarText(CharSequence text) {
        TextView tv = new TextView(mActivity);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(dp(12), dp(8), dp(12), dp(8));
        return tv;
    }

    public Activity getActionBarActivity() {
        return mActivity;
    }

    public View getActivityLayoutView() {
        return mActivityLayout;
    }

    public Toolbar getToolBar() {
        return mToolbar;
    }

    public ActionBar getActionBar() {
        return mActivity == null ? null : mActivity.getSupportActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        if (toolbar != null) {
            mToolbar = toolbar;
        }
    }

    public void setSupportActionBarBackgroundColor(int color) {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(color);
        }
    }

    public void setOnBackItemClickListener(View.OnClickListener listener) {
        mOnBackClickListener = listener;
    }

    public void setOnBackMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
        mOnBackMenuItemClickListener = listener;
    }

    public void setDisplayHomeAsUpEnabled(boolean display) {
        if (mBackView != null) {
            mBackView.setVisibility(display ? View.VISIBLE : View.GONE);
        }
    }

    public void setDisplayHomeActionMenuEnabled(boolean enabled) {
        if (mBackView != null) {
            mBackView.setEnabled(enabled);
        }
    }

    public void setForceQuitViewText(CharSequence text) {
        if (mForceQuitView != null) {
            mForceQuitView.setText(text);
            mForceQuitView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public void setOnForceQuitClickListener(View.OnClickListener listener) {
        if (mForceQuitView != null) {
            mForceQuitView.setOnClickListener(listener);
        }
    }

    public void setActionBarTitle(CharSequence title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public CharSequence getActionBarTitle() {
        return mTitleView == null ? null : mTitleView.getText();
    }

    public void setActionBarSubTitle(CharSequence title) {
        if (mSubTitleView != null) {
            mSubTitleView.setText(title);
            mSubTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setActionBarSupplementTitle(CharSequence title) {
        if (mSupplementView != null) {
            mSupplementView.setText(title);
            mSupplementView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public void setActionBarShadowVisibility(boolean show) {
        if (mToolbar != null) {
            mToolbar.setElevation(show ? dp(2) : 0);
        }
    }

    public void setActionBarTitleLongClickListener(View.OnLongClickListener listener) {
        if (mTitleView != null) {
            mTitleView.setOnLongClickListener(listener);
        }
    }

    public void setContentViewDescription(CharSequence desc) {
        if (mActivityLayout != null) {
            mActivityLayout.setContentDescription(desc);
        }
    }

    public void showActionBar() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    public void hideActionBar() {
        if (mToolbar != null) {
            mToolbar.setVisibility(View.GONE);
        }
    }

    public int getStatusBarHeight() {
        if (mActivity == null) {
            return 0;
        }
        int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---- action items ----

    public void addSearchMenu(boolean show, SearchViewHelper helper) {
        if (show && helper != null && mActionContainer != null) {
            helper.attach(mActionContainer, mTitleContainer, mTitleView.getParent() instanceof View ? (View) mTitleView.getParent() : mTitleView);
        }
    }

    private ActionMenuItem putItem(int id, CharSequence title, int iconRes, MenuItem.OnMenuItemClickListener listener) {
        ActionMenuItem item = findActionMenuItemById(id);
        if (item == null) {
            item = new ActionMenuItem(id, title);
            mActionItems.add(item);
        } else {
            item.setTitle(title);
        }
        item.setIconRes(iconRes);
        item.setItemClickListener(listener);
        return item;
    }

    public void setActionMenuItem(int id, int iconResId, int titleResId, MenuItem.OnMenuItemClickListener listener) {
        putItem(id, mActivity.getString(titleResId), iconResId, listener);
        refreshActionItems();
    }

    public void setActionMenuItem(int id, int iconResId, MenuItem.OnMenuItemClickListener listener) {
        putItem(id, null, iconResId, listener);
        refreshActionItems();
    }

    public void setActionMenuItem(int id, int iconResId, String title, MenuItem.OnMenuItemClickListener listener) {
        putItem(id, title, iconResId, listener);
        refreshActionItems();
    }

    public void setActionMenuItem(int id, int iconResId, MenuItem.OnMenuItemClickListener listener, View.OnLongClickListener longClickListener) {
        putItem(id, null, iconResId, listener).setLongClickListener(longClickListener);
        refreshActionItems();
    }

    public void setActionMenuItem(int id, String title, MenuItem.OnMenuItemClickListener listener) {
        putItem(id, title, 0, listener);
        refreshActionItems();
    }

    public void setActionMenuItem(int id, String title, MenuItem.OnMenuItemClickListener listener, ActionMenuItem.ActionType type) {
        putItem(id, title, 0, listener).setActionType(type);
        refreshActionItems();
    }

    public boolean hasActionMenu(int id) {
        return findActionMenuItemById(id) != null;
    }

    public ActionMenuItem findActionMenuItemById(int id) {
        for (ActionMenuItem item : mActionItems) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    public void setSingleActionMenuItemEnabled(int id, boolean enabled) {
        ActionMenuItem item = findActionMenuItemById(id);
        if (item != null) {
            item.setEnabled(enabled);
            refreshActionItems();
        }
    }

    public void setAllActionBarMenuItemEnabled(boolean enabled) {
        for (ActionMenuItem item : mActionItems) {
            item.setEnabled(enabled);
        }
        refreshActionItems();
    }

    public void setSingleActionMenuItemVisibility(int id, boolean visible) {
        ActionMenuItem item = findActionMenuItemById(id);
        if (item != null) {
            item.setVisible(visible);
            refreshActionItems();
        }
    }

    public void setAllActionBarMenuItemVisibility(boolean visible) {
        for (ActionMenuItem item : mActionItems) {
            item.setVisible(visible);
        }
        refreshActionItems();
    }

    public void setActionMenuText(int id, CharSequence text) {
        ActionMenuItem item = findActionMenuItemById(id);
        if (item != null) {
            item.setTitle(text);
            refreshActionItems();
        }
    }

    /** Redraws the action items: an icon when it has one and is not a button, otherwise its title. */
    private void refreshActionItems() {
        if (mActionContainer == null) {
            return;
        }
        for (int i = mActionContainer.getChildCount() - 1; i >= 0; i--) {
            if (mActionContainer.getChildAt(i).getTag() instanceof ActionMenuItem) {
                mActionContainer.removeViewAt(i);
            }
        }
        for (final ActionMenuItem item : mActionItems) {
            if (!item.isVisible()) {
                continue;
            }
            View view;
            if (item.getIconRes() != 0 && item.getActionType() != ActionMenuItem.ActionType.BUTTON) {
                ImageView iv = new ImageView(mActivity);
                iv.setImageResource(item.getIconRes());
                iv.setPadding(dp(10), dp(10), dp(10), dp(10));
                view = iv;
            } else {
                TextView tv = newBarText(item.getTitle());
                tv.setAlpha(item.isEnabled() ? 1f : 0.5f);
                view = tv;
            }
            view.setTag(item);
            view.setContentDescription(item.getTitle());
            view.setEnabled(item.isEnabled());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.performClick();
                }
            });
            if (item.getLongClickListener() != null) {
                view.setOnLongClickListener(item.getLongClickListener());
            }
            mActionContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)));
        }
    }

    // ---- life cycle and keys ----

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && mBackView != null) {
            mBackView.performClick();
            return true;
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        for (Dialog dialog : mDialogs) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        mDialogs.clear();
    }

    public void addDialog(Dialog dialog) {
        if (dialog != null) {
            mDialogs.add(dialog);
        }
    }

    public void hideSoftKeyboard() {
        if (mActivity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = mActivity.getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void toggleSoftInput() {
        if (mActivity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}

package com.yuntongxun.plugin.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.content.Context;

/**
 * Base of the plug-ins' fragments: the fragment's layout, its views, keys and closing its screen.
 */
public abstract class RongXinFragment extends BaseFragment {

    private View mRootView;

    /** The part of a screen base a fragment uses (keys and life cycle); it has no tool bar. */
    protected final RongXinActivityBase mBaseActivity = new RongXinActivityBase() {
        @Override
        public void onInit() {
        }

        @Override
        public int getLayoutId() {
            return RongXinFragment.this.getLayoutId();
        }

        @Override
        public View getContentLayoutView() {
            return mRootView;
        }

        @Override
        public String getClassName() {
            return RongXinFragment.this.getClass().getName();
        }

        @Override
        public boolean onPreDealWithContentViewAttach(View contentLayout) {
            return false;
        }

        @Override
        public boolean hasActionBar() {
            return false;
        }

        @Override
        public boolean buildActionBarPadding() {
            return false;
        }

        @Override
        public boolean isActionBarTitleMiddle() {
            return true;
        }
    };

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = getLayoutId() == 0 ? null : inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    public final View findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    /** Keys the fragment wants to handle first; true when handled. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /** The plug-in screen holding the fragment, or null. */
    public AbsRongXinActivity getAbsRongXinActivity() {
        return getActivity() instanceof AbsRongXinActivity ? (AbsRongXinActivity) getActivity() : null;
    }

    /** Closes the fragment's screen. */
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) activity.finish();
    }

    public void hideSoftKeyboard() {
        Activity activity = getActivity();
        if (activity == null || activity.getCurrentFocus() == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
}

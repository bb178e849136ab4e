package com.yuntongxun.plugin.common.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the plug-in's fragments: the fragment's view is its getLayoutId() layout, found views
 * by id, closes with its activity, and keeps a screen base for the life-cycle calls it passes on.
 */
public abstract class RongXinFragment extends BaseFragment {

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
            return null;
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
            return false;
        }
    };

    private View mRootView;

    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    public <T extends View> T findViewById(int id) {
        View root = getView() != null ? getView() : mRootView;
        return root == null ? null : (T) root.findViewById(id);
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The plug-in screen holding this fragment, or null when it is held by another activity. */
    public AbsRongXinActivity getAbsRongXinActivity() {
        return getActivity() instanceof AbsRongXinActivity ? (AbsRongXinActivity) getActivity() : null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}

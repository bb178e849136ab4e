/*
 * Placeholder tab that inflates the tab_empty layout, supplies no presenter, and does nothing on
 * creation, tab click or tab release, so it only ever shows that static layout.
 */
package com.yuntongxun.plugin.common.ui;

import android.os.Bundle;

import com.yuntongxun.plugin.common.R;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;

public class EmptyFragment extends UITabFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();

    }

    @Override
    public int getLayoutId() {
        return R.layout.tab_empty;
    }

    private void initView() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onTabFragmentClick() {

    }

    @Override
    public void onReleaseTabUI() {

    }
}

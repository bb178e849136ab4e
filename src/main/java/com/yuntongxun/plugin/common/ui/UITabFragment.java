package com.yuntongxun.plugin.common.ui;

import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;

/**
 * A fragment shown as one tab of a screen: told when its tab is tapped again and when the tab's
 * screen is released.
 */
public abstract class UITabFragment<V, T extends BasePresenter<V>> extends CCPFragment<V, T> {

    public abstract void onTabFragmentClick();

    public abstract void onReleaseTabUI();
}

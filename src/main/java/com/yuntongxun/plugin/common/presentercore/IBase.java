package com.yuntongxun.plugin.common.presentercore;

import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;

/**
 * A screen that works with a presenter of its view type.
 */
public interface IBase<V, T extends BasePresenter<V>> {

    T getPresenter();
}

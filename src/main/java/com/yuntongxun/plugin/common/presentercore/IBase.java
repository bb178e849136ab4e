package com.yuntongxun.plugin.common.presentercore;

import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;

/**
 * A screen with a presenter: it makes its presenter and is attached to it as the view V.
 */
public interface IBase<V, T extends BasePresenter<V>> {

    T getPresenter();
}

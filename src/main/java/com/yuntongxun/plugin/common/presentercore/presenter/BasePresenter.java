package com.yuntongxun.plugin.common.presentercore.presenter;

/**
 * A presenter holding its view while the screen lives.
 */
public abstract class BasePresenter<V> {

    protected V mView;

    public void attach(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public boolean isViewAttached() {
        return mView != null;
    }
}

package com.yuntongxun.plugin.common.presentercore.presenter;

/**
 * Base of the plug-in's presenters: holds the view it reports to while that view is attached.
 */
public abstract class BasePresenter<V> {

    protected V mView;

    public void attach(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}

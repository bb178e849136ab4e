package com.yuntongxun.plugin.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.yuntongxun.plugin.common.presentercore.IBase;
import com.yuntongxun.plugin.common.presentercore.presenter.BasePresenter;

/**
 * Activity counterpart of CCPFragment: obtains its presenter from getPresenter() before the
 * layout is built and attaches itself as the view type V; the presenter is detached on destroy.
 */
public abstract class SuperPresenterActivity<V, T extends BasePresenter<V>> extends RongXinCompatActivity implements IBase<V, T> {

    protected T mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mPresenter = getPresenter();
        if (mPresenter != null) {
            mPresenter.attach((V) this);
        }
        super.onCreate(savedInstanceState);
    }

    /** A broadcast of the screen's getReceiverAction() arrived. */
    protected void handleReceiver(Context context, Intent intent) {
    }

    @Override
    protected void onHandleReceiver(Context context, Intent intent) {
        super.onHandleReceiver(context, intent);
        handleReceiver(context, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
    }
}

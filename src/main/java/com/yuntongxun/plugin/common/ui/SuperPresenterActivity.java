package com.yuntongxun.plugin.common.ui;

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
    }
}

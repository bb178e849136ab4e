/*
 * Presenter that submits a bank card binding through BindBankCardModelImpl. As that model's
 * callback, it turns the returned message id into a next step chosen by the event tag fixed at
 * construction: tag 1001 moves to phone captcha entry, and any other tag starts a countdown.
 * Errors pass unchanged to the BindCardCallback.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.BindBankCardModel;
import com.ralnebex.redpacketsdk.model.impl.BindBankCardModelImpl;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.callback.BindCardCallback;

/**
 * 用于绑卡动作的Presenter
 */

public class BindCardPresenter implements RPValueCallback<String> {

    private int eventTag;
    private BindBankCardModel mBindBankCardModel;
    private BindCardCallback mCallback;

    public BindCardPresenter(Context context, int eventTag, BindCardCallback bindCardCallback) {
        this.mCallback = bindCardCallback;
        this.eventTag = eventTag;
        mBindBankCardModel = new BindBankCardModelImpl(context, this);
    }

    public void bindBankCard(BankInfo bankInfo) {
        mBindBankCardModel.bindBankCard(bankInfo);
    }

    @Override
    public void onSuccess(String messageId) {
        if (eventTag == 1001) {
            mCallback.toPhoneCaptcha(messageId);
        } else {
            mCallback.startCountdown(messageId);
        }
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        mCallback.onError(errorCode, errorMsg);
    }
}

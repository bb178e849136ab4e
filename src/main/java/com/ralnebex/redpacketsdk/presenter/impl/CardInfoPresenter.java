/*
 * Presenter that loads the user's card info through UserCardInfoModelImpl and, as that model's
 * callback, sends the user either to withdrawal or to card binding.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.UserCardInfoModel;
import com.ralnebex.redpacketsdk.model.impl.UserCardInfoModelImpl;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.callback.CardInfoCallBack;

/**
 * 获取用户银行卡信息的presenter
 */
public class CardInfoPresenter implements RPValueCallback<WithdrawInfo> {

    private UserCardInfoModel mGetUserCardInfoModel;
    private CardInfoCallBack mCallback;

    public CardInfoPresenter(Context context, CardInfoCallBack cardInfoCallBack) {
        this.mCallback = cardInfoCallBack;
        mGetUserCardInfoModel = new UserCardInfoModelImpl(context, this);
    }

    public void getUserCardInfo() {
        mGetUserCardInfoModel.loadUserCardInfo();
    }

    /**
     * 用户银行卡信息获取成功
     */
    @Override
    public void onSuccess(WithdrawInfo cardResponse) {
        // A bound card (isBindCard 1) with payPwd "1" goes to withdrawal, and a bound card with
        // payPwd "0" calls toBindBankCard(0). Every other case, including a bound card with any
        // other payPwd value, calls toBindBankCard(1).
        if (cardResponse.isBindCard == 1 && cardResponse.payPwd.equals("1")) { //已经绑卡
            mCallback.toWithdrawMoney(cardResponse);
        } else if (cardResponse.isBindCard == 1 && cardResponse.payPwd.equals("0")) {
            mCallback.toBindBankCard(0);
        } else {  //未绑卡
            mCallback.toBindBankCard(1);
        }
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        mCallback.onInfoError(errorCode, errorMsg);
    }
}

package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.WithdrawInfo;

/**
 * Where withdrawing leads: to the withdraw form, or first to binding a card or setting a pay password.
 */
public interface CardInfoCallBack {
    void toWithdrawMoney(WithdrawInfo info);

    void toBindBankCard(int type);

    void onInfoError(String code, String message);
}

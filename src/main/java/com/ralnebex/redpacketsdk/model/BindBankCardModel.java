package com.ralnebex.redpacketsdk.model;

import com.ralnebex.redpacketsdk.bean.BankInfo;

/**
 * Binds a bank card to the wallet.
 */
public interface BindBankCardModel {
    void bindBankCard(BankInfo bankInfo);
}

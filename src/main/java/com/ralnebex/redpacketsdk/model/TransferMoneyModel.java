package com.ralnebex.redpacketsdk.model;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Pays a transfer from the wallet.
 */
public interface TransferMoneyModel {
    void transferMoney(RedPacketInfo info);
}

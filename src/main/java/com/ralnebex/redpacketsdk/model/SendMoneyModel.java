package com.ralnebex.redpacketsdk.model;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Pays a red packet from the wallet.
 */
public interface SendMoneyModel {
    void sendMoney(RedPacketInfo info);
}

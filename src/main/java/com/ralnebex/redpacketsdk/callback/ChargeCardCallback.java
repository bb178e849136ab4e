package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * How a recharge is paid: a card to charge, a card to add, or no card within its limit.
 */
public interface ChargeCardCallback {
    void showAddCardDialog(RedPacketInfo info, PayInfo payInfo);

    void showErrorTipDialog(int type, PayInfo payInfo);

    void showChargeDialog(RedPacketInfo info, PayInfo payInfo);

    void onChargeCardError(String code, String message);
}

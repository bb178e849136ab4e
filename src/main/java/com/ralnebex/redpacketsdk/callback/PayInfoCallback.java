package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * How a payment goes on: with the pay password, without it, by adding a card, or a tip why not.
 */
public interface PayInfoCallback {
    void showPayInfoError(String code, String message);

    void showPayTipDialog(int type, PayInfo payInfo);

    void showPwdDialog(RedPacketInfo info, PayInfo payInfo);

    void showNoPwdDialog(RedPacketInfo info, PayInfo payInfo);

    void showAddCardPayDialog(RedPacketInfo info, PayInfo payInfo, int type);
}

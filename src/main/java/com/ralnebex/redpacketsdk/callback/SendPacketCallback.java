package com.ralnebex.redpacketsdk.callback;

/**
 * Outcome of sending a red packet or a transfer.
 */
public interface SendPacketCallback {
    void sendPacketToChat(String redPacketId);

    void sendPacketError(int errorType, String message);

    void showDeviceSmsDialog(String billRef, String phoneNo);

    void showPayPwdErrorDialog(String code, String message);
}

package com.ralnebex.redpacketsdk.callback;

/**
 * Outcome of grabbing a red packet.
 */
public interface ReceivePacketCallback {
    void showAveragePacketOut();

    void showRandomPacketOut();

    void onReceivePacketError(String code, String message);

    void showReceivePacket(String sendId, String amount);
}

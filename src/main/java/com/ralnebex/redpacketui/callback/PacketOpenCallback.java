package com.ralnebex.redpacketui.callback;

/**
 * Outcome of the open dialog: the packet was opened, or why not.
 */
public interface PacketOpenCallback {
    void onSuccess(String redPacketToken);

    void onError(String code, String message);
}

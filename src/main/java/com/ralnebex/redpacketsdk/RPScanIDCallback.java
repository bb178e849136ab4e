package com.ralnebex.redpacketsdk;

/**
 * Result of an identity card scan: the holder's name and the card number.
 */
public interface RPScanIDCallback {
    void onSuccess(String accountName, String cardId);
}

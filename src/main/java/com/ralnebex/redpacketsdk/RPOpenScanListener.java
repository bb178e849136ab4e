package com.ralnebex.redpacketsdk;

/**
 * The host app's card scanners, for bank cards and identity cards.
 */
public interface RPOpenScanListener {
    void onOpenBankScan(RPValueCallback<String> callback);

    void onOpenIDScan(RPScanIDCallback callback);
}

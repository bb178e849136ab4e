package com.ralnebex.redpacketsdk;

/**
 * Asked by the red-packet SDK to scan a bank card or an identity card.
 */
public interface RPOpenScanListener {

    void onOpenBankScan(RPValueCallback<String> callback);

    void onOpenIDScan(RPScanIDCallback callback);
}

package com.ralnebex.redpacketsdk.model;

/**
 * Loads the wallet's means of payment.
 */
public interface PayInfoModel {
    void requestPayInfo();
}

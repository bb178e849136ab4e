package com.ralnebex.redpacketsdk.model;

/**
 * Loads the cards a recharge can be paid with.
 */
public interface ChargeCardModel {
    void loadPayTypes();
}

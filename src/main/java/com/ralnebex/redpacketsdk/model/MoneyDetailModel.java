package com.ralnebex.redpacketsdk.model;

/**
 * Loads a red packet's details and receivers.
 */
public interface MoneyDetailModel {
    void loadMoneyDetail(String redPacketId, int page, int pageSize);
}

package com.ralnebex.redpacketsdk.model;

/**
 * Loads the withdraw card and pay-password state.
 */
public interface UserCardInfoModel {
    void loadUserCardInfo();
}

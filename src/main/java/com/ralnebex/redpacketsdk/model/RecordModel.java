package com.ralnebex.redpacketsdk.model;

/**
 * Loads pages of sent or received red packets.
 */
public interface RecordModel {
    void loadRecords(int pageNo, int pageSize);
}

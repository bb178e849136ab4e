package com.ralnebex.redpacketsdk.model;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Grabs a share of a red packet.
 */
public interface ReceiveMoneyModel {
    void requestReceive(RedPacketInfo info);
}

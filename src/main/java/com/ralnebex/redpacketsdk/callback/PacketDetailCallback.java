package com.ralnebex.redpacketsdk.callback;

import java.util.HashMap;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * Details of a red packet: one receiver, or a group packet with its receivers.
 */
public interface PacketDetailCallback {
    void showDetailError(String errorCode, String errorMessage);

    void showGroupPacketDetail(HashMap<String, Object> data, String totalAmount, String totalSize, String remainingSize);

    void showSinglePacketDetail(RedPacketInfo info);
}

package com.ralnebex.redpacketsdk.callback;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;

/**
 * What opening a red packet shows: the open dialog, or the details of one already opened.
 */
public interface OpenPacketCallback {
    void openPacketDialog(RedPacketInfo info, String redPacketToken);

    void showPacketDetail(RedPacketInfo info);

    void onError(String errorCode, String errorMessage);
}

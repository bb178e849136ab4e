package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;
import android.net.Uri;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.callback.OpenPacketCallback;
import com.ralnebex.redpacketsdk.model.impl.RPRequest;

import org.json.JSONObject;

/**
 * Looks up a received packet before it is opened. A packet this user already took, or a one-to-one
 * packet they sent, goes straight to its details; any other shows the open dialog, which tells an
 * emptied packet from one still open by its status.
 */
public class OpenPacketPresenter implements RPValueCallback<RedPacketInfo> {
    private final RedPacketInfo mInfo;
    private final OpenPacketCallback mCallback;

    public OpenPacketPresenter(Context context, RedPacketInfo info, OpenPacketCallback callback) {
        mInfo = info;
        mCallback = callback;
    }

    public void openRedPacket(String redPacketId, int page, int pageSize) {
        RPRequest.get("api/hongbao/status?id=" + Uri.encode(redPacketId), this, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                onSuccess(RPRequest.bean(data, RedPacketInfo.class));
            }
        });
    }

    @Override
    public void onSuccess(RedPacketInfo packet) {
        packet.moneyMsgDirect = mInfo.moneyMsgDirect;
        packet.toNickName = mInfo.toNickName;
        packet.toAvatarUrl = mInfo.toAvatarUrl;
        packet.chatType = mInfo.chatType;
        boolean taken = packet.myAmount != null && !packet.myAmount.isEmpty();
        boolean ownSingle = "SEND".equals(mInfo.moneyMsgDirect) && mInfo.chatType == 1;
        if (taken || ownSingle) {
            mCallback.showPacketDetail(packet);
        } else {
            mCallback.openPacketDialog(packet, packet.redPacketId);
        }
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        mCallback.onError(errorCode, errorMsg);
    }
}

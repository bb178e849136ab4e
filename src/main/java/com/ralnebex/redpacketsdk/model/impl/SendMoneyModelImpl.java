package com.ralnebex.redpacketsdk.model.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.model.SendMoneyModel;
import org.json.JSONObject;

/**
 * Pays a red packet from the change; the answer is the packet's id.
 */
public class SendMoneyModelImpl implements SendMoneyModel {
    private final RPValueCallback<String> callback;

    public SendMoneyModelImpl(Context context, RPValueCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void sendMoney(RedPacketInfo info) {
        RPRequest.post("api/hongbao/send", RPRequest.json(info), callback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(data.optString("id"));
            }
        });
    }
}

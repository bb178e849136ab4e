package com.ralnebex.redpacketsdk.model.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.model.TransferMoneyModel;
import org.json.JSONObject;

/**
 * Pays a transfer from the change; the answer is the transfer's id.
 */
public class TransferMoneyModelImpl implements TransferMoneyModel {
    private final RPValueCallback<String> callback;

    public TransferMoneyModelImpl(Context context, RPValueCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void transferMoney(RedPacketInfo info) {
        RPRequest.post("api/transfer", RPRequest.json(info), callback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(data.optString("id"));
            }
        });
    }
}

package com.ralnebex.redpacketsdk.model.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.model.PayInfoModel;
import org.json.JSONObject;

/**
 * Loads the wallet's balance, cards, password state and limits.
 */
public class PayInfoModelImpl implements PayInfoModel {
    private final RPValueCallback<PayInfo> callback;

    public PayInfoModelImpl(Context context, RPValueCallback<PayInfo> callback) {
        this.callback = callback;
    }

    @Override
    public void requestPayInfo() {
        RPRequest.get("api/wallet/payinfo", callback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(RPRequest.bean(data, PayInfo.class));
            }
        });
    }
}

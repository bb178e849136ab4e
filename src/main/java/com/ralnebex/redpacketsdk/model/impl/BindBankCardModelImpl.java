package com.ralnebex.redpacketsdk.model.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.model.BindBankCardModel;
import org.json.JSONObject;

/**
 * Binds a card; the server answers with the id of the SMS code it sent.
 */
public class BindBankCardModelImpl implements BindBankCardModel {
    private final RPValueCallback<String> callback;

    public BindBankCardModelImpl(Context context, RPValueCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void bindBankCard(BankInfo bankInfo) {
        RPRequest.post("api/card/bind", RPRequest.json(bankInfo), callback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(data.optString("messageId"));
            }
        });
    }
}

package com.ralnebex.redpacketsdk.model.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.model.ChargeCardModel;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Loads the bound cards a recharge can be paid with.
 */
public class ChargeCardModelImpl implements ChargeCardModel {
    private final RPValueCallback<ArrayList<PayTypeInfo>> callback;

    public ChargeCardModelImpl(Context context, RPValueCallback<ArrayList<PayTypeInfo>> callback) {
        this.callback = callback;
    }

    @Override
    public void loadPayTypes() {
        RPRequest.get("api/wallet/cards", callback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(BankCardInfoModelImpl.list(data, "list", PayTypeInfo.class));
            }
        });
    }
}

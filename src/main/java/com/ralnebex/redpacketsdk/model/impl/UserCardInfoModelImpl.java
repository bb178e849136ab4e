package com.ralnebex.redpacketsdk.model.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.model.UserCardInfoModel;
import org.json.JSONObject;

/**
 * Loads whether a card is bound and a pay password set.
 */
public class UserCardInfoModelImpl implements UserCardInfoModel {
    private final RPValueCallback<WithdrawInfo> callback;

    public UserCardInfoModelImpl(Context context, RPValueCallback<WithdrawInfo> callback) {
        this.callback = callback;
    }

    @Override
    public void loadUserCardInfo() {
        RPRequest.get("api/wallet/withdrawinfo", callback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(RPRequest.bean(data, WithdrawInfo.class));
            }
        });
    }
}

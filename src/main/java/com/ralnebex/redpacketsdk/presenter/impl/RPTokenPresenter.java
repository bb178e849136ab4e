package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.model.impl.RPRequest;

import org.json.JSONObject;

/**
 * Gets a red-packet token with the IM account (the EASEMOB and YTX ways of signing in).
 */
public class RPTokenPresenter {
    private final RPValueCallback<String> mCallback;

    @SuppressWarnings("unchecked")
    public RPTokenPresenter(Context context, RPValueCallback callback) {
        mCallback = callback;
    }

    public void initRPToken(TokenData tokenData) {
        RPRequest.post("api/auth/imtoken", RPRequest.json(tokenData), mCallback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                mCallback.onSuccess(data.optString("token"));
            }
        });
    }
}

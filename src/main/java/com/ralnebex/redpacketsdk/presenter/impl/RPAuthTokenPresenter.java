package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.model.impl.RPRequest;

import org.json.JSONObject;

/**
 * Trades the host app's sign for a red-packet token (the SIGN way of signing in).
 */
public class RPAuthTokenPresenter {
    private final RPValueCallback<String> mCallback;

    @SuppressWarnings("unchecked")
    public RPAuthTokenPresenter(Context context, RPValueCallback callback) {
        mCallback = callback;
    }

    public void initAuthToken(TokenData tokenData) {
        RPRequest.post("api/auth/token", RPRequest.json(tokenData), mCallback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                mCallback.onSuccess(data.optString("token"));
            }
        });
    }
}

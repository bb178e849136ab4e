package com.ralnebex.redpacketsdk.model.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import org.json.JSONObject;

/**
 * Asks the server for the id of a packet or transfer about to be paid.
 */
public class RedPacketIdFetcher {
    private final RPValueCallback<String> callback;

    public RedPacketIdFetcher(Context context, RPValueCallback<String> callback) {
        this.callback = callback;
    }

    public void fetch() {
        RPRequest.get("api/hongbao/id", callback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess(data.optString("id"));
            }
        });
    }
}

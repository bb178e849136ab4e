package com.ralnebex.redpacketsdk.model.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.model.ReceiveMoneyModel;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grabs a share; the answer holds the packet's ID and MyAmount.
 */
public class ReceiveMoneyModelImpl implements ReceiveMoneyModel {
    private final RPValueCallback<Map<String, String>> callback;

    public ReceiveMoneyModelImpl(Context context, RPValueCallback<Map<String, String>> callback) {
        this.callback = callback;
    }

    @Override
    public void requestReceive(RedPacketInfo info) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", info.redPacketId);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        RPRequest.post("api/hongbao/receive", body, callback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                Map<String, String> map = new HashMap<>();
                map.put("ID", data.optString("id"));
                map.put("MyAmount", data.optString("myAmount"));
                callback.onSuccess(map);
            }
        });
    }
}

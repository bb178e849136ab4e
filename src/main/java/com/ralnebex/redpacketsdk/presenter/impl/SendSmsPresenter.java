package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.model.impl.RPRequest;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks for an SMS code to confirm a payment on a new device; the answer holds the bill's reference
 * and the phone it went to.
 */
public class SendSmsPresenter {
    private final RPValueCallback<HashMap<String, String>> mCallback;

    public SendSmsPresenter(Context context, RPValueCallback<HashMap<String, String>> callback) {
        mCallback = callback;
    }

    public void sendSms() {
        RPRequest.post("api/sms", null, mCallback, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                HashMap<String, String> map = new HashMap<>();
                map.put("billRef", data.optString("billRef"));
                map.put("phoneNo", data.optString("phoneNo"));
                mCallback.onSuccess(map);
            }
        });
    }
}

package com.ralnebex.redpacketsdk.presenter.impl;

import android.content.Context;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.callback.SettingCallback;
import com.ralnebex.redpacketsdk.model.impl.RPRequest;
import com.ralnebex.redpacketsdk.utils.RPLogger;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import org.json.JSONObject;

/**
 * Loads the wallet service's settings (who runs it) and keeps them with their time.
 */
public class SettingPresenter implements RPValueCallback<Object> {
    private final SettingCallback mCallback;

    public SettingPresenter(Context context, SettingCallback callback) {
        mCallback = callback;
    }

    public void initSetting() {
        RPRequest.get("api/setting", this, new RPRequest.DataListener() {
            @Override
            public void onData(JSONObject data) {
                RPPreferenceManager.getInstance().setSetting(data.optString("ownerName"));
                mCallback.initSettingSuccess();
            }
        });
    }

    @Override
    public void onSuccess(Object value) {
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        RPLogger.log("SettingPresenter", "setting not loaded: " + errorMsg);
    }
}

package com.ralnebex.redpacketsdk.callback;

/**
 * Progress of getting the red-packet token and the settings that follow it.
 */
public interface RPTokenCallback {
    void onTokenSuccess();

    void onSettingSuccess();

    void onError(String code, String message);
}

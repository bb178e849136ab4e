package com.ralnebex.redpacketsdk;

/**
 * Outcome of an action that returns no value.
 */
public interface RPCallback {
    void onSuccess();

    void onError(String errorCode, String errorMsg);
}

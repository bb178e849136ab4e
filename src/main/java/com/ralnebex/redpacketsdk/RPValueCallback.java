package com.ralnebex.redpacketsdk;

/**
 * Answer of an SDK request: the value, or the error code and message.
 */
public interface RPValueCallback<T> {
    void onSuccess(T value);

    void onError(String errorCode, String errorMsg);
}

package com.ralnebex.redpacketsdk;

/**
 * Answer of an asynchronous red-packet request: a value or an error code with its message.
 */
public interface RPValueCallback<T> {

    default void onSuccess(T value) {
    }

    default void onError(String errorCode, String message) {
    }
}

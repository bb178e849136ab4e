package com.yuntongxun.plugin.common.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A main-thread handler that runs its callback when a message is due; when the callback asks
 * for it (returns true) or the handler repeats, the same delay is scheduled again.
 */
public class CoreHandler extends Handler {

    public interface HandlerCallbck {
        /** Returns true to be called again after the same delay. */
        boolean dispatchMessage();
    }

    private final HandlerCallbck mCallback;
    private final boolean mLooping;
    private long mDelay;

    public CoreHandler(HandlerCallbck callback, boolean looping) {
        super(Looper.getMainLooper());
        mCallback = callback;
        mLooping = looping;
    }

    public void sendEmptyMessageDelayed(long delayMillis) {
        mDelay = delayMillis;
        removeMessages(0);
        sendEmptyMessageDelayed(0, delayMillis);
    }

    public void stopTimer() {
        removeMessages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        if (mCallback == null) {
            return;
        }
        if (mCallback.dispatchMessage() || mLooping) {
            sendEmptyMessageDelayed(0, mDelay);
        }
    }
}

package com.yuntongxun.plugin.common.common;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * The screens under the one being swiped back: each hears how far the swipe went and how it ended.
 */
public class SwipeActivityManager {

    public interface SwipeListener {
        void onScrollParent(float current);

        void notifySettle(boolean swipeBack, int xVel);
    }

    private static final LinkedList<WeakReference<SwipeListener>> CALLBACKS = new LinkedList<>();

    public static synchronized void pushCallback(SwipeListener listener) {
        CALLBACKS.addFirst(new WeakReference<>(listener));
    }

    public static synchronized boolean popCallback(SwipeListener listener) {
        for (WeakReference<SwipeListener> ref : CALLBACKS) {
            if (ref.get() == listener) {
                CALLBACKS.remove(ref);
                return true;
            }
        }
        return false;
    }

    public static synchronized void notifySwipe(float current) {
        SwipeListener top = CALLBACKS.isEmpty() ? null : CALLBACKS.getFirst().get();
        if (top != null) top.onScrollParent(current);
    }

    public static synchronized void notifySettle(boolean swipeBack, int xVel) {
        SwipeListener top = CALLBACKS.isEmpty() ? null : CALLBACKS.getFirst().get();
        if (top != null) top.notifySettle(swipeBack, xVel);
    }
}

package com.yuntongxun.plugin.common.common;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * The screens that follow a swipe-back of the screen above them, innermost last.
 */
public class SwipeActivityManager {

    public interface SwipeListener {
        /** The screen above is swiped to the given fraction (0..1) of the way out. */
        void onScrollParent(float current);

        /** The swipe above ended: swiped away or back in place, at the given speed. */
        void notifySettle(boolean swipeBack, int xVel);

        boolean isEnableGesture();

        void onDealDecorView();
    }

    private static final LinkedList<WeakReference<SwipeListener>> CALLBACKS = new LinkedList<>();

    public static void pushCallback(SwipeListener listener) {
        CALLBACKS.add(0, new WeakReference<>(listener));
    }

    public static boolean popCallback(SwipeListener listener) {
        for (int i = 0; i < CALLBACKS.size(); i++) {
            if (CALLBACKS.get(i).get() == listener) {
                CALLBACKS.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Tells the screen under the swiped one how far it has gone. */
    public static void notifySwipe(float current) {
        if (!CALLBACKS.isEmpty() && CALLBACKS.get(0).get() != null) {
            CALLBACKS.get(0).get().onScrollParent(current);
        }
    }
}

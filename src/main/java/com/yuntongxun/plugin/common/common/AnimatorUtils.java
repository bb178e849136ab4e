package com.yuntongxun.plugin.common.common;

import android.animation.Animator;
import android.view.View;

/**
 * Horizontal moves of the screen under a screen being swiped away.
 */
public class AnimatorUtils {

    /** Puts the view at the given horizontal offset at once. */
    public static void startViewAnimation(View view, float offset) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setTranslationX(offset);
    }

    /** Moves the view to the given horizontal offset over the duration. */
    public static void updateViewAnimation(View view, long duration, int offset, Animator.AnimatorListener listener) {
        if (view == null) {
            return;
        }
        view.animate().translationX(offset).setDuration(duration).setListener(listener).start();
    }
}

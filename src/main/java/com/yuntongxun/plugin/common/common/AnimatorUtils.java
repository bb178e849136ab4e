package com.yuntongxun.plugin.common.common;

import android.animation.Animator;
import android.view.View;

/**
 * Horizontal slides of a screen while another is swiped away.
 */
public class AnimatorUtils {

    public static void startViewAnimation(View view, float translationX) {
        if (view == null) return;
        view.animate().cancel();
        view.setTranslationX(translationX);
    }

    public static void updateViewAnimation(View view, long duration, int translationX, Animator.AnimatorListener listener) {
        if (view == null) return;
        view.animate().cancel();
        view.animate().translationX(translationX).setDuration(duration).setListener(listener).start();
    }
}

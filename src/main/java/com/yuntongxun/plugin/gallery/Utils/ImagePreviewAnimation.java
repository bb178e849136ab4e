package com.yuntongxun.plugin.gallery.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom of a full-screen picture page from and back to the thumbnail it was opened from: the page
 * is scaled and moved between the thumbnail's bounds (setPreviewParams) and the page's own size
 * (setImageViewSize).
 */
public class ImagePreviewAnimation {

    public interface OnImagePreviewAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    public interface OnImagePreviewBackListener {
        /** The thumbnail bounds the page shrinks to, in the page's coordinates. */
        void onFinalBounds(int left, int top, int width, int height);
    }

    private static final long DURATION = 250;

    private int mViewWidth;
    private int mViewHeight;
    private int mLeft;
    private int mTop;
    private int mWidth;
    private int mHeight;

    public ImagePreviewAnimation(Context context) {
    }

    public void setImageViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    public void setPreviewParams(int left, int top, int width, int height) {
        mLeft = left;
        mTop = top;
        mWidth = width;
        mHeight = height;
    }

    private float scaleX() {
        return mViewWidth <= 0 || mWidth <= 0 ? 1f : (float) mWidth / mViewWidth;
    }

    private float scaleY() {
        return mViewHeight <= 0 || mHeight <= 0 ? 1f : (float) mHeight / mViewHeight;
    }

    public void startEnterAnimation(View pageRoot, ImageView holder, final OnImagePreviewAnimationListener listener) {
        pageRoot.setPivotX(0);
        pageRoot.setPivotY(0);
        pageRoot.setScaleX(scaleX());
        pageRoot.setScaleY(scaleY());
        pageRoot.setTranslationX(mLeft);
        pageRoot.setTranslationY(mTop);
        pageRoot.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(DURATION)
                .setListener(adapter(listener)).start();
    }

    public void startExitAnimation(View pageRoot, ImageView holder, final OnImagePreviewAnimationListener listener,
                                   OnImagePreviewBackListener backListener) {
        if (backListener != null) {
            backListener.onFinalBounds(mLeft, mTop, mLeft + mWidth, mTop + mHeight);
        }
        pageRoot.setPivotX(0);
        pageRoot.setPivotY(0);
        pageRoot.animate().scaleX(scaleX()).scaleY(scaleY()).translationX(mLeft).translationY(mTop).alpha(0f)
                .setDuration(DURATION).setListener(adapter(listener)).start();
    }

    private static Animator.AnimatorListener adapter(final OnImagePreviewAnimationListener listener) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        };
    }
}

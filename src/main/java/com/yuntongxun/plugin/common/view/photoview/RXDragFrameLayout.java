package com.yuntongxun.plugin.common.view.photoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holder of a full-screen picture that can be dragged away to close it: while dragging, the
 * content follows the finger and the background fades (alpha reported); released far enough
 * down, the exit listener runs, otherwise it springs back. A tap without drag is reported too.
 */
public class RXDragFrameLayout extends FrameLayout {

    public interface OnDispatchTouchEventListener {
        /** Whether a drag may start now. */
        boolean onDispatchTouchEvent();

        void onDispatchMotionEvent(RXDragFrameLayout layout, float alpha);
    }

    public interface OnExitListener {
        boolean onExit(RXDragFrameLayout layout, float x, float y, float rotateXAngle, float rotateYAngle, float scale);
    }

    public interface OnTapListener {
        void onTap(RXDragFrameLayout frameLayout);
    }

    private OnDispatchTouchEventListener mDispatchListener;
    private OnExitListener mOnExitListener;
    private OnTapListener mOnTapListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public RXDragFrameLayout(Context context) {
        this(context, null);
    }

    public RXDragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener l) {
        mDispatchListener = l;
    }

    public void setOnExitListener(OnExitListener l) {
        mOnExitListener = l;
    }

    public void setOnTapListener(OnTapListener l) {
        mOnTapListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() == 1 && ev.getY() - mDownY > mTouchSlop
                        && mDispatchListener != null && mDispatchListener.onDispatchTouchEvent()) {
                    mDragging = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    float alpha = 1f - Math.min(1f, Math.abs(dy) / Math.max(1, getHeight()));
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setTranslationX(dx);
                        getChildAt(i).setTranslationY(dy);
                    }
                    setBackgroundColor(Color.argb((int) (255 * alpha), 0, 0, 0));
                    if (mDispatchListener != null) {
                        mDispatchListener.onDispatchMotionEvent(this, alpha);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    if (dy > getHeight() / 4f && mOnExitListener != null) {
                        mOnExitListener.onExit(this, dx, dy, 0, 0, 1f);
                    } else {
                        for (int i = 0; i < getChildCount(); i++) {
                            getChildAt(i).setTranslationX(0);
                            getChildAt(i).setTranslationY(0);
                        }
                        setBackgroundColor(Color.BLACK);
                    }
                } else if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop && mOnTapListener != null) {
                    mOnTapListener.onTap(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setTranslationX(0);
                        getChildAt(i).setTranslationY(0);
                    }
                    setBackgroundColor(Color.BLACK);
                }
                return true;
            default:
                return true;
        }
    }
}

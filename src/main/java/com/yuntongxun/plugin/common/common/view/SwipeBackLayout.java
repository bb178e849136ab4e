package com.yuntongxun.plugin.common.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a screen's content so that a drag from the left edge moves it right; released past a
 * third of the width the screen is swiped away (the delegate closes it), otherwise it returns.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeGestureDelegate {
        void onSwipeBack();

        void onDragging();

        void onCancel();
    }

    public boolean mScrolling;
    private boolean mEnableGesture = true;
    private View mContentView;
    private OnSwipeGestureDelegate mDelegate;
    private float mDownX;
    private final int mEdge;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdge = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    public void init() {
        mScrolling = false;
    }

    public void setContentView(View view) {
        mContentView = view;
    }

    public void setSwipeGestureDelegate(OnSwipeGestureDelegate delegate) {
        mDelegate = delegate;
    }

    public void setEnableGesture(boolean enable) {
        mEnableGesture = enable;
    }

    public boolean isSwipeBacking() {
        return mScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnableGesture || mContentView == null) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && mDownX < mEdge && ev.getX() - mDownX > mEdge;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mContentView == null) {
            return false;
        }
        float dx = Math.max(0, ev.getX() - mDownX);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mScrolling = true;
                mContentView.setTranslationX(dx);
                if (mDelegate != null) {
                    mDelegate.onDragging();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrolling = false;
                if (dx > getWidth() / 3f && mDelegate != null) {
                    mDelegate.onSwipeBack();
                } else {
                    mContentView.setTranslationX(0);
                    if (mDelegate != null) {
                        mDelegate.onCancel();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}

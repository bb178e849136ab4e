package com.yuntongxun.plugin.common.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.yuntongxun.plugin.common.common.SwipeActivityManager;

/**
 * Holds a screen's content and lets it be dragged right from the left edge; dragged past a third
 * of the width, the screen is swiped back (closed).
 */
public class SwipeBackLayout extends FrameLayout {

    public interface OnSwipeGestureDelegate {
        boolean isEnableGesture();

        void onDealDecorView();

        void onSwipeBack();

        void onDragging();

        void onCancel();
    }

    public boolean mScrolling;
    private View mContentView;
    private OnSwipeGestureDelegate mDelegate;
    private boolean mEnableGesture = true;
    private boolean mSwipeBacking;
    private float mDownX;
    private final float mEdge;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEdge = 24 * context.getResources().getDisplayMetrics().density;
    }

    public void init() {
        mScrolling = false;
        mSwipeBacking = false;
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
        return mSwipeBacking;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnableGesture || mContentView == null) return false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() <= mEdge) {
            mDownX = ev.getX();
            mScrolling = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrolling || mContentView == null) return super.onTouchEvent(ev);
        float dx = Math.max(0, ev.getX() - mDownX);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mContentView.setTranslationX(dx);
                if (mDelegate != null) mDelegate.onDragging();
                SwipeActivityManager.notifySwipe(getWidth() == 0 ? 0 : dx / getWidth());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrolling = false;
                boolean back = dx > getWidth() / 3f;
                SwipeActivityManager.notifySettle(back, 0);
                if (back) {
                    mSwipeBacking = true;
                    if (mDelegate != null) mDelegate.onSwipeBack();
                } else {
                    mContentView.setTranslationX(0);
                    if (mDelegate != null) mDelegate.onCancel();
                }
                return true;
            default:
                return true;
        }
    }
}

package com.yuntongxun.plugin.common.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Holds a list and loads more when it is pulled past its top or bottom: a pull down while the
 * list reports it is at its top starts the top refresh (unless everything above is shown), a pull
 * up at its bottom starts the bottom refresh. forceTopLoadData/forceBottomLoadData show or end the
 * loading indicator.
 */
public class RXPullDownView extends LinearLayout {

    public interface OnStartTopRefreshListener {
        boolean startTopRefresh();
    }

    public interface OnStartBottomRefreshListener {
        boolean startBottomRefresh();
    }

    public interface OnViewScrollTopListener {
        boolean isViewTop();
    }

    public interface OnViewScrollBottomListener {
        boolean isViewBottom();
    }

    private final ProgressBar mTopView;
    private final ProgressBar mBottomView;
    private final int mTouchSlop;
    private boolean mTopVisible = true;
    private boolean mBottomVisible = true;
    private boolean mIsTopShowAll;
    private boolean mIsBottomShowAll;
    private float mDownY;
    private OnStartTopRefreshListener mOnStartTopRefreshListener;
    private OnStartBottomRefreshListener mOnStartBottomRefreshListener;
    private OnViewScrollTopListener mOnViewScrollTopListener;
    private OnViewScrollBottomListener mOnViewScrollBottomListener;

    public RXPullDownView(Context context) {
        this(context, null);
    }

    public RXPullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTopView = new ProgressBar(context);
        mBottomView = new ProgressBar(context);
        mTopView.setVisibility(GONE);
        mBottomView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mTopView, 0, lp);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mBottomView, lp2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && canPullTop()) {
                    return true;
                }
                if (dy < -mTouchSlop && canPullBottom()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && canPullTop()) {
                forceTopLoadData(true);
                mOnStartTopRefreshListener.startTopRefresh();
            } else if (dy < -mTouchSlop && canPullBottom()) {
                forceBottomLoadData(true);
                mOnStartBottomRefreshListener.startBottomRefresh();
            }
        }
        return true;
    }

    private boolean canPullTop() {
        return mTopVisible && !mIsTopShowAll && mOnStartTopRefreshListener != null
                && mOnViewScrollTopListener != null && mOnViewScrollTopListener.isViewTop();
    }

    private boolean canPullBottom() {
        return mBottomVisible && !mIsBottomShowAll && mOnStartBottomRefreshListener != null
                && mOnViewScrollBottomListener != null && mOnViewScrollBottomListener.isViewBottom();
    }

    /** Shows the top loading indicator, or hides it when loading has ended. */
    public void forceTopLoadData(boolean loading) {
        mTopView.setVisibility(loading && mTopVisible ? VISIBLE : GONE);
    }

    public void forceBottomLoadData(boolean loading) {
        mBottomView.setVisibility(loading && mBottomVisible ? VISIBLE : GONE);
    }

    public void setTopViewVisibility(boolean visible) {
        mTopVisible = visible;
        if (!visible) {
            mTopView.setVisibility(GONE);
        }
    }

    public void setBottomViewVisibility(boolean visible) {
        mBottomVisible = visible;
        if (!visible) {
            mBottomView.setVisibility(GONE);
        }
    }

    public void setIsTopShowAll(boolean showAll) {
        mIsTopShowAll = showAll;
    }

    public void setIsBottomShowAll(boolean showAll) {
        mIsBottomShowAll = showAll;
    }

    public int getTopViewHeight() {
        return mTopView.getVisibility() == VISIBLE ? mTopView.getHeight() : 0;
    }

    public void setOnStartTopRefreshListener(OnStartTopRefreshListener l) {
        mOnStartTopRefreshListener = l;
    }

    public void setOnStartBottomRefreshListener(OnStartBottomRefreshListener l) {
        mOnStartBottomRefreshListener = l;
    }

    public void setOnViewScrollTopListener(OnViewScrollTopListener l) {
        mOnViewScrollTopListener = l;
    }

    public void setOnViewScrollBottomListener(OnViewScrollBottomListener l) {
        mOnViewScrollBottomListener = l;
    }
}

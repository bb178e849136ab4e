package com.yuntongxun.plugin.location.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list that asks for its next page when scrolled to its end (a loading footer shows meanwhile).
 */
public class RXLoadMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private final ProgressBar mFooter;
    private boolean mScroll2Top = true;

    public RXLoadMoreListView(Context context) {
        this(context, null);
    }

    public RXLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooter = new ProgressBar(context);
        addFooterView(mFooter, null, false);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public void hideFooterViewLoading() {
        mFooter.setVisibility(GONE);
    }

    /** Whether the list is scrolled to its top. */
    public boolean getScroll2Top() {
        return mScroll2Top;
    }

    public void initOnScrollListener() {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mOnLoadMoreListener != null
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    mFooter.setVisibility(VISIBLE);
                    mOnLoadMoreListener.onLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mScroll2Top = firstVisibleItem == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getTop() >= 0);
            }
        });
    }
}

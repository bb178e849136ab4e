package com.yuntongxun.plugin.common.adapter.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer of a paged list. Mode 1: loading more; mode 2: nothing more to load; mode 3: the list
 * is empty and the empty tip is shown.
 */
public class LoadMoreView extends LinearLayout {

    public static final int MODE_LOADING = 1;
    public static final int MODE_END = 2;
    public static final int MODE_EMPTY = 3;

    private final ProgressBar mProgress;
    private final TextView mTip;
    private CharSequence mEmptyTip;

    public LoadMoreView(Context context) {
        this(context, null);
    }

    public LoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mProgress = new ProgressBar(context);
        addView(mProgress);
        mTip = new TextView(context);
        addView(mTip);
    }

    public void setEmptyTip(CharSequence tip) {
        mEmptyTip = tip;
    }

    public void switchMode(int mode) {
        mProgress.setVisibility(mode == MODE_LOADING ? View.VISIBLE : View.GONE);
        mTip.setVisibility(mode == MODE_EMPTY ? View.VISIBLE : View.GONE);
        mTip.setText(mode == MODE_EMPTY ? mEmptyTip : null);
    }
}

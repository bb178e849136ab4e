/*
 * Draws a row of page indicator dots, one ImageView per page, with the dot for the current page
 * marked selected. init stores the page count and an optional image resource, then calls
 * scrollToIndex. Each scrollToIndex call clears the row and rebuilds it, reusing dots cached by
 * position in mPageControlView and inflating only the ones not yet cached.
 */
package com.yuntongxun.plugin.gallery.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.yuntongxun.plugin.common.R;

import java.util.HashMap;
import java.util.Map;

public class RXPageControlView extends LinearLayout {

    private ImageView mSelectDot;

    private int mDotSource = R.layout.ytx_page_control_image;
    /**
     * -1 means keep whatever image the inflated dot layout defines.
     */
    private int mDotBackgroundRes = -1;
    private int mCount;

    private Map<Integer, ImageView> mPageControlView = new HashMap<Integer, ImageView>();

    private Context mContext;


    public RXPageControlView(Context context) {
        super(context);
        mContext = context;
    }

    public RXPageControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void scrollToIndex(int index) {
        // The cached dots are detached here so they can be added again below; without this,
        // addView would fail on a view that already has a parent.
        removeAllViews();
        // The row has already been emptied, so an index above the count leaves no dots. For
        // example, with mCount 3, index 3 draws three unselected dots, while index 4 draws
        // nothing.
        if (index > mCount) {
            return;
        }
        int count = mCount;
        for (int i = 0; i < count; i++) {
            mSelectDot = null;
            // Keys are stored in order from 0, so a size above i means position i is cached. A
            // cached dot keeps the image it was inflated with, even if a later init passes a
            // different resource.
            if (mPageControlView.size() > i) {
                mSelectDot = mPageControlView.get(i);
            }
            if (null == mSelectDot) {
                View container = View.inflate(mContext, mDotSource, null);
                mSelectDot = (ImageView) container.findViewById(R.id.ytx_page_control_img);
                if (mDotBackgroundRes != -1) {
                    mSelectDot.setImageResource(mDotBackgroundRes);
                }
                mPageControlView.put(i, mSelectDot);
            }
            mSelectDot.setSelected(index == i);
            addView(mSelectDot);
        }
    }

    public void init(int count, int currentIndex, int dotBackgroundRes) {
        mCount = count;
        mDotBackgroundRes = dotBackgroundRes;
        scrollToIndex(currentIndex);
    }

    public void init(int count, int currentIndex) {
        init(count, currentIndex, -1);
    }
}

package com.yuntongxun.plugin.common.common.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Holder of a list page: setListView inflates the page's layout into it, and
 * getRefreshableView() is the list found in that layout.
 */
public class CCPPullToRefreshListView extends FrameLayout {

    private ListView mListView;

    public CCPPullToRefreshListView(Context context) {
        super(context);
    }

    public CCPPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Inflates the layout that holds the list; pullEnabled is whether a pull refreshes it. */
    public void setListView(Activity activity, int layoutId, boolean pullEnabled) {
        removeAllViews();
        View content = LayoutInflater.from(activity).inflate(layoutId, this, false);
        addView(content);
        mListView = findList(content);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public ListView getRefreshableView() {
        return mListView;
    }
}

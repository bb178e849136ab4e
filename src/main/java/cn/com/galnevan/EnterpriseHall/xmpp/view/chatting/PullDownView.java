package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Holds the chat history list with a loading row above it: when the list reaches its top and
 * older messages are left (refresh allowed), the row shows and the next page is loaded.
 */
public class PullDownView extends LinearLayout {

    private final ProgressBar topView;
    private boolean topAllowRefresh;
    private boolean hasBottomViewWithoutScroll;
    private boolean loading;
    private OnRefreshAdapterDataListener refreshListener;
    private OnListViewTopListener topListener;
    private OnListViewBottomListener bottomListener;

    public PullDownView(Context context) {
        this(context, null);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topView = new ProgressBar(context);
        topView.setIndeterminate(true);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(topView, 0, params);
        topView.setVisibility(GONE);
    }

    /** Whether the loading row is shown at all (there is more to load). */
    public void setTopViewInitialize(boolean show) {
        topView.setVisibility(show ? VISIBLE : GONE);
    }

    /** True closes the top refresh (everything is shown), false opens it again. */
    public void setIsCloseTopAllowRefersh(boolean close) {
        topAllowRefresh = !close;
    }

    public void setHasbottomViewWithoutscroll(boolean has) {
        hasBottomViewWithoutScroll = has;
    }

    public void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener listener) {
        refreshListener = listener;
    }

    public void setOnListViewTopListener(OnListViewTopListener listener) {
        topListener = listener;
    }

    public void setOnListViewBottomListener(OnListViewBottomListener listener) {
        bottomListener = listener;
    }

    public int getTopViewHeight() {
        return topView.getVisibility() == VISIBLE ? topView.getHeight() : 0;
    }

    /** The list was scrolled to its first row: load the next page when that is allowed. */
    public void onTopReached() {
        if (!topAllowRefresh || loading || refreshListener == null) {
            return;
        }
        if (topListener != null && !topListener.isAtTop()) {
            return;
        }
        loading = true;
        topView.setVisibility(VISIBLE);
        post(new Runnable() {
            @Override
            public void run() {
                refreshListener.refreshData();
                loading = false;
            }
        });
    }

    public boolean isAtBottom() {
        return bottomListener == null || bottomListener.isAtBottom();
    }
}

/*
 * An ExpandableListView that draws a pinned header over its top edge, describing the group of the
 * first visible row. The header is never added as a child: it is measured in onMeasure, positioned
 * in onLayout and updateHeader, and drawn by hand in dispatchDraw. The adapter must also implement
 * PinnedHeaderAdapter, which reports the header state for a position, fills in the header and
 * stores each group's expanded flag. Both scrolling and layout call updateHeader with the group
 * and child of the first visible row.
 */
package cn.com.galnevan.EnterpriseHall.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 带分组头的ExpandableListView
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener {
    private View headerView;
    // 分组头部View的状态
    private int headerState;
    private PinnedHeaderAdapter pinnedAdapter = null;
    private int headerHeight, headerWidth;
    private boolean headerVisible;

    /**
     * 用于定义group头部和group状态的接口
     */
    public interface PinnedHeaderAdapter {
        /**
         * 取得group的展开状态：0未展开, 1已展开
         */
        int getGroupStatus(int groupPosition);
        /**
         * 根据不同的位置来获取头部状态：
         * 0 头部隐藏
         * 1 头部固定显示在顶部
         * 2 头部被下一个Group推起
         */
        int getHeaderState(int groupPosition, int childPosition);
        /**
         * 配置Group头部View
         */
        void configureHeader(View header, int groupPosition, int childPosition, int alpha);
        /**
         * 设置Group的展开状态
         */
        void setGroupExpanded(int groupPosition,int status);
    }

    public void setHeaderView(View view) {
        this.headerView = view;
        if (headerView != null) {
            // The header spans the full width and wraps its content height, and the list's fading
            // edge is turned off.
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            setFadingEdgeLength(0);
        } else {
            // With no header view set, nothing is drawn over the list.
            headerVisible = false;
        }
        // Makes onMeasure and onLayout run again to size and place the new header.
        requestLayout();
    }

    public View getHeaderView() {
        return headerView;
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerState = -1;
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerState = -1;
        init();
    }

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        headerState = -1;
        init();
    }

    private void init() {
        this.setOnScrollListener(this);
        setOnGroupClickListener(this);
    }//init

    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }//onTouchEvent

    /**
     * 设置Adapter
     */
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must also implement PinnedHeaderAdapter, or this cast throws
        // ClassCastException.
        pinnedAdapter = (PinnedHeaderAdapter) adapter;
    }//setAdapter

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The adapter's stored flag decides, not the list. A flag of 0 expands the group and
        // records 1, a flag of 1 collapses it and records 0, and any other value does nothing.
        // Returning true stops the list's own toggle from also running.
        if (pinnedAdapter.getGroupStatus(groupPosition) == INVISIBLE){//此时状态可以表示group是否展开
            pinnedAdapter.setGroupExpanded(groupPosition, VISIBLE);
            parent.expandGroup(groupPosition);
        }else if(pinnedAdapter.getGroupStatus(groupPosition) == VISIBLE){
            pinnedAdapter.setGroupExpanded(groupPosition, INVISIBLE);
            parent.collapseGroup(groupPosition);
        }
        return true;
    }
    //测量Child以及header的宽高（wrap_content）
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }

    }//onMeasure

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // getPackedPositionChild gives -1 when the first visible row is a group row.
        long flatPos = getExpandableListPosition(getFirstVisiblePosition());
        int groupPosition = ExpandableListView.getPackedPositionGroup(flatPos);
        int childPosition = ExpandableListView.getPackedPositionChild(flatPos);

        int state = (pinnedAdapter != null) ?
                pinnedAdapter.getHeaderState(groupPosition, childPosition) : INVISIBLE;
        //Child该状态没有改变，则不重新Layout
        if ((headerView != null) && (pinnedAdapter != null) && (state != headerState)) {
            headerState = state;
            headerView.layout(0, 0, headerWidth, headerHeight);
        }
        updateHeader(groupPosition,childPosition);
    }//onLayout

    public void updateHeader(int groupPosition, int childPosition){
        //没有header则直接返回
        if ((headerView == null) || (pinnedAdapter == null) || (((ExpandableListAdapter) pinnedAdapter).getGroupCount() == 0)) {return;}

        switch (pinnedAdapter.getHeaderState(groupPosition, childPosition)) {
            case INVISIBLE: {
                headerVisible = false;
                break;
            }
            case VISIBLE: {
                pinnedAdapter.configureHeader(headerView, groupPosition, childPosition, MAX_ALPHA);
                if (headerView.getTop() != 0)
                    headerView.layout(0, 0, headerWidth, headerHeight);
                headerVisible = true;
                break;
            }
            case PUSHED_UP: {
                int headerTop = 0, alpha = MAX_ALPHA;
                //child=0则达到最顶部
                View firstView = getChildAt(0);
                int bottom = firstView.getBottom();
                int headerHeight = headerView.getHeight();
                // Example: with a header height of 60 and the first row's bottom at 45, headerTop
                // is -15 and alpha is (60-15)*255/60 = 191, so the header slides up 15 px and
                // partly fades. While the bottom stays at or below 60, the header stays at 0 and
                // fully opaque.
                if (bottom < headerHeight) {
                    headerTop = (bottom - headerHeight);
                    alpha = ((headerHeight + headerTop) * MAX_ALPHA) / headerHeight;
                }
                pinnedAdapter.configureHeader(headerView, groupPosition, childPosition, alpha);
                // The header is laid out again only when its top has moved.
                if (headerView.getTop() != headerTop) {
                    headerView.layout(0, headerTop, headerWidth, this.headerHeight + headerTop);
                }
                headerVisible = true;
                break;
            }
        }
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so it sits on top of them. headerVisible is only true while a
        // header view is set.
        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback, so the header follows the first visible row as it moves.
        long flatPosition = getExpandableListPosition(firstVisibleItem);
        int groupPos = ExpandableListView.getPackedPositionGroup(flatPosition);
        int childPos = ExpandableListView.getPackedPositionChild(flatPosition);
        updateHeader(groupPos,childPos);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Full opacity, and the upper bound of the alpha passed to configureHeader.
     */
    private static int MAX_ALPHA = 255;
    //header头部的状态, 也用作group的展开状态
    private static final int INVISIBLE = 0;//header隐藏 / group未展开
    private static final int VISIBLE = 1;//header固定显示 / group已展开
    private static final int PUSHED_UP = 2;//header被下一个group推起
}

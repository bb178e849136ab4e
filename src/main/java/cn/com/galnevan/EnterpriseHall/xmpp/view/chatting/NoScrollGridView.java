/*
 * GridView that never scrolls on its own, because it measures itself with an AT_MOST height large
 * enough for all of its rows to fit. This suits a grid nested inside a scrolling parent. On API 19
 * and above, setAdapter also sets an explicit layout height, computed from the item count, the
 * column count and one measured item height.
 */
package cn.com.galnevan.EnterpriseHall.xmpp.view.chatting;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Gridview
 */
public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two
        // bits hold the mode; AT_MOST with it lets the grid take the full height of its content.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,

                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Below API 19 the height comes from onMeasure alone.
        if (Build.VERSION.SDK_INT >= 19) {
            setGridViewHeightBasedOnChildren();
        }
    }

    public void setGridViewHeightBasedOnChildren() {
        if (getAdapter() != null) {
            int totalHeight = 0;
            int listAdapterCount = getAdapter().getCount();
            // Each item is measured with no constraints, and totalHeight is overwritten on each
            // pass, so it ends as the last item's height and is used as the height of every row.
            for (int i = 0; i < listAdapterCount; i++) {
                View listItem = getAdapter().getView(i, null, this);
                listItem.measure(0, 0);
                totalHeight = listItem.getMeasuredHeight();
            }

            // Rows are the item count divided by the columns, rounded up. For example, 7 items in
            // 3 columns give 7/3 = 2, plus 1 for the remainder, so 3 rows times the row height.
            // With no items the result is 0.
            totalHeight =  (getAdapter().getCount() / getNumColumns() + (getAdapter().getCount() % getNumColumns() == 0 ? 0 : 1)) * totalHeight;
            // Needs layout params already set, meaning the view has been added to a parent or
            // given params.
            ViewGroup.LayoutParams params = getLayoutParams();

            params.height = totalHeight;

            setLayoutParams(params);

        }

    }

}

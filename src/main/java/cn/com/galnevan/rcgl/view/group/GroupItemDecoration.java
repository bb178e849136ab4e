package cn.com.galnevan.rcgl.view.group;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.galnevan.rcgl.adapter.GroupEventAdapter;

/**
 * Draws a thin line under each event row and leaves a gap above each group header.
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public GroupItemDecoration() {
        paint.setColor(0xFFE0E0E0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        boolean header = position > 0 && adapter != null && adapter.getItemViewType(position) == GroupEventAdapter.TYPE_HEADER;
        outRect.set(0, header ? 8 : 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}

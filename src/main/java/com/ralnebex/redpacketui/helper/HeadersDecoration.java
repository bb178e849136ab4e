package com.ralnebex.redpacketui.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.ralnebex.redpacketui.adapter.GroupMemberAdapter;
import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;

/**
 * Draws the letter above the first member of each letter ("$" rows, the "anyone" row, get none).
 */
public class HeadersDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {
    private static final int HEIGHT = 56;
    private final GroupMemberAdapter adapter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint background = new Paint();

    public HeadersDecoration(GroupMemberAdapter adapter) {
        this.adapter = adapter;
        paint.setColor(0xFF888888);
        paint.setTextSize(32);
        background.setColor(0xFFF2F2F2);
    }

    /** Called when the members change; the headers are worked out again at the next draw. */
    public void invalidateHeaders() {
    }

    private boolean startsSection(int position) {
        if (position < 0 || position >= adapter.getItemCount()) return false;
        String letter = adapter.getSection(position);
        if ("$".equals(letter)) return false;
        return position == 0 || !String.valueOf(letter).equals(adapter.getSection(position - 1));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, startsSection(parent.getChildAdapterPosition(view)) ? HEIGHT : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, android.support.v7.widget.RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!startsSection(position)) continue;
            c.drawRect(0, child.getTop() - HEIGHT, parent.getWidth(), child.getTop(), background);
            c.drawText(adapter.getSection(position), 32, child.getTop() - HEIGHT / 3f, paint);
        }
    }
}

package com.ralnebex.redpacketui.recyclerview.widget.helper;

import android.graphics.Canvas;
import android.view.View;

import com.ralnebex.redpacketui.recyclerview.widget.RecyclerView;

/**
 * How a dragged or swiped row is drawn, shown and put back.
 */
public interface ItemTouchUIUtil {
    void onDraw(Canvas c, RecyclerView parent, View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void onDrawOver(Canvas c, RecyclerView parent, View view, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void clearView(View view);

    void onSelected(View view);
}

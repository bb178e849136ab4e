package com.yuntongxun.plugin.im.common.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * Draws several avatars on one square canvas, in a grid, for a group's head picture.
 */
public class JoinBitmaps {

    /**
     * @param dimension side of the square canvas
     * @param gapFactor share of a cell left free around each avatar
     */
    public static void join(Canvas canvas, int dimension, List<Bitmap> bitmaps, float gapFactor) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return;
        }
        int count = bitmaps.size();
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (int) Math.ceil(count / (float) columns);
        float cell = dimension / (float) columns;
        float gap = cell * gapFactor / 2;
        float top = (dimension - rows * cell) / 2;
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap == null) {
                continue;
            }
            int row = i / columns;
            int column = i % columns;
            // The last row is centred when it is not full.
            int inRow = row == rows - 1 ? count - row * columns : columns;
            float left = (dimension - inRow * cell) / 2 + column * cell;
            float y = top + row * cell;
            RectF dst = new RectF(left + gap, y + gap, left + cell - gap, y + cell - gap);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, null);
        }
    }
}

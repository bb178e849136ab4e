package com.yuntongxun.plugin.common.view.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A solid background with the watermark text in rows, spaced by the paddings.
 */
public class WaterMark extends Drawable {

    public static class Builder {
        private final Context context;
        private String content = "";
        private int backGroudColor;
        private int contentColor = 0x33aaaaaa;
        private int contentTextSize = 14;
        private int horizontalPadding = 40;
        private int verticalPadding = 40;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content == null ? "" : content;
            return this;
        }

        public Builder setBackGroudColor(int color) {
            backGroudColor = color;
            return this;
        }

        public Builder setContentColor(int color) {
            contentColor = color;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public Builder setHorizontalPadding(int padding) {
            horizontalPadding = padding;
            return this;
        }

        public Builder setVerticalPadding(int padding) {
            verticalPadding = padding;
            return this;
        }

        public WaterMark build() {
            return new WaterMark(this);
        }
    }

    private final Builder b;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private WaterMark(Builder builder) {
        b = builder;
        paint.setColor(builder.contentColor);
        paint.setTextSize(builder.contentTextSize * builder.context.getResources().getDisplayMetrics().scaledDensity);
    }

    public String getContent() {
        return b.content;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.drawColor(b.backGroudColor);
        float w = paint.measureText(b.content) + b.horizontalPadding;
        if (w <= 0) return;
        float h = paint.getTextSize() + b.verticalPadding;
        for (float y = r.top + h; y < r.bottom + h; y += h) {
            for (float x = r.left; x < r.right; x += w) canvas.drawText(b.content, x, y, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

package com.yuntongxun.plugin.common.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A background of the user's name (and number) written slanted, repeated over the whole area.
 */
public class WaterMarkDrawable extends Drawable {

    public static class WaterMarkBuilder {
        private final String label;
        private int textColor = 0x33aaaaaa;
        private float textSize = 36f;
        private int rotation = -25;

        public WaterMarkBuilder(String label) {
            this.label = label;
        }

        public WaterMarkBuilder setTextColor(int color) {
            textColor = color;
            return this;
        }

        public WaterMarkBuilder setTextSize(float size) {
            textSize = size;
            return this;
        }

        public WaterMarkBuilder setRotation(int degrees) {
            rotation = degrees;
            return this;
        }

        public WaterMarkDrawable build() {
            return new WaterMarkDrawable(label, textColor, textSize, rotation);
        }
    }

    private final String[] lines;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rotation;

    WaterMarkDrawable(String label, int color, float size, int rotation) {
        this.lines = label == null ? new String[0] : label.split("\n");
        this.rotation = rotation;
        paint.setColor(color);
        paint.setTextSize(size);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float lineHeight = paint.getTextSize() * 1.2f;
        float width = 0;
        for (String l : lines) width = Math.max(width, paint.measureText(l));
        float stepX = width + paint.getTextSize() * 3;
        float stepY = lineHeight * lines.length + paint.getTextSize() * 3;
        canvas.save();
        canvas.rotate(rotation, b.exactCenterX(), b.exactCenterY());
        int diag = (int) Math.hypot(b.width(), b.height());
        for (float y = b.centerY() - diag; y < b.centerY() + diag; y += stepY) {
            for (float x = b.centerX() - diag; x < b.centerX() + diag; x += stepX) {
                for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], x, y + i * lineHeight, paint);
            }
        }
        canvas.restore();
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

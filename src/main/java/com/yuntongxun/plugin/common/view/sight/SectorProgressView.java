package com.yuntongxun.plugin.common.view.sight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress of a picture or video shown as a filled pie sector (0 to 100 percent).
 */
public class SectorProgressView extends View {

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mPercent;

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(0x66000000);
        mFgPaint.setColor(0xCCFFFFFF);
    }

    public void setPercent(int percent) {
        mPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getPercent() {
        return mPercent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mOval.set(0, 0, getWidth(), getHeight());
        canvas.drawOval(mOval, mBgPaint);
        canvas.drawArc(mOval, -90, 360f * mPercent / 100f, true, mFgPaint);
    }
}

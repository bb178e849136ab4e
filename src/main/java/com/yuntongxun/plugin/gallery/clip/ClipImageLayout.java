package com.yuntongxun.plugin.gallery.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Crops a picture to a square (an avatar): the picture is shown under a centred square frame, can
 * be moved under it, and clip() returns what lies inside the frame.
 */
public class ClipImageLayout extends FrameLayout {

    public interface OnClipImageLayoutListener {
        void onClipImageLayout();
    }

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    private Bitmap mBitmap;
    private float mOffsetX;
    private float mOffsetY;
    private float mLastX;
    private float mLastY;
    private OnClipImageLayoutListener mListener;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(3);
        mShadePaint.setColor(0x99000000);
    }

    public void setOnClipImageLayoutListener(OnClipImageLayoutListener listener) {
        mListener = listener;
    }

    /** Loads the picture at the given path. */
    public void setParams(String path) {
        mBitmap = BitmapFactory.decodeFile(path);
        mOffsetX = 0;
        mOffsetY = 0;
        invalidate();
        if (mListener != null) {
            mListener.onClipImageLayout();
        }
    }

    private Rect frame() {
        int size = Math.min(getWidth(), getHeight()) * 4 / 5;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        return new Rect(left, top, left + size, top + size);
    }

    private Rect picture() {
        if (mBitmap == null) {
            return new Rect();
        }
        Rect f = frame();
        float scale = Math.max((float) f.width() / mBitmap.getWidth(), (float) f.height() / mBitmap.getHeight());
        int w = (int) (mBitmap.getWidth() * scale);
        int h = (int) (mBitmap.getHeight() * scale);
        int left = (int) ((getWidth() - w) / 2 + mOffsetX);
        int top = (int) ((getHeight() - h) / 2 + mOffsetY);
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, null, picture(), null);
        }
        Rect f = frame();
        canvas.drawRect(0, 0, getWidth(), f.top, mShadePaint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, mShadePaint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, mShadePaint);
        canvas.drawRect(f, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mOffsetX += event.getX() - mLastX;
                mOffsetY += event.getY() - mLastY;
                mLastX = event.getX();
                mLastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** The part of the picture inside the frame, as a square bitmap. */
    public Bitmap clip() {
        Rect f = frame();
        Bitmap out = Bitmap.createBitmap(Math.max(1, f.width()), Math.max(1, f.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (mBitmap != null) {
            Rect p = picture();
            p.offset(-f.left, -f.top);
            canvas.drawBitmap(mBitmap, null, p, null);
        }
        return out;
    }
}

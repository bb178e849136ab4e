package com.yuntongxun.plugin.common.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A picture that can be zoomed by pinching (1x to 3x) and panned; a single tap reports where
 * on the picture it fell.
 */
public class PhotoView extends AppCompatImageView {

    private final Matrix mMatrix = new Matrix();
    private float mScale = 1.0f;
    private PhotoViewAttacher.OnPhotoTapListener mOnPhotoTapListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(1.0f, Math.min(3.0f, mScale * detector.getScaleFactor()));
                float factor = target / mScale;
                mScale = target;
                if (mScale == 1.0f && getScaleType() == ScaleType.MATRIX) {
                    setScaleFitCenter(ScaleType.FIT_CENTER);
                    return true;
                }
                if (getScaleType() != ScaleType.MATRIX) {
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnPhotoTapListener != null) {
                    float w = Math.max(1, getWidth());
                    float h = Math.max(1, getHeight());
                    mOnPhotoTapListener.onPhotoTap(PhotoView.this, e.getX() / w, e.getY() / h);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale > 1.0f) {
                    mMatrix.postTranslate(-dx, -dy);
                    setImageMatrix(mMatrix);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    public float getScale() {
        return mScale;
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mOnPhotoTapListener = listener;
    }

    /** Back to no zoom, fitted with the given scale type. */
    public void setScaleFitCenter(ScaleType scaleType) {
        mScale = 1.0f;
        mMatrix.reset();
        setScaleType(scaleType);
    }
}

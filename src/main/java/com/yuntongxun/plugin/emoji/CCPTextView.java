package com.yuntongxun.plugin.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The text of a chat message. A double tap asks the preview listener to show the text full
 * screen.
 */
public class CCPTextView extends EmojiconTextView {

    private OnPreviewListener mPreviewListener;
    private GestureDetector mGestureDetector;

    public CCPTextView(Context context) {
        super(context);
        init(context);
    }

    public CCPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mPreviewListener != null) {
                    mPreviewListener.onPreview(CCPTextView.this, getText());
                    return true;
                }
                return false;
            }
        });
    }

    public void setPreviewListener(OnPreviewListener listener) {
        mPreviewListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPreviewListener != null && mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnPreviewListener {
        void onPreview(CCPTextView view, CharSequence text);
    }
}

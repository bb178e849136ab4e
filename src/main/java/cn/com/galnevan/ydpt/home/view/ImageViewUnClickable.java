package cn.com.galnevan.ydpt.home.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Check-box image of a list row: it takes no touches, so a tap goes to the row it sits in.
 */
public class ImageViewUnClickable extends AppCompatImageView {

    public ImageViewUnClickable(Context context) {
        super(context);
    }

    public ImageViewUnClickable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}

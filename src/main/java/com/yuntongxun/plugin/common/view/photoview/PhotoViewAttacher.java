package com.yuntongxun.plugin.common.view.photoview;

import android.view.View;

/**
 * Listener types of the zoomable PhotoView.
 */
public class PhotoViewAttacher {

    /** A tap on the photo, at the given fractions (0..1) of its width and height. */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}

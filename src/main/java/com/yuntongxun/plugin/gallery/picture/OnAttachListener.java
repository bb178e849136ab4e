package com.yuntongxun.plugin.gallery.picture;

/**
 * Implemented by a picture pager activity to follow the drag-to-close of its current page.
 */
public interface OnAttachListener {

    /** The page is being dragged; alpha runs from 1 (in place) down to 0. */
    void onViewDrag(float alpha);

    /** The drag-to-close animation of the page has ended. */
    void onViewAnimationEnd(float x, float y, float width, float height, float scale);
}

/*
 * Records a view's position in its window and its size, either as extras on a preview Intent or as
 * an ImageEntry, so a preview screen knows where the source image sat on screen. Entries can also
 * be supplied through one static OnPreviewImageListener, looked up by list position or by image
 * path.
 */
package com.yuntongxun.plugin.common.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

public class ImagePreViewMgr {

    /**
     * Static and shared by every caller, so registering a new listener replaces the previous one;
     * getImageEntry returns null while it is unset.
     */
    public static OnPreviewImageListener mOnPreviewImageListener;

    public interface OnPreviewImageListener {
        ImageEntry onPreviewImage(int position);
        ImageEntry onPreviewImage(String imgPath);
    }

    /**
     * A null context returns without starting anything, but vImg must be non-null because it is
     * read before the Intent is started.
     */
    public static void startPreViewAnimationActivity(Context context, View vImg, Intent intent) {
        if (context == null) {
            return;
        }
        int[] locationView = new int[2];
        vImg.getLocationInWindow(locationView);
        intent.putExtra("img_gallery_left", locationView[0])
                .putExtra("img_gallery_top", locationView[1])
                .putExtra("img_gallery_width", vImg.getWidth())
                .putExtra("img_gallery_height", vImg.getHeight());
        context.startActivity(intent);
        // Passing 0, 0 turns off the system transition animation, which is only possible when the
        // context is an Activity.
        if (context instanceof Activity) {
            ((Activity)context).overridePendingTransition(0, 0);
        }
    }

    public static ImageEntry buildImageEntry (View vImg) {
        ImageEntry entry = new ImageEntry();
        // A null view yields an entry whose four fields are all zero.
        if (vImg == null) {
            return entry;
        }
        int[] locationView = new int[2];
        vImg.getLocationInWindow(locationView);
        entry.left = locationView[0];
        entry.top = locationView[1];
        entry.width = vImg.getWidth();
        entry.height = vImg.getHeight();
        return entry;
    }


    // Rows outside the visible range are built through the adapter instead of taken from the list's children.
    public static View getViewByPosition(int position, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // For example, if the first visible position is 5 and there are 3 children, the last is 7,
        // and position 6 maps to child index 1.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        View view = null;
        if (position < firstListItemPosition || position > lastListItemPosition ) {
            // The adapter builds this row with no recycled view, so it is not attached to the
            // list.
            view = listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            view = listView.getChildAt(childIndex);
        }
        return view;
    }

    public static ImageEntry getImageEntry(int position) {
        if (mOnPreviewImageListener != null) {
            return mOnPreviewImageListener.onPreviewImage(position);
        }
        return null;
    }

    public static ImageEntry getImageEntry(String imgPath) {
        if (mOnPreviewImageListener != null) {
            return mOnPreviewImageListener.onPreviewImage(imgPath);
        }
        return null;
    }

    public static class ImageEntry {

        public int left = 0;
        public int top = 0;
        public int width = 0;
        public int height = 0;

        public ImageEntry() {
        }

        @Override
        public String toString() {
            return "ImageEntry{" +
                    "left=" + left +
                    ", top=" + top +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}

package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * The newest pictures in the device's media store, newest first, offered as "send the photo you
 * just took" in the chat.
 */
public class RecentPhotoTips {

    /** A picture: its file, a thumbnail file when there is one, and when it was taken (ms). */
    public static class RecentImage {
        public String orignal;
        public String thumbUrl;
        public long time;
    }

    private final Context mContext;

    public RecentPhotoTips(Context context) {
        mContext = context;
    }

    public ArrayList<RecentImage> getRecentImages() {
        ArrayList<RecentImage> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext() && images.size() < 5) {
                RecentImage image = new RecentImage();
                image.orignal = cursor.getString(0);
                image.time = cursor.getLong(1) * 1000L;
                images.add(image);
            }
        } catch (SecurityException e) {
            return images;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }
}

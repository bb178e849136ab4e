package com.yuntongxun.plugin.gallery;

/**
 * Preference key of the picker's "send the original picture" choice, shared by its previews.
 */
public class MediasPreviewActivity {

    public static final String IS_LOCAL_PHOTO = "com.yuntongxun.gallery.IS_LOCAL_PHOTO";
}

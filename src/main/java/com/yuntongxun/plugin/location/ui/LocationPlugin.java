package com.yuntongxun.plugin.location.ui;

import android.graphics.Bitmap;

/**
 * The location plug-in's hook back into the chat: the map screen hands the snapshot of a shown
 * location to whoever opened it.
 */
public class LocationPlugin {

    public static OnLocationCallback mOnLocationCallback;

    public interface OnLocationCallback {
        void onUpdateMapShot(String msgId, String address, Bitmap bitmap);
    }
}

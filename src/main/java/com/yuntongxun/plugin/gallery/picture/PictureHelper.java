/*
 * Process-wide singleton that holds one IPicture callback and forwards picture long presses to it,
 * along with the intent extra keys and picture type codes that the gallery screens share. A viewer
 * calls handleLongClickPicture; nothing happens until some code registers a callback with
 * setPictureCallBack.
 */
package com.yuntongxun.plugin.gallery.picture;

import android.content.Context;

public class PictureHelper  {

    public static final String EXTRA_SELECTED_PICTURES = "extra_selected_pictures";
    public static final String EXTRA_POSITION = "extra_position";
    public static final  String EXTRA_TYPE = "extra_type";

    public static final int TYPE_FROM_FAVORITE = 2;
    public static final int TYPE_AVATAR = 1;
    public static final int TYPE_FROM_CIRCLE = 3;

    private static volatile PictureHelper instance;


    private IPicture callBack;


    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads from each creating one.
     */
    public static PictureHelper getInstance() {
        if(instance == null) {
            synchronized (PictureHelper.class) {
                if (instance == null) {
                    instance = new PictureHelper();
                }
            }
        }
        return  instance;
    }


    /**
     * Replaces any earlier callback, so only the last registered one receives events.
     */
    public void setPictureCallBack(IPicture callBack) {
        this.callBack = callBack;
    }

    /**
     * The filePathIds argument reaches the callback as its url parameter, and the argument order
     * changes. With no registered callback the call does nothing.
     */
    public void handleLongClickPicture(Context context, String filePathIds, int type, String fromAccount) {
        if(callBack != null) {
            callBack.onPictureLongClick(context, type, filePathIds, fromAccount);
        }
    }


}

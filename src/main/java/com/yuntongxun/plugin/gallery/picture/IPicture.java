/*
 * Callback contract for long presses on a viewed picture, given its type, URL and sender account.
 */
package com.yuntongxun.plugin.gallery.picture;

import android.content.Context;

/**
 * 图片操作事件处理回调函数
 */
public  interface  IPicture{
    void onPictureLongClick(Context context, int type, String url, String fromAccount);
}

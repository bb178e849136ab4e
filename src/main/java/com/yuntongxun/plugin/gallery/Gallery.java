package com.yuntongxun.plugin.gallery;

import android.content.Context;

/**
 * The gallery plug-in's hold on the application context, set when the picker first opens.
 */
public class Gallery {

    public static volatile Context applicationContext;

    public static void init(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
    }
}

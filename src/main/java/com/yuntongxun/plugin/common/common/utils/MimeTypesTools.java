package com.yuntongxun.plugin.common.common.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;

/**
 * MIME type of a file from its name's extension (any type when unknown).
 */
public class MimeTypesTools {

    public static String getMimeType(Context context, String fileName) {
        if (fileName == null) {
            return "*/*";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "*/*";
        }
        String ext = fileName.substring(dot + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }
}

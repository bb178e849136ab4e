package com.yuntongxun.plugin.common.common.utils;

/**
 * File name helpers of the file transfer.
 */
public class AESHelper {

    /** The extension of a file name with its dot ("a.pdf" gives ".pdf"), or "" when it has none. */
    public static String getFileNameEx(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }
}

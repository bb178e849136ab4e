package com.yuntongxun.plugin.common.common.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files.
 */
public class BitmapUtil {

    public static boolean saveBitmapToLocalSDCard(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) return false;
        File file = new File(path);
        return saveImageFile(bitmap, 100, Bitmap.CompressFormat.JPEG, file.getParent(), file.getName()) != null;
    }

    /** Saves under the avatar folder as name.jpg and returns the path. */
    public static String saveBitmapToLocal(String name, Bitmap bitmap) {
        return saveImageFile(bitmap, 100, Bitmap.CompressFormat.JPEG, FileAccessor.getAvatarPathName(), DemoUtils.md5(name));
    }

    public static String saveImageFile(Bitmap bitmap, int quality, Bitmap.CompressFormat format, String dir, String name) {
        if (bitmap == null || dir == null) return null;
        File d = new File(dir);
        if (!d.exists()) d.mkdirs();
        File file = new File(d, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}

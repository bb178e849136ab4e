package com.yuntongxun.plugin.gallery.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Storage permission of the picture picker.
 */
public class PermissionsUtils {

    public static final int REQUEST_READ_STORAGE = 0x301;

    /** True when the pictures may be read; otherwise asks for the permission and returns false. */
    public static boolean checkReadStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        return false;
    }
}

package com.yuntongxun.plugin.common.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Run-time permission checks and requests.
 */
public class EasyPermissionsEx {

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions from an activity or a support fragment; the answer arrives in its
     * onRequestPermissionsResult with the request code. The rationale is logged.
     */
    public static void requestPermissions(Object object, String rationale, int requestCode, String... perms) {
        LogUtil.d("EasyPermissionsEx", "requestPermissions " + rationale);
        if (object instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) object, perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, requestCode);
        } else {
            throw new IllegalArgumentException("requestPermissions needs an Activity or a Fragment");
        }
    }
}

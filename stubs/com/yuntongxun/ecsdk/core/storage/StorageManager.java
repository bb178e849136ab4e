/* Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): the SDK's storage folders, under the app's cache folder. */
package com.yuntongxun.ecsdk.core.storage;

import com.yuntongxun.ecsdk.ECDevice;

import java.io.File;

public class StorageManager {
    public static String getCachePath() {
        File dir = ECDevice.getContext() != null
                ? new File(ECDevice.getContext().getCacheDir(), "ecsdk")
                : new File(System.getProperty("java.io.tmpdir"), "ecsdk");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

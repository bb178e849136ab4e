/*
 * Stand-in for the obfuscated name in.srain.cube.d.l of cube-sdk's in.srain.cube.request.RequestCacheManager;
 * hands on to the served cube-sdk class.
 */
package in.srain.cube.d;

import android.content.Context;

import in.srain.cube.request.RequestCacheManager;

public class l {

    /** RequestCacheManager.init(context, cache dir, memory size, disk size) */
    public static void a(Context context, String cacheDir, int memoryCacheSizeInKB, int fileCacheSizeInKB) {
        RequestCacheManager.init(context, cacheDir, memoryCacheSizeInKB, fileCacheSizeInKB);
    }
}

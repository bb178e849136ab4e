package com.ralnebex.redpacketsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The host app's package and the IM names it declares in its manifest meta-data.
 */
public class AppInfoHelper {
    private static AppInfoHelper instance;
    private String packageName;

    public static synchronized AppInfoHelper getInstance() {
        if (instance == null) instance = new AppInfoHelper();
        return instance;
    }

    public void init(Context context) {
        packageName = context.getPackageName();
    }

    public String getPackageName() {
        return packageName;
    }

    /** The meta-data EASEMOB_APPKEY is "org#app". */
    public String getOrgName(Context context) {
        String key = appKey(context);
        return key.contains("#") ? key.substring(0, key.indexOf('#')) : "";
    }

    public String getAppName(Context context) {
        String key = appKey(context);
        return key.contains("#") ? key.substring(key.indexOf('#') + 1) : "";
    }

    private static String appKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? "" : String.valueOf(meta.getString("EASEMOB_APPKEY", ""));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

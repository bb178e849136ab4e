package com.yuntongxun.plugin.common.common.utils;

import android.content.Context;

/**
 * The plug-in's display language: it follows the system's, so a screen's context is used as it is.
 */
public class LanguageSettingUtil {

    public static Context attachBaseContext(Context context) {
        return context;
    }
}

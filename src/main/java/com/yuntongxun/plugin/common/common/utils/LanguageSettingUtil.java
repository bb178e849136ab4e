package com.yuntongxun.plugin.common.common.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The plug-ins' language: the system's unless one was chosen in the settings.
 */
public class LanguageSettingUtil {

    private static final String KEY = "com.yuntongxun.rongxin_language";

    /** The chosen locale (language tag), or null for the system's. */
    public static Locale getChosenLocale(Context context) {
        String tag = context.getSharedPreferences(ECPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY, null);
        return tag == null || tag.isEmpty() ? null : Locale.forLanguageTag(tag);
    }

    public static void setChosenLocale(Context context, Locale locale) {
        context.getSharedPreferences(ECPreferences.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY, locale == null ? null : locale.toLanguageTag()).apply();
    }

    /** The context with the chosen language applied. */
    public static Context attachBaseContext(Context base) {
        Locale locale = getChosenLocale(base);
        if (locale == null) return base;
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}

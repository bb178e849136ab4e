package cn.com.galnevan.utils;

/**
 * The host's theme colour for the plug-in screens' bars; 0 keeps the plug-in's own.
 */
public class ColorUtils {

    public static int APP_THEME_COLOR = 0;
}

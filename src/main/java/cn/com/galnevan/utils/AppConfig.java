package cn.com.galnevan.utils;

/**
 * Settings the host gives the calendar screens.
 */
public class AppConfig {
    /** Colour of the bars and the add button; 0 keeps the layouts' own colours. */
    public static int themeColor;
}

package cn.com.galnevan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the platform home.
 */
public class DateUtil {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm", "yyyy-MM-dd HH:mm:ss"};

    /**
     * The current time to the second, as yyyyMMddHHmmss.
     */
    public static String getCurrentSecondTimeString() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * A time in milliseconds in one of the patterns: 0 date and minutes, 1 date, 2 time of day,
     * 3 date and seconds.
     */
    public static String getDateString(long millis, int type) {
        String pattern = PATTERNS[type >= 0 && type < PATTERNS.length ? type : 0];
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}

package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers of the event logic: event times arrive as "yyyy-MM-dd HH:mm:ss"; alert times are
 * shown to the minute.
 */
public class DateUtil {
    public static final String secondFormat0 = "yyyy-MM-dd HH:mm";
    public static final String secondFormat1 = "yyyy-MM-dd HH:mm:ss";

    /** Parses text in the pattern; text that does not parse gives the current time. */
    public static Calendar formatDate(String text, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getMillisecondsOfDate(text, pattern));
        return calendar;
    }

    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(millis);
    }

    public static long getMillisecondsOfDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return System.currentTimeMillis();
        }
    }

    /** "MM月dd日" of the day. */
    public static String formatMonthAndDay(Calendar calendar) {
        return formatDate(calendar.getTimeInMillis(), "MM月dd日");
    }

    /** "MM月dd日" of the day that lies the given number of days after the time. */
    public static String formatMonthAndDay(long millis, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return formatMonthAndDay(calendar);
    }

    public static String formatTime(Calendar calendar) {
        return formatDate(calendar.getTimeInMillis(), "HH:mm");
    }

    public static boolean isAM(Calendar calendar) {
        return calendar.get(Calendar.AM_PM) == Calendar.AM;
    }

    public static boolean isOneDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}

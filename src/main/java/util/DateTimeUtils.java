package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date rules of the calendar views: formats, parsing, and the week (Monday to Sunday) around a day.
 */
public class DateTimeUtils {
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String TITLE_FORMAT = "yyyy年M月";

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(millis);
    }

    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** Parses text in the pattern; text that does not parse gives the current time. */
    public static Calendar parse(String text, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(text));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public static Calendar parseCalendar(String text, String pattern) {
        return parse(text, pattern);
    }

    /** Midnight of the day; month is zero-based as in java.util.Calendar. */
    public static long getMillis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /** Monday 00:00:00.000 of the week holding the time. */
    public static long getWeekStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -fromMonday);
        return calendar.getTimeInMillis();
    }

    /** Sunday 23:59:59.999 of the week holding the time. */
    public static long getWeekEnd(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getWeekStart(millis));
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return calendar.getTimeInMillis() - 1;
    }

    public static long getWeekStart() {
        return getWeekStart(System.currentTimeMillis());
    }

    public static long getWeekEnd() {
        return getWeekEnd(System.currentTimeMillis());
    }

    /** The week holding the time, as "M月d日-M月d日". */
    public static String formatWeekTitle(long millis) {
        return format(getWeekStart(millis), "M月d日") + "-" + format(getWeekEnd(millis), "M月d日");
    }

    /** A day group's header, as "M月d日 周X". */
    public static String formatDayHeader(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return format(millis, "M月d日") + " " + WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String formatTime(Calendar calendar) {
        return format(calendar.getTimeInMillis(), "HH:mm");
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}

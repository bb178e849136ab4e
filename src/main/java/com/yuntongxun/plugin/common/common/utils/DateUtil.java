package com.yuntongxun.plugin.common.common.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats of the plug-ins.
 */
public class DateUtil {

    /** Request time stamps of the REST API: yyyyMMddHHmmss. */
    public static final String sequenceFormat = "yyyyMMddHHmmss";

    public static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm"};

    public static String getDateFormat(long millis, SimpleDateFormat format) {
        return format.format(new Date(millis));
    }

    public static String DateToString(Date date, DateStyle style) {
        return date == null || style == null ? null : new SimpleDateFormat(style.getValue(), Locale.getDefault()).format(date);
    }

    public static String getDateFormat(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** The current time, yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentTime() {
        return getDateFormat(System.currentTimeMillis(), PATTERNS[0]);
    }

    /** yyyyMMddHHmmss of the time. */
    public static String getDataFormat(long millis) {
        return getDateFormat(millis, sequenceFormat);
    }

    public static String getDefaultFormat() {
        return getDataFormat(System.currentTimeMillis());
    }

    /** 0 date and seconds, 1 date and minutes, 2 date, 3 time of day. */
    public static String getDateString(long millis, int type) {
        return getDateFormat(millis, PATTERNS[type >= 0 && type < PATTERNS.length ? type : 0]);
    }

    /** The HTTP date form, in GMT. */
    public static String toGMTString(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    /** Seconds as m:ss, or h:mm:ss from an hour. */
    public static String formatCallTime(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** The day of a message: time of day today, else the date. */
    public static String getHistoryVideoTime(Context context, long millis) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        boolean sameDay = now.get(Calendar.YEAR) == c.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
        return sameDay ? getDateFormat(millis, "HH:mm") : yearFormat.format(new Date(millis));
    }

    public static String getReadTime(Context context, long millis) {
        return getDateFormat(millis, "MM-dd HH:mm");
    }

    /** Notifications are quiet from 23:00 to 07:00. */
    public static boolean checkIsInNoDisturbPeriod() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 23 || hour < 7;
    }
}

package com.yuntongxun.plugin.common.common.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of chat messages as the lists show them.
 */
public class RongXinTimeUtils {

    /** The header over a group of messages: "HH:mm" today, "yesterday HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    public static String getChattingTime(Context context, long time) {
        return format(context, time, true);
    }

    /**
     * The time of one message in a list; with withTime false only the day is given for days before
     * today.
     */
    public static String getChattingItemTime(Context context, long time, boolean withTime) {
        return format(context, time, withTime);
    }

    private static String format(Context context, long time, boolean withTime) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Date date = new Date(time);
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        if (sameDay(now, then)) {
            return hm;
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(now, then)) {
            String yesterday = context == null ? "Yesterday"
                    : context.getString(com.yuntongxun.plugin.common.R.string.ytx_yesterday);
            return withTime ? yesterday + " " + hm : yesterday;
        }
        now.add(Calendar.DAY_OF_YEAR, 1);
        String pattern;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = withTime ? "MM-dd HH:mm" : "MM-dd";
        } else {
            pattern = withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}

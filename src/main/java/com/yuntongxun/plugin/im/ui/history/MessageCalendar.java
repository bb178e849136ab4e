package com.yuntongxun.plugin.im.ui.history;

import java.util.Calendar;
import java.util.List;

/**
 * One month of a chat's calendar: the month (its first day) and the days that have messages.
 */
public class MessageCalendar {

    private Calendar calendar;
    private List<Integer> dayList;

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public List<Integer> getDayList() {
        return dayList;
    }

    public void setDayList(List<Integer> dayList) {
        this.dayList = dayList;
    }
}

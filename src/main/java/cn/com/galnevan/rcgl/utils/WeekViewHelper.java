/*
 * Turns schedule items into WeekViewEvent objects for one calendar month. Each item's start and
 * end strings are parsed with DateUtil.secondFormat1 and classified against the month's bounds by
 * isShouldShow. getEvent clips each item to the month, while getShortEvent shows it as a one-hour
 * block at its start. Items that fall outside the month, or that end before they start, produce no
 * event. An item's position in the input list becomes the event id and picks its palette color.
 */
package cn.com.galnevan.rcgl.utils;

import android.content.Context;
import android.util.Log;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.bean.EventItemInfo;

import cn.com.galnevan.rcgl.view.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import utils.DateUtil;

public class WeekViewHelper {
    private final Context mContext;
    /**
     * Palette of color resources, cycled by list position when an item has no color yet.
     */
    private int[] colors = new int[]{R.color.event_color_01, R.color.event_color_02, R.color.event_color_03, R.color.event_color_04};

    public WeekViewHelper(Context context) {
        mContext = context;
    }

    /**
     * month is 1-based. The bounds run from the first day at 00:00:00.000 to one second before the
     * next month starts.
     */
    public List<WeekViewEvent> getEvent(int year, int month, List<EventItemInfo> eventList) {
        List<WeekViewEvent> list = new ArrayList<>();
        Calendar startCalendar = getCalendar(year, month);
        // For month 12, getCalendar sets MONTH to 12, which the lenient Calendar rolls over to
        // January of the next year, so December still gets a correct end bound.
        Calendar endCalendar = getCalendar(year, month + 1);
        endCalendar.add(Calendar.SECOND, -1);
        if (eventList == null || eventList.size() <= 0) {
            return list;
        }
        int size = eventList.size();
        for (int position = 0; position < size; position++) {
            EventItemInfo item = eventList.get(position);
            Calendar itemStartCalendar = DateUtil.formatDate(item.getStartTime(), DateUtil.secondFormat1);
            Calendar itemEndCalendar = DateUtil.formatDate(item.getEndTime(), DateUtil.secondFormat1);
            int flag = isShouldShow(itemStartCalendar, itemEndCalendar, startCalendar, endCalendar);
            Log.d("week", "flag: " + flag);
            WeekViewEvent event = null;
            // Flags 1 to 3 replace whichever side lies outside the month with the month bound, and
            // flag 4 keeps the item's own times. Flags 0 and -1 fall through, leaving event null.
            switch (flag) {
                case 1:
                    event = new WeekViewEvent(position, item.getConferenceName(), startCalendar, endCalendar);
                    break;
                case 2:
                    event = new WeekViewEvent(position, item.getConferenceName(), startCalendar, itemEndCalendar);
                    break;
                case 3:
                    event = new WeekViewEvent(position, item.getConferenceName(), itemStartCalendar, endCalendar);
                    break;
                case 4:
                    event = new WeekViewEvent(position, item.getConferenceName(), itemStartCalendar, itemEndCalendar);
                    break;
            }
            if (event != null) {
                event.setData(item);
                // A color of 0 counts as unset. The chosen color is written back to the item so
                // later calls keep it; for example, position 5 takes colors[5 % 4], which is
                // event_color_02.
                if (item.getViewColor() == 0) {
                    item.setViewColor(mContext.getResources().getColor(colors[position % colors.length]));
                }
                event.setColor(item.getViewColor());
                list.add(event);
            }
        }
        return list;
    }

    /**
     * Keeps only items that start within the month (flags 3 and 4) and draws each as one hour from
     * its start, whatever its real end. The color depends on DateUtil.isOneDay applied to the
     * item's start and end.
     */
    public List<WeekViewEvent> getShortEvent(int year, int month, List<EventItemInfo> eventList) {
        List<WeekViewEvent> listShort = new ArrayList<>();
        Calendar startCalendar = getCalendar(year, month);
        Calendar endCalendar = getCalendar(year, month + 1);
        endCalendar.add(Calendar.SECOND, -1);
        if (eventList == null || eventList.size() <= 0) {
            return listShort;
        }
        int size = eventList.size();
        for (int position = 0; position < size; position++) {
            EventItemInfo item = eventList.get(position);
            Calendar itemStartCalendar = DateUtil.formatDate(item.getStartTime(), DateUtil.secondFormat1);
            Calendar itemEndCalendar = DateUtil.formatDate(item.getEndTime(), DateUtil.secondFormat1);
            // Cloned so that adding the hour does not move itemStartCalendar, which is also the
            // event's start.
            Calendar shortEndCalendar = (Calendar) itemStartCalendar.clone();
            shortEndCalendar.add(Calendar.HOUR, 1);
            int flag = isShouldShow(itemStartCalendar, itemEndCalendar, startCalendar, endCalendar);
            WeekViewEvent event = null;
            switch (flag) {
                case 3:
                    event = new WeekViewEvent(position, item.getConferenceName(), itemStartCalendar, shortEndCalendar);
                    break;
                case 4:
                    event = new WeekViewEvent(position, item.getConferenceName(), itemStartCalendar, shortEndCalendar);
                    break;
            }
            if (event != null) {
                event.setData(item);
                if (DateUtil.isOneDay(itemStartCalendar, itemEndCalendar)) {
                    event.setColor(mContext.getResources().getColor(R.color.event_short_color));
                } else {
                    event.setColor(mContext.getResources().getColor(R.color.event_long_color));
                }
                listShort.add(event);
            }
        }
        return listShort;
    }

    /**
     * 返回一个标志位。
     * <p>-1:开始时间晚于结束时间</p>
     * <br/>
     * <p>0:不显示</p>
     * <br/>
     * <p>1:开始时间在当月之前，结束时间在当月之后</p>
     * <br/>
     * <p>2:开始时间在当月之前，结束时间在当月内</p>
     * <br/>
     * <p>3:开始时间在当月内，结束时间在当月之后</p>
     * <br/>
     * <p>4:开始时间和结束时间都在当月内</p>
     *
     * @param startCalendar 本月的第一天 0点
     * @param endCalendar   本月的最后一天 23:59:59
     * @return 返回一个标志位，
     */
    private int isShouldShow(Calendar itemStartCalendar, Calendar itemEndCalendar, Calendar startCalendar, Calendar endCalendar) {
        // The checks run in order, so a reversed item is rejected before any range test. An item
        // that ends exactly at the month start, or that lies wholly before or after the month,
        // keeps flag 0.
        int flag = 0;
        if (itemStartCalendar.after(itemEndCalendar)) {
            flag = -1;
        } else if (itemStartCalendar.before(startCalendar) && itemEndCalendar.after(endCalendar)) {
            // 开始时间在当月之前，结束时间在当月之后
            flag = 1;
        } else if (itemStartCalendar.before(startCalendar) && itemEndCalendar.after(startCalendar) && !itemEndCalendar.after(endCalendar)) {
            // 开始时间在当月之前，结束时间在当月内
            flag = 2;
        } else if (!itemStartCalendar.before(startCalendar) && itemStartCalendar.before(endCalendar) && itemEndCalendar.after(endCalendar)) {
            // 开始时间在当月内，结束时间在当月之后
            flag = 3;
        } else if (!itemStartCalendar.before(startCalendar) && itemStartCalendar.before(endCalendar) && !itemEndCalendar.after(endCalendar)) {
            // 开始时间和结束时间都在当月内
            flag = 4;
        }
        return flag;
    }

    /**
     * month is 1-based and is converted to Calendar's 0-based MONTH. The time fields are zeroed,
     * so the result is midnight on the first day of the month in the default time zone.
     */
    private Calendar getCalendar(int year, int month) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.YEAR, year);
        startCalendar.set(Calendar.MONTH, month - 1);
        startCalendar.set(Calendar.DAY_OF_MONTH, 1);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);
        return startCalendar;
    }

}

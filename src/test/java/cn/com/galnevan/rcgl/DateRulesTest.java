package cn.com.galnevan.rcgl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import cn.com.galnevan.rcgl.bean.CalendarEvent;
import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.rcgl.utils.EventLogicUtils;
import util.DateTimeUtils;
import utils.DateUtil;

import static org.junit.Assert.assertEquals;

/** The date rules the views rest on: week ranges, grouping by day and half day, and alert labels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DateRulesTest {

    private static long at(String time) {
        return DateTimeUtils.parse(time, DateTimeUtils.DATE_TIME_FORMAT).getTimeInMillis();
    }

    private static String show(long millis) {
        return DateTimeUtils.format(millis, "yyyy-MM-dd HH:mm:ss.SSS");
    }

    @Test
    public void weeksRunFromMondayToSundayAcrossTheYearEnd() {
        long thursday = at("2026-12-31 15:20:00");
        assertEquals("2026-12-28 00:00:00.000", show(DateTimeUtils.getWeekStart(thursday)));
        assertEquals("2027-01-03 23:59:59.999", show(DateTimeUtils.getWeekEnd(thursday)));
        // Sunday belongs to the week that began six days before, Monday starts a new one.
        assertEquals("2026-12-28 00:00:00.000", show(DateTimeUtils.getWeekStart(at("2027-01-03 23:00:00"))));
        assertEquals("2027-01-04 00:00:00.000", show(DateTimeUtils.getWeekStart(at("2027-01-04 00:00:00"))));
        assertEquals("12月28日-1月3日", DateTimeUtils.formatWeekTitle(thursday));
        assertEquals("1月3日 周日", DateTimeUtils.formatDayHeader(at("2027-01-03 08:00:00")));
    }

    private static EventItemInfo item(String name, String start, String end) {
        return new EventItemInfo(name, name, start, end);
    }

    private static List<String> titles(List<CalendarEvent> events) {
        List<String> out = new ArrayList<>();
        for (CalendarEvent e : events) out.add(e.getTime() + " " + e.getEventTitle());
        return out;
    }

    @Test
    public void eventsGroupByDayInTimeOrderAndByHalfDay() {
        List<EventItemInfo> list = new ArrayList<>(Arrays.asList(
                item("评审", "2026-12-18 14:00:00", "2026-12-18 15:00:00"),
                item("晨会", "2026-12-18 08:30:00", "2026-12-18 09:00:00"),
                item("周会", "2026-12-17 09:00:00", "2026-12-17 10:00:00")));
        LinkedHashMap<String, List<CalendarEvent>> days = EventLogicUtils.handleData(list);
        assertEquals(Arrays.asList("12月17日", "12月18日"), new ArrayList<>(days.keySet()));
        assertEquals(Arrays.asList("08:30 晨会", "14:00 评审"), titles(days.get("12月18日")));

        // A Saturday with only an afternoon event: the empty morning gets the weekday's placeholder.
        LinkedHashMap<String, List<CalendarEvent>> halves = EventLogicUtils.handleDayData(
                Arrays.asList(item("值班", "2026-12-19 13:00:00", "2026-12-19 17:00:00")), at("2026-12-19 00:00:00"));
        assertEquals(Arrays.asList("12月19日上午a.m", "12月19日下午p.m"), new ArrayList<>(halves.keySet()));
        assertEquals(Arrays.asList("null 周六"), titles(halves.get("12月19日上午a.m")));
        assertEquals(Arrays.asList("13:00 值班"), titles(halves.get("12月19日下午p.m")));
    }

    @Test
    public void alertLabelsCountBackFromTheStart() {
        String start = "2026-12-18 09:00:00";
        assertEquals("2026-12-18 08:30", EventLogicUtils.getAlertClock(30, start));
        assertEquals("准时提醒", EventLogicUtils.getAlertClock(0, start));
        assertEquals("提前20分钟", EventLogicUtils.getSecondClockStr(20, start));
        assertEquals("前一天下午 17:00", EventLogicUtils.getFirstClockStr(960, start));
        assertEquals("前一天下午 19:00", EventLogicUtils.getFirstClockStr(840, start));
        assertEquals("2026-12-17 08:00", EventLogicUtils.getFirstClockStr(1500, start));
        assertEquals(DateUtil.getMillisecondsOfDate(start, DateUtil.secondFormat1) - 45 * 60000L,
                DateUtil.getMillisecondsOfDate(EventLogicUtils.getSecondClockStr(45, start), DateUtil.secondFormat0));
    }
}

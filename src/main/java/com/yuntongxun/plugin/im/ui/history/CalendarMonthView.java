/*
 * Renders one month of a message-history calendar as a grid of day cells inside a flow layout,
 * with blank cells first so that day 1 falls under its weekday column. setMonthCalendar takes a
 * MessageCalendar, which supplies a Calendar and a list of day numbers, plus the currently
 * selected day. Days in that list get dark text and a click listener that hands the day's midnight
 * Calendar to the registered OnDateSelectedListener; other days are drawn light and do nothing on
 * click. For the current month the grid stops at today, and the context must be an Activity
 * because init casts it to read the screen width.
 */
package com.yuntongxun.plugin.im.ui.history;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.plugin.common.common.utils.DemoUtils;
import com.yuntongxun.plugin.common.view.FlowLayout;
import com.yuntongxun.plugin.im.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarMonthView extends LinearLayout {
    private Context context;
    private FlowLayout flowLayout;
    private TextView monthTv;
    private OnDateSelectedListener onDateSelectedListener;

    public CalendarMonthView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CalendarMonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public CalendarMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private int width;
    private void init() {
        // Each cell is one seventh of the screen width, so seven cells fill a row and the flow
        // layout wraps to the next week. For example, a 1080 px wide screen gives 154 px cells.
        width = DemoUtils.getScreenWidth((Activity) context) / 7;
        LayoutInflater.from(context).inflate(R.layout.layout_calendar_month, this, true);
        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        monthTv = (TextView) findViewById(R.id.month_tv);
    }

    public void setMonthCalendar(MessageCalendar messageCalendar, Calendar selectDay) {
        flowLayout.removeAllViews();
        Calendar calendar = messageCalendar.getCalendar();
        Date date = calendar.getTime();
        List<Integer> dayList = messageCalendar.getDayList();
        // The first day of the month at midnight sets the weekday padding below, and its year and
        // month feed both the title and every day cell.
        calendar = getStartDayOfMonth(date);
        monthTv.setText((calendar.get(Calendar.YEAR)) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
        // i = 1 表示周日
        int i = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so i - 1 blank cells are added. A
        // month starting on Wednesday (4) gets three blanks, and one starting on Sunday gets none.
        if (i > 1) {
            for (int j = 1; j <= i - 1; j++) {
                MarginLayoutParams layoutParams = new MarginLayoutParams(width, width);
                TextView textView = new TextView(context);
                flowLayout.addView(textView, layoutParams);
            }
        }
        int lastDay = getLastDay(date);
        for (int j = 1; j <= lastDay; j++) {
            // Each cell gets its own Calendar at midnight of day j, stored as the view's tag, so
            // the click handler reads the day from the clicked view rather than from the loop
            // variable.
            Calendar dayCalendar = Calendar.getInstance();
            dayCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            dayCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            dayCalendar.set(Calendar.DAY_OF_MONTH, j);
            dayCalendar.set(Calendar.HOUR_OF_DAY, 0);
            dayCalendar.set(Calendar.MINUTE, 0);
            dayCalendar.set(Calendar.SECOND, 0);
            dayCalendar.set(Calendar.MILLISECOND, 0);
            // A day counts as having history only if its number is in dayList; a null list marks
            // no day.
            boolean flag = dayList != null && dayList.contains(j);
            // Only year, month and day are compared, so the time part of selectDay is ignored.
            // selectDay must not be null.
            boolean isSelectDay = selectDay.get(Calendar.YEAR) == dayCalendar.get(Calendar.YEAR)
                    && selectDay.get(Calendar.MONTH) == dayCalendar.get(Calendar.MONTH)
                    && selectDay.get(Calendar.DAY_OF_MONTH) == j;
            Calendar today = Calendar.getInstance();
            boolean isToday = today.get(Calendar.YEAR) == dayCalendar.get(Calendar.YEAR)
                    && today.get(Calendar.MONTH) == dayCalendar.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) == j;
            MarginLayoutParams layoutParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.width = width;
            View view = View.inflate(context, R.layout.layout_day_of_month, null);
            view.setTag(dayCalendar);
            TextView dayTv = (TextView) view.findViewById(R.id.day_tv);
            TextView todayTv = (TextView) view.findViewById(R.id.today_tv);
            dayTv.setText(j + "");
            dayTv.setTextColor(getResources().getColor(flag ? R.color.base_text_dark_color : R.color.base_text_light_color));
            todayTv.setVisibility(isToday ? View.VISIBLE : View.INVISIBLE);
            // The selected day overrides the colour chosen above: it gets white text on a dot
            // background, and the dot drawable and the colour of the today label depend on whether
            // the day has history.
            if (isSelectDay) {
                dayTv.setTextColor(getResources().getColor(R.color.white));
                dayTv.setBackgroundResource(flag ? R.drawable.selected_day_dot_shape : R.drawable.un_selected_day_dot_shape);
                todayTv.setTextColor(flag ? Color.parseColor("#48CA83") : getResources().getColor(R.color.base_text_light_color));
            }
            // The listener field is read at click time, so a listener set after rendering still
            // receives clicks.
            if (flag) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar dayCalendar = (Calendar) v.getTag();
                        if (onDateSelectedListener != null) {
                            onDateSelectedListener.onDateSelected(dayCalendar);
                        }
                    }
                });
            }
            // Padding cells are square (width by width), while day cells have the fixed width but
            // take their height from their content.
            flowLayout.addView(view, layoutParams);
        }
    }

    /**
     * 获取月的开始时间
     */
    private Calendar getStartDayOfMonth(Date date) {
        long time = date.getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The year and month of date are kept, and the value is moved to day 1 at 00:00:00.000 in
        // the default time zone.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * 获取月的结束时间
     */
    private Calendar getEndDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum gives the real length of that month, for example 29 for February in a
        // leap year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    /**
     * 获取指定月要显示的天数，当前月只到今天
     */
    private int getLastDay(Date date) {
        int lastDay = 31;
        Calendar currentCalendar = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // For the current month the count is today's day of month, so future days are not drawn;
        // on the 15th, 15 cells are shown.
        if(currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && currentCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            lastDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // Setting day 1 and rolling back one day wraps within the same month to its last day,
            // because roll leaves larger fields unchanged. For April this gives 30.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.roll(Calendar.DAY_OF_MONTH, -1);
            lastDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        return lastDay;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    /**
     * Receives the midnight Calendar of a clicked day that has history.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar);
    }
}

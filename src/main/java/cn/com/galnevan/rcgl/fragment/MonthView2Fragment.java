/*
 * Shows a month calendar above a day-by-day pager of event lists and keeps the two in step.
 * Picking a date on the calendar stores it in baseTimeMillis and rebuilds the pager, whose page
 * 1000 is that day, with each step away adding or subtracting one day. Swiping the pager scrolls
 * the calendar instead, and ignoreNextPageSelect stops that scroll from rebuilding the pager a
 * second time. An EventLogicUtils listener delivers the events the user must join; it is
 * registered in onActivityCreated and removed in onDestroyView, and each grouped day with events
 * gets a scheme mark on the calendar.
 */
package cn.com.galnevan.rcgl.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.DateTimeUtils;

import cn.com.galnevan.rcgl.AppSettings;
import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.activity.CreateEventActivity;
import cn.com.galnevan.rcgl.activity.MainActivity;
import cn.com.galnevan.rcgl.activity.SearchFilterActivity;
import cn.com.galnevan.rcgl.utils.EventLogicUtils;
import cn.com.galnevan.rcgl.utils.SystemCalendarManager;
import cn.com.galnevan.rcgl.utils.ToolbarHelper;
import cn.com.galnevan.rcgl.base.BaseFragment;
import cn.com.galnevan.rcgl.bean.CalendarEvent;
import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.utils.AppConfig;
import cn.com.galnevan.utils.Logger;

import com.alibaba.fastjson.JSON;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import galnevan.ydpt.base.frame.utils.UiUtil;

public class MonthView2Fragment extends BaseFragment {

    public static Fragment newInstance() {
        return new MonthView2Fragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_month2;
    }

    CalendarView calendarView;
    FloatingActionButton addEventButton;
    CalendarLayout calendarLayout;
    ViewPager contentPager;
    TextView mTitle, todayLabel;
    /**
     * Resource format string, filled with the selected year and then the month in onDateSelected.
     */
    String titleFormat;
    LinearLayout barLayout;

    @Override
    protected void bindViews(View view) {
        calendarView = view.findViewById(R.id.calendarView);
        addEventButton = view.findViewById(R.id.fab_add);
        calendarLayout = view.findViewById(R.id.calenderLayout);
        contentPager = view.findViewById(R.id.vp_content);
        mTitle = (TextView) view.findViewById(R.id.title);
        todayLabel = view.findViewById(R.id.tv_left);
        barLayout = view.findViewById(R.id.ll_bar);
        backButton = view.findViewById(R.id.ib_back);
        titleFormat = UiUtil.getString(R.string.data_holder);
    }

    ImageButton backButton;

    private Calendar parseDate(String dateString) {
        return DateTimeUtils.parse(dateString, DateTimeUtils.DATE_FORMAT);
    }

    public String title;

    @Override
    protected void setupListeners(View view) {
        // The toolbar starts with the current time in TITLE_FORMAT as its title, and search is its
        // only handled menu item.
        ToolbarHelper.initFragmentToolbar(view, DateTimeUtils.format(System.currentTimeMillis(), DateTimeUtils.TITLE_FORMAT),
                R.menu.menu_month_fragment, new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.menu_search) {
                            Intent intent = new Intent(getContext(), SearchFilterActivity.class);
                            startActivity(intent);
                        }
                        // Returning false leaves every menu click unconsumed, including the search
                        // item that was just handled.
                        return false;
                    }
                });
        todayLabel.setText(R.string.today);
        todayLabel.setVisibility(View.VISIBLE);
        todayLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToCurrent();
            }
        });
        {
            // getActivity can be null, so the back button and the starting date are set only when
            // a host exists; the cast assumes the host is MainActivity.
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(activity.mOnClickListener);
                // activity.currentDate is parsed with DATE_FORMAT, and Calendar.MONTH is
                // zero-based, so 1 is added for the library's one-based month.
                Calendar dateCalendar = parseDate(activity.currentDate);
                int year = dateCalendar.get(Calendar.YEAR);
                int month = dateCalendar.get(Calendar.MONTH) + 1;
                int day = dateCalendar.get(Calendar.DAY_OF_MONTH);
                calendarView.scrollToCalendar(year, month, day);
            }
        }
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (AppSettings.enableAddEvent) {
            addEventButton.setVisibility(View.VISIBLE);
            // A themeColor of 0 keeps the button's default tint.
            if (cn.com.galnevan.utils.AppConfig.themeColor != 0) {
                int[][] state = new int[][]{
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_pressed}  // pressed
                };

                // All four states get the same color, so the button looks the same whether it is
                // enabled, disabled, unchecked or pressed.
                int ALL_COLOR = cn.com.galnevan.utils.AppConfig.themeColor;
                int[] colors = new int[]{
                        ALL_COLOR,
                        ALL_COLOR,
                        ALL_COLOR,
                        ALL_COLOR
                };
                ColorStateList colorStateList = new ColorStateList(state, colors);
                addEventButton.setBackgroundTintList(colorStateList);
            }

            addEventButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), CreateEventActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            addEventButton.setVisibility(View.GONE);
        }

        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {

            @Override
            public void onDateSelected(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                int year = calendar.getYear();
                int month = calendar.getMonth();
                // The title is updated before the flag check, so it also follows selections that
                // come from pager swipes.
                title = String.format(titleFormat, year, month);
                mTitle.setText(title);
                Logger.d(TAG, "onDateSelected: " + isClick);
                // A selection caused by onPageSelected only clears the flag. The pager already
                // shows that day, and a rebuild would jump it back to position 1000.
                if (ignoreNextPageSelect) {
                    ignoreNextPageSelect = false;
                    return;
                }
                // The library's month is one-based, so month - 1 is passed to getMillis. The
                // chosen day becomes the date shown at position 1000.
                baseTimeMillis = DateTimeUtils.getMillis(year, month - 1, calendar.getDay());
                setupPager();
            }
        });

        setupDataListener();
        setupPager();
    }

    // set when a pager swipe scrolls the calendar, so that selection does not rebuild the pager
    private boolean ignoreNextPageSelect;

    /**
     * Each call replaces both the adapter and the page listener. The old listener is removed first
     * so that a swipe fires only the newest one.
     */
    private void setupPager() {
        if (pageChangeListener != null) {
            contentPager.removeOnPageChangeListener(pageChangeListener);
        }
        pagerAdapter = new DayPagerAdapter(getChildFragmentManager());
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOffscreenPageLimit(1);
        // Position 1000 is the base day. For example, page 1002 shows two days after it and page
        // 997 shows three days before it, so the pager reaches back at most 1000 days.
        contentPager.setCurrentItem(INITIAL_POSITION);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Calendar calendar = getDateAtPosition(position);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // The flag is set before scrolling, so the onDateSelected call that the scroll
                // triggers skips the pager rebuild.
                ignoreNextPageSelect = true;
                calendarView.scrollToCalendar(year, month + 1, day);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        contentPager.addOnPageChangeListener(pageChangeListener);
    }

    // the pager's current page listener, replaced on each rebuild
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Maps a page to its date by shifting baseTimeMillis by (position - 1000) days. For example,
     * position 1005 gives five days after the base, and adding to DAY_OF_MONTH rolls over into the
     * next month or year as needed.
     */
    private Calendar getDateAtPosition(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(baseTimeMillis);
        calendar.add(Calendar.DAY_OF_MONTH, position - INITIAL_POSITION);
        return calendar;
    }

    private long baseTimeMillis;
    private DayPagerAdapter pagerAdapter;
    /**
     * Index of the base day's page. Because getCount is Integer.MAX_VALUE, far more pages lie
     * ahead of it than the 1000 behind it.
     */
    private static final int INITIAL_POSITION = 1000;

    /**
     * Creates one MonthView2ItemFragment per page, holding the date that getDateAtPosition
     * computes for that position.
     */
    class DayPagerAdapter extends FragmentStatePagerAdapter {

        public DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Logger.d(TAG, "position: " + position);
            Calendar current = getDateAtPosition(position);
            String time = DateTimeUtils.format(current.getTimeInMillis(), DateTimeUtils.DATE_FORMAT);
            Logger.d(TAG, "time: " + time);
            return MonthView2ItemFragment.newInstance(current);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has changed whenever the data set
            // changes, so existing pages are recreated.
            return POSITION_NONE;
        }
    }

    private EventLogicUtils.OnNeedJoinListener dataListener;

    private void setupDataListener() {

        dataListener = new EventLogicUtils.OnNeedJoinListener() {
            @Override
            public void onDataRefresh(List<EventItemInfo> data) {
                Logger.d(TAG, "[onDataRefresh] data = " + JSON.toJSONString(data));
                // Results that arrive with null data, or after calendarView is gone, are ignored.
                if (data == null || calendarView == null) {
                    return;
                }
                // AppSettings.hasEvents is set to true only when the list is non-empty.
                AppSettings.hasEvents = data.size() > 0;
                LinkedHashMap<String, List<CalendarEvent>> listMap = EventLogicUtils.handleData(data);
                List<com.haibin.calendarview.Calendar> marks = new ArrayList<>();
                // Adds one mark per key of the grouped map, using the first event under that key
                // to supply the date.
                for (String key : listMap.keySet()) {
                    EventItemInfo eventInfo = (EventItemInfo) listMap.get(key).get(0).getData();
                    // Splitting on a hyphen or a space breaks a start time written as
                    // year-month-day followed by a time into pieces; the first three are year,
                    // month and day, and the month is passed on still one-based.
                    String[] split = eventInfo.getStartTime().split("-| ");
                    com.haibin.calendarview.Calendar date = createSchemeDate(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2]));
                    marks.add(date);
                }
                calendarView.setSchemeDate(marks);
                // The same list is also handed to SystemCalendarManager.addToSysCalendar together
                // with the host activity.
                SystemCalendarManager.addToSysCalendar(getActivity(), data);
            }
        };
        EventLogicUtils.addNeedJoinListener(dataListener);
        // The listener is registered before the request, so it can receive this request's result.
        EventLogicUtils.getNeedJoinEvents();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener created in setupDataListener, so later refreshes no longer
        // reach this fragment's views.
        EventLogicUtils.removeNeedJoinListener(dataListener);
    }


    /**
     * Builds a calendar-library date carrying scheme entries for setSchemeDate; every marked day
     * gets the same fixed colors and texts.
     */
    private com.haibin.calendarview.Calendar createSchemeDate(int year, int month, int day) {
        com.haibin.calendarview.Calendar date = new com.haibin.calendarview.Calendar();
        date.setYear(year);
        date.setMonth(month);
        date.setDay(day);
        date.setSchemeColor(0);
        date.setScheme("");
        date.addScheme(new com.haibin.calendarview.Calendar.Scheme());
        date.addScheme(0xFF008800, "假");
        date.addScheme(0xFF008800, "节");

        return date;
    }
}

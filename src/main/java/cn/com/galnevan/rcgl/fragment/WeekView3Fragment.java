/*
 * Shows one week of calendar events as a grouped list, fetched from the server for the range held
 * in startDate and endDate. Those two fields are the shared state: initData sets them to the
 * current week, and the "to week" text or the week picker dialog replaces them. Each change goes
 * through loadData, which turns on the refresh spinner and calls loadEvents. The response feeds
 * showEvents, which builds seven ordered day groups, fills empty days and hands the map to the
 * adapter. Events spanning more than one day are also collected for the cross-day row, whose click
 * opens CrossDayActivity with that list.
 */
package cn.com.galnevan.rcgl.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import util.DateTimeUtils;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.activity.CrossDayActivity;
import cn.com.galnevan.rcgl.activity.SearchFilterActivity;
import cn.com.galnevan.rcgl.adapter.GroupEventAdapter;
import cn.com.galnevan.rcgl.net.AppHallCallback;
import cn.com.galnevan.rcgl.net.HttpManager;
import cn.com.galnevan.rcgl.utils.EventLogicUtils;
import cn.com.galnevan.rcgl.utils.ToolbarHelper;
import cn.com.galnevan.rcgl.base.BaseFragment;
import cn.com.galnevan.rcgl.bean.CalendarEvent;
import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.rcgl.bean.HttpResult;
import cn.com.galnevan.rcgl.eventBus.RefreshEvent;
import cn.com.galnevan.rcgl.view.group.GroupItemDecoration;
import cn.com.galnevan.rcgl.view.group.GroupRecyclerView;
import cn.com.galnevan.rcgl.view.infoView.InfoItemView;

import dialog.WeekRangeDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import galnevan.ydpt.base.frame.utils.UiUtil;

import retrofit2.Call;
import retrofit2.Response;

public class WeekView3Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bounds of the displayed week in epoch milliseconds; loadEvents sends them as dates, and
     * showEvents uses them both to build the day groups and to filter events by start time.
     */
    private long startDate;
    private long endDate;


    TextView mTitle;
    TextView leftText;
    ImageView arrowDown;
    Toolbar mToolbar;
    LinearLayout barLayout;
    GroupRecyclerView groupRecyclerView;
    SwipeRefreshLayout refreshLayout;
    InfoItemView crossDayItem;
    String dataHolder;
    /**
     * Events whose start and end fall on different days, cleared and refilled on every showEvents;
     * it is created in onActivityCreated, so it is empty until the first successful response.
     */
    private ArrayList<EventItemInfo> crossDayEvents;
    private GroupEventAdapter adapter;
    private HttpManager eventApi;
    public String title;

    @Override
    public void onClick(View v) {
        // Passes whatever crossDayEvents held after the latest load, under the "cross list" extra
        // key.
        Intent intent = new Intent(getContext(), CrossDayActivity.class);
        intent.putParcelableArrayListExtra("cross list", crossDayEvents);
        startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_week3;

    }

    @Override
    protected void initViews(View rootView) {
        mTitle = (TextView) rootView.findViewById(R.id.title);
        leftText = (TextView) rootView.findViewById(R.id.tv_left);
        arrowDown = (ImageView) rootView.findViewById(R.id.iv_arrow_down);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        barLayout = (LinearLayout) rootView.findViewById(R.id.ll_bar);
        groupRecyclerView = (GroupRecyclerView) rootView.findViewById(R.id.grv_group);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        crossDayItem = (InfoItemView) rootView.findViewById(R.id.item_cross);
        // The fragment itself is the listener, so a tap on the cross-day row goes through onClick.
        crossDayItem.setOnClickListener(this);
        dataHolder = UiUtil.getString(R.string.data_holder);
    }


    @Override
    protected void initData(View rootView) {
        startDate = DateTimeUtils.getWeekStart();
        endDate = DateTimeUtils.getWeekEnd();
        // The title comes from the current time while the bounds come from getWeekStart and
        // getWeekEnd, so at startup both describe the current week.
        title = DateTimeUtils.formatWeekTitle(System.currentTimeMillis());
        ToolbarHelper.initFragmentToolbar(rootView, title, R.menu.menu_week_fragment, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_search) {
                    Intent intent = new Intent(getContext(), SearchFilterActivity.class);
                    startActivity(intent);
                }
                // Returning true marks every menu item as handled, not only the search item.
                return true;
            }
        });
        barLayout.setBackgroundColor(themeColor);
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        arrowDown.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(R.string.toWeek);
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resets to the current week in this order: title, then both bounds, then a reload
                // that reads the new bounds.
                title = DateTimeUtils.formatWeekTitle(System.currentTimeMillis());
                mTitle.setText(title);
                startDate = DateTimeUtils.getWeekStart();
                endDate = DateTimeUtils.getWeekEnd();
                loadData();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These must exist before loadData runs, since the response path writes into
        // crossDayEvents and the adapter.
        crossDayEvents = new ArrayList<>();
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        groupRecyclerView.addItemDecoration(new GroupItemDecoration());
        adapter = new GroupEventAdapter(getActivity());
        groupRecyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user swipe already shows the spinner, so this calls loadEvents directly
                // instead of going through loadData.
                loadEvents(startDate, endDate);
            }
        });
        loadData();
    }

    @Override
    public void onRefresh(RefreshEvent event) {
        loadData();
    }

    private void loadData() {
        // Runs 100 ms later on the main looper; the bounds are read when the runnable runs, not
        // when loadData is called.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadEvents(startDate, endDate);
            }
        }, 100);
    }

    private void loadEvents(long startDate, long endDate) {
        // Only the date part of each bound is sent, formatted with DATE_FORMAT, so the server
        // range is by whole days.
        String start = DateTimeUtils.formatDate(startDate, DateTimeUtils.DATE_FORMAT);
        String end = DateTimeUtils.formatDate(endDate, DateTimeUtils.DATE_FORMAT);
        eventApi = HttpManager.getInstance();
        eventApi.getHistoryMeetNotices(start, end, "", "", "", "",
                new AppHallCallback<HttpResult<List<EventItemInfo>>>() {

                    @Override
                    public void onResponse(Call<HttpResult<List<EventItemInfo>>> call, Response<HttpResult<List<EventItemInfo>>> response) {
                        // The spinner is cleared first so it stops on every outcome, including the
                        // early returns below.
                        refreshLayout.setRefreshing(false);

                        HttpResult<List<EventItemInfo>> result = response.body();
                        // A missing body is shown as a network failure; the toast is skipped when
                        // the fragment has no context, and the list on screen stays as it was.
                        if (result == null) {
                            if (getContext() != null)
                                Toast.makeText(getContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!result.isSuccess()) {
                            if (getContext() != null)
                                Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        List<EventItemInfo> data = result.getData();
                        // Null data leaves the previous groups on screen with no message.
                        if (data == null) return;

                        showEvents(data);
                    }

                    @Override
                    public void onFailure(Call<HttpResult<List<EventItemInfo>>> call, Throwable throwable) {
                        refreshLayout.setRefreshing(false);
                        if (getContext() != null)
                            Toast.makeText(getContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showEvents(List<EventItemInfo> data) {
        // Sorting by EventItemInfo's natural order first means events inside each day group keep
        // that order as they are appended.
        Collections.sort(data);
        crossDayEvents.clear();
        // LinkedHashMap keeps insertion order, so the groups appear day by day starting from
        // startDate.
        LinkedHashMap<String, List<CalendarEvent>> groupMap = new LinkedHashMap<>();
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startDate);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endDate);


        // One group per day of the displayed week
        for (int i = 0; i < 7; i++) {
            // Each day is cloned from the week start so startCalendar stays unchanged for the
            // range check below; for i = 6 the header is for startDate plus six days.
            Calendar cloneCal = (Calendar) startCalendar.clone();
            cloneCal.add(Calendar.DAY_OF_MONTH, i);
            groupMap.put(DateTimeUtils.formatDayHeader(cloneCal.getTimeInMillis()), new ArrayList<CalendarEvent>());
        }
        for (EventItemInfo info : data) {
            Calendar start = DateTimeUtils.parseCalendar(info.getStartTime(), DateTimeUtils.DATE_TIME_FORMAT);
            Calendar end = DateTimeUtils.parseCalendar(info.getEndTime(), DateTimeUtils.DATE_TIME_FORMAT);
            // Cross-day detection runs before the range check, so a multi-day event that starts
            // outside this week still goes into the cross-day list.
            if (!DateTimeUtils.isSameDay(start, end)) {
                crossDayEvents.add(info);
            }
            // Events starting before the week start or after endDate are left out of the day
            // groups.
            if (start.before(startCalendar) || start.after(endCalendar)) continue;


            Calendar dateCal = DateTimeUtils.parseCalendar(info.getStartTime(), DateTimeUtils.DATE_TIME_FORMAT);
            String key = DateTimeUtils.formatDayHeader(dateCal.getTimeInMillis());
            String startTime = DateTimeUtils.formatTime(dateCal);
            List<CalendarEvent> itemList = groupMap.get(key);
            // An event that passes the range check but whose start day is not one of the seven
            // headers built above is dropped here.
            if (itemList == null) continue;
            // The start time formatted by formatTime goes along with the info so the row can show
            // it.
            itemList.add(EventLogicUtils.getCalendarEvent(info, startTime));
        }
        // Days without events get a placeholder item
        for (Map.Entry<String, List<CalendarEvent>> entry : groupMap.entrySet()) {
            List<CalendarEvent> events = entry.getValue();
            // A day header containing "周末" gets that text as its placeholder title; other empty
            // days get a blank CalendarEvent so each header still has a row.
            if (events.size() <= 0) {
                CalendarEvent event = new CalendarEvent();
                if (entry.getKey().contains("周末"))
                    event.setEventTitle("周末");
                events.add(event);
            }
        }

        updateAdapter(groupMap);
        // The cross-day row is shown only when at least one event in the response spans days.
        if (crossDayEvents != null && crossDayEvents.size() > 0)
            crossDayItem.setVisibility(View.VISIBLE);
        else
            crossDayItem.setVisibility(View.GONE);

    }

    private void updateAdapter(LinkedHashMap<String, List<CalendarEvent>> groupMap) {
        // The adapter receives the whole map on each load, and the GroupRecyclerView is notified
        // rather than the adapter.
        adapter.setData(groupMap);
        groupRecyclerView.notifyDataSetChanged();
    }

    private void showDatePicker() {
        final WeekRangeDialog dialog = new WeekRangeDialog(getActivity(), R.style.LoadingDialog);
        // Seeding the dialog with the current start makes it open on the displayed week.
        dialog.setStartDate(startDate);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                long start = dialog.getStartDate();
                long end = dialog.getEndDate();
                // The new range is applied only when neither value is -1; otherwise dismissing
                // keeps the current week and does not reload.
                if (start != -1 && end != -1) {
                    endDate = end;
                    startDate = start;
                    // The toolbar text is built from the chosen start, not from the current time.
                    mTitle.setText(DateTimeUtils.formatWeekTitle(startDate));
                    loadData();
                }
            }
        });
        dialog.show();

    }

}

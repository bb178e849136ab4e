/*
 * Shows one week's events on a single pager page, with the range passed in through newInstance
 * arguments. onActivityCreated reads the range, sets up the grouped list and starts a delayed
 * load. loadEvents keeps the call in request so onStop can cancel it when the page stops.
 * Responses flow into showEvents, which groups events into seven day sections and collects
 * multi-day events. updateAdapter then shows the groups and toggles the cross-day row. The
 * response callback checks refreshLayout and the context before touching the UI, so a reply that
 * arrives after the page has lost its context is ignored.
 */
package cn.com.galnevan.rcgl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import util.DateTimeUtils;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.activity.CrossDayActivity;
import cn.com.galnevan.rcgl.adapter.GroupEventAdapter;
import cn.com.galnevan.rcgl.net.AppHallCallback;
import cn.com.galnevan.rcgl.net.HttpManager;
import cn.com.galnevan.rcgl.utils.EventLogicUtils;
import cn.com.galnevan.rcgl.base.BaseFragment;
import cn.com.galnevan.rcgl.bean.CalendarEvent;
import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.rcgl.bean.HttpResult;
import cn.com.galnevan.rcgl.eventBus.RefreshEvent;
import cn.com.galnevan.rcgl.view.group.GroupItemDecoration;
import cn.com.galnevan.rcgl.view.group.GroupRecyclerView;
import cn.com.galnevan.rcgl.view.infoView.InfoItemView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class WeekView4ItemFragment extends BaseFragment implements View.OnClickListener {
    private long startDate;
    private long endDate;
    /**
     * Holds the latest call from loadEvents; a newer load replaces it, and only the held call is
     * cancelled in onStop.
     */
    private Call<HttpResult<List<EventItemInfo>>> request;

    GroupRecyclerView groupRecyclerView;
    SwipeRefreshLayout refreshLayout;
    InfoItemView crossDayItem;
    private ArrayList<EventItemInfo> crossDayEvents;
    private GroupEventAdapter adapter;
    private HttpManager eventApi;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_week4_item;
    }


    @Override
    protected void initViews(View rootView) {
        groupRecyclerView = (GroupRecyclerView) rootView.findViewById(R.id.grv_group);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        crossDayItem = (InfoItemView) rootView.findViewById(R.id.item_cross);
        crossDayItem.setOnClickListener(this);
    }

    static public Fragment newInstance(long startDate, long endDate) {
        // Both bounds go into the arguments Bundle, which is where onActivityCreated reads them
        // back.
        WeekView4ItemFragment fragment = new WeekView4ItemFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("start date", startDate);
        bundle.putLong("end date", endDate);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing keys give -1, which happens when the fragment was not built through newInstance.
        startDate = bundle.getLong("start date", -1);
        endDate = bundle.getLong("end date", -1);
        crossDayEvents = new ArrayList<>();
        groupRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        groupRecyclerView.addItemDecoration(new GroupItemDecoration());
        adapter = new GroupEventAdapter(getActivity());
        groupRecyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A user swipe already shows the spinner, so this calls loadEvents directly.
                loadEvents(startDate, endDate);
            }
        });

        loadData();
    }

    private void loadData() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null check skips both the spinner and the request if the view field is not
                // set when the runnable runs 100 ms later.
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                    loadEvents(startDate, endDate);
                }
            }
        }, 100);
    }

    private void loadEvents(long startDate, long endDate) {
        String start = DateTimeUtils.formatDate(startDate, DateTimeUtils.DATE_FORMAT);
        String end = DateTimeUtils.formatDate(endDate, DateTimeUtils.DATE_FORMAT);
        eventApi = HttpManager.getInstance();
        // The returned call is kept so onStop can cancel the request that is still in flight.
        request = eventApi.getHistoryMeetNotices(start, end, "", "", "", "",
                new AppHallCallback<HttpResult<List<EventItemInfo>>>() {

                    @Override
                    public void onResponse(Call<HttpResult<List<EventItemInfo>>> call, Response<HttpResult<List<EventItemInfo>>> response) {
                        // The response is ignored when refreshLayout is null or there is no
                        // context; otherwise the spinner is cleared before any early return.
                        if (refreshLayout == null || getContext() == null) return;
                        refreshLayout.setRefreshing(false);

                        HttpResult<List<EventItemInfo>> result = response.body();
                        if (result == null) {
                            Toast.makeText(getContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!result.isSuccess()) {
                            Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        List<EventItemInfo> data = result.getData();
                        if (data == null) return;
                        showEvents(data);
                    }

                    @Override
                    public void onFailure(Call<HttpResult<List<EventItemInfo>>> call, Throwable throwable) {
                        // A cancellation from onStop arrives here as a failure and is only logged,
                        // so a page that stops shows no network toast.
                        super.onFailure(call, throwable);

                        if (call.isCanceled()) {
                            Log.d(WeekView4ItemFragment.this.TAG, "onFailure: call  canceled ");
                        } else {
                            refreshLayout.setRefreshing(false);
                            if (getContext() != null)
                                Toast.makeText(getContext(), R.string.network_failed, Toast.LENGTH_SHORT).show();
                            Log.d(WeekView4ItemFragment.this.TAG, "onFailure: exception ");

                        }
                    }
                });
    }


    @Override
    public void onStop() {
        if (request != null) {
            // Cancelling makes the callback take the canceled branch in onFailure; the spinner is
            // cleared here because that branch leaves it alone.
            request.cancel();
            refreshLayout.setRefreshing(false);
            Log.d(TAG, DateTimeUtils.formatDate(startDate, DateTimeUtils.DATE_FORMAT) + "   onStop: I canceled it!");
        }

        super.onStop();
        Log.d(TAG, DateTimeUtils.formatDate(startDate, DateTimeUtils.DATE_FORMAT) + "   onStop: ");
    }


    @Override
    public void onRefresh(RefreshEvent event) {
        loadData();
    }

    private void showEvents(List<EventItemInfo> data) {
        // Sorting first means events inside each day group keep EventItemInfo's natural order as
        // they are appended.
        Collections.sort(data);
        crossDayEvents.clear();
        LinkedHashMap<String, List<CalendarEvent>> groupMap = new LinkedHashMap<>();
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startDate);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endDate);


        // One group per day of the displayed week
        for (int i = 0; i < 7; i++) {
            // Each day is cloned from the week start so startCalendar stays unchanged for the
            // range check below.
            Calendar cloneCal = (Calendar) startCalendar.clone();
            cloneCal.add(Calendar.DAY_OF_MONTH, i);
            groupMap.put(DateTimeUtils.formatDayHeader(cloneCal.getTimeInMillis()), new ArrayList<CalendarEvent>());
        }
        for (EventItemInfo info : data) {
            Calendar start = DateTimeUtils.parseCalendar(info.getStartTime(), DateTimeUtils.DATE_TIME_FORMAT);
            Calendar end = DateTimeUtils.parseCalendar(info.getEndTime(), DateTimeUtils.DATE_TIME_FORMAT);
            // Cross-day detection runs before the range check, so a multi-day event starting
            // outside this week still goes into the cross-day list.
            if (!DateTimeUtils.isSameDay(start, end)) {
                crossDayEvents.add(info);
            }
            // When the page is built by WeekView4Fragment, endDate is exactly seven days after
            // startDate, so an event starting at that instant passes this check and is dropped by
            // the null check below if its day header is not among the seven keys.
            if (start.before(startCalendar) || start.after(endCalendar)) continue;


            Calendar dateCal = DateTimeUtils.parseCalendar(info.getStartTime(), DateTimeUtils.DATE_TIME_FORMAT);
            String key = DateTimeUtils.formatDayHeader(dateCal.getTimeInMillis());
            String startTime = DateTimeUtils.formatTime(dateCal);
            List<CalendarEvent> itemList = groupMap.get(key);
            if (itemList == null) continue;
            itemList.add(EventLogicUtils.getCalendarEvent(info, startTime));
        }
        // Days without events get a placeholder item
        for (Map.Entry<String, List<CalendarEvent>> entry : groupMap.entrySet()) {
            List<CalendarEvent> events = entry.getValue();
            if (events.size() <= 0) {
                CalendarEvent event = new CalendarEvent();
                // Empty day headers containing "周六" or "周日" get that text as the placeholder
                // title; if a header contains both, the second check wins.
                if (entry.getKey().contains("周六"))
                    event.setEventTitle("周六");
                if (entry.getKey().contains("周日"))
                    event.setEventTitle("周日");
                events.add(event);
            }
        }

        updateAdapter(groupMap);
    }

    private void updateAdapter(LinkedHashMap<String, List<CalendarEvent>> groupMap) {
        adapter.setData(groupMap);
        groupRecyclerView.notifyDataSetChanged();
        // The cross-day row is toggled after the list is updated and is shown only when at least
        // one event in the response spans days.
        if (crossDayEvents != null && crossDayEvents.size() > 0)
            crossDayItem.setVisibility(View.VISIBLE);
        else
            crossDayItem.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Passes the cross-day events from the latest load under the "cross list" extra key; the
        // list is empty until a response arrives.
        Intent intent = new Intent(getContext(), CrossDayActivity.class);
        intent.putParcelableArrayListExtra("cross list", crossDayEvents);
        startActivity(intent);
    }
}

/*
 * Shows one day's events, passed in as a Calendar argument, as a grouped list with
 * pull-to-refresh. After creation, and again on each onRefresh(RefreshEvent), it waits 100 ms,
 * shows the spinner and asks HttpManager for notices from that day to that same day. A non-empty
 * answer is sorted, grouped by EventLogicUtils.handleDayData and passed to the adapter; a null
 * body or an empty list shows a weekday-dependent message instead. The latest request is kept so
 * that onStop can cancel it.
 */
package cn.com.galnevan.rcgl.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import util.DateTimeUtils;

import cn.com.galnevan.rcgl.R;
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

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MonthView2ItemFragment extends BaseFragment {

    public static Fragment newInstance(Calendar date) {
        MonthView2ItemFragment fragment = new MonthView2ItemFragment();
        Bundle args = new Bundle();
        // The date is stored as a Serializable under "DATA_TIME" and read back in
        // onActivityCreated.
        args.putSerializable("DATA_TIME", date);
        fragment.setArguments(args);
        return fragment;
    }

    SwipeRefreshLayout refreshLayout;
    LinearLayout emptyLayout;
    TextView emptyText;
    GroupRecyclerView recyclerView;

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.grv_group);
        emptyText = view.findViewById(R.id.tv_empty);
        emptyLayout = view.findViewById(R.id.ll_empty);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_month2_item;
    }

    private Calendar date;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        date = (Calendar) arguments.getSerializable("DATA_TIME");
        // initView must run before any loading, so that the adapter exists when results arrive.
        initView();
        loadDataDelayed();
    }

    private void loadDataDelayed() {
        // The 100 ms delay is posted to the main looper. When it ends, the fetch is skipped if
        // refreshLayout is null.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                    fetchEvents(date);
                }
            }
        }, 100);
    }

    @Override
    public void onRefresh(RefreshEvent refresh) {
        loadDataDelayed();
    }

    private void initView() {
        // A pull-to-refresh fetches right away, because the layout is already showing its own
        // spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchEvents(date);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new GroupItemDecoration());
        adapter = new GroupEventAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    private GroupEventAdapter adapter;

    private void fetchEvents(final Calendar calendar) {
        String format = DateTimeUtils.format(calendar.getTimeInMillis(), DateTimeUtils.DATE_FORMAT);
        // The day, formatted with DATE_FORMAT, is sent as both the start and the end, so the query
        // covers only that day; the other four arguments are passed empty. Each call overwrites
        // request, so only the latest one is kept.
        this.request = HttpManager.getInstance()
                .getHistoryMeetNotices(format, format, "", "", "", "",
                        new AppHallCallback<HttpResult<List<EventItemInfo>>>() {
                            @Override
                            public void onResponse(Call<HttpResult<List<EventItemInfo>>> call, Response<HttpResult<List<EventItemInfo>>> response) {
                                // A null refreshLayout means the views are gone, so the response
                                // is dropped.
                                if (refreshLayout == null) {
                                    return;
                                }
                                refreshLayout.setRefreshing(false);
                                HttpResult<List<EventItemInfo>> eventBody = response.body();
                                if (eventBody == null) {
                                    showEvents(null, calendar.getTimeInMillis());
                                    return;
                                }
                                // A failed result shows its message as a toast but still passes
                                // its data to showEvents, which falls back to the empty message
                                // when that data is null or empty.
                                if (!eventBody.isSuccess()) {
                                    Toast.makeText(getContext(), eventBody.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                showEvents(eventBody.getData(), calendar.getTimeInMillis());
                            }

                            @Override
                            public void onFailure(Call<HttpResult<List<EventItemInfo>>> call, Throwable t) {
                                super.onFailure(call, t);
                                // A canceled call comes from onStop, which has already cleared the
                                // spinner.
                                if (!call.isCanceled()) {
                                    refreshLayout.setRefreshing(false);
                                }
                            }
                        });
    }

    private Call<HttpResult<List<EventItemInfo>>> request;

    private void showEvents(List<EventItemInfo> runLongItems, long currentTimeMills) {
        if (runLongItems != null && runLongItems.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // Sorts the list in place using EventItemInfo's own ordering before the events are
            // grouped by day.
            Collections.sort(runLongItems);
            LinkedHashMap<String, List<CalendarEvent>> data = EventLogicUtils.handleDayData(runLongItems, currentTimeMills);
            adapter.setData(data);
            recyclerView.notifyDataSetChanged();
        } else {
            showEmptyMessage();
        }
    }

    /**
     * 日程为空，给提示指示
     */
    private void showEmptyMessage() {
        // The default text applies on weekdays, and Saturday and Sunday replace it. The weekday is
        // read from the fragment's stored date.
        String message = "正常办公";
        int weekDay = date.get(Calendar.DAY_OF_WEEK);
        if (weekDay == Calendar.SATURDAY) {
            message = "周六";
        } else if (weekDay == Calendar.SUNDAY) {
            message = "周日";
        }
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setText(message);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // Cancels whichever request was stored last, whether it is still pending or already
        // answered, and clears the spinner.
        if (request != null) {
            request.cancel();
            refreshLayout.setRefreshing(false);
            Log.d(TAG, DateTimeUtils.format(date.getTimeInMillis(), DateTimeUtils.DATE_FORMAT) + "   onStop: I canceled it!");
        }

        super.onStop();
    }
}

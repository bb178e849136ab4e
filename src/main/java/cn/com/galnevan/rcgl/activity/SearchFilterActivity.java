package cn.com.galnevan.rcgl.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.adapter.GroupEventAdapter;
import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.rcgl.bean.HttpResult;
import cn.com.galnevan.rcgl.net.AppHallCallback;
import cn.com.galnevan.rcgl.net.HttpManager;
import cn.com.galnevan.rcgl.utils.EventLogicUtils;
import cn.com.galnevan.rcgl.utils.ToolbarHelper;
import cn.com.galnevan.rcgl.view.group.GroupRecyclerView;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import util.DateTimeUtils;

/**
 * Searches events by subject within a date range (this month by default) and lists the hits by day.
 * A new search cancels the one still running.
 */
public class SearchFilterActivity extends AppCompatActivity {
    EditText keywordText, startText, endText;
    TextView emptyText;
    GroupRecyclerView recyclerView;
    GroupEventAdapter adapter;
    private Call<HttpResult<List<EventItemInfo>>> request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcgl_activity_search);
        ToolbarHelper.initToolbar(this, R.string.rcgl_search, true);
        keywordText = findViewById(R.id.et_keyword);
        startText = findViewById(R.id.et_start);
        endText = findViewById(R.id.et_end);
        emptyText = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.grv_group);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupEventAdapter(this);
        recyclerView.setAdapter(adapter);
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        startText.setText(DateTimeUtils.format(month.getTimeInMillis(), DateTimeUtils.DATE_FORMAT));
        month.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        endText.setText(DateTimeUtils.format(month.getTimeInMillis(), DateTimeUtils.DATE_FORMAT));
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        if (request != null) request.cancel();
        request = HttpManager.getInstance().getHistoryMeetNotices(startText.getText().toString().trim(),
                endText.getText().toString().trim(), "", keywordText.getText().toString().trim(), "", "",
                new AppHallCallback<HttpResult<List<EventItemInfo>>>() {
                    @Override
                    public void onResponse(Call<HttpResult<List<EventItemInfo>>> call, Response<HttpResult<List<EventItemInfo>>> response) {
                        HttpResult<List<EventItemInfo>> result = response.body();
                        if (result == null || !result.isSuccess()) {
                            Toast.makeText(SearchFilterActivity.this,
                                    result == null ? getString(R.string.network_failed) : result.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<EventItemInfo> data = result.getData();
                        boolean empty = data == null || data.isEmpty();
                        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
                        if (!empty) adapter.setData(EventLogicUtils.handleData(data));
                        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                        recyclerView.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call<HttpResult<List<EventItemInfo>>> call, Throwable t) {
                        super.onFailure(call, t);
                        if (!call.isCanceled()) {
                            Toast.makeText(SearchFilterActivity.this, R.string.network_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}

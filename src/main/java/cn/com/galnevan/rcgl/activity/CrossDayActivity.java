package cn.com.galnevan.rcgl.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.adapter.GroupEventAdapter;
import cn.com.galnevan.rcgl.bean.CalendarEvent;
import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.rcgl.utils.EventLogicUtils;
import cn.com.galnevan.rcgl.utils.ToolbarHelper;
import cn.com.galnevan.rcgl.view.group.GroupRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists the events spanning more than one day (extra "cross list"), each under its start and end.
 */
public class CrossDayActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcgl_activity_list);
        ToolbarHelper.initToolbar(this, R.string.rcgl_cross_day, true);
        ArrayList<EventItemInfo> list = getIntent().getParcelableArrayListExtra("cross list");
        if (list == null) list = new ArrayList<>();
        Collections.sort(list);
        LinkedHashMap<String, List<CalendarEvent>> groups = new LinkedHashMap<>();
        for (EventItemInfo info : list) {
            String key = info.getStartTime() + " - " + info.getEndTime();
            List<CalendarEvent> events = groups.get(key);
            if (events == null) {
                events = new ArrayList<>();
                groups.put(key, events);
            }
            events.add(EventLogicUtils.getCalendarEvent(info, ""));
        }
        GroupRecyclerView recyclerView = findViewById(R.id.grv_group);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        GroupEventAdapter adapter = new GroupEventAdapter(this);
        adapter.setData(groups);
        recyclerView.setAdapter(adapter);
    }
}

package cn.com.galnevan.rcgl.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.bean.CalendarEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of day groups: each key of the map becomes a header row, followed by one row per event of
 * that group (time, title, participants).
 */
public class GroupEventAdapter extends RecyclerView.Adapter<GroupEventAdapter.Holder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_EVENT = 1;

    private final Activity mActivity;
    /** A String for a header row, a CalendarEvent for an event row. */
    private final List<Object> rows = new ArrayList<>();

    public GroupEventAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setData(LinkedHashMap<String, List<CalendarEvent>> data) {
        rows.clear();
        for (Map.Entry<String, List<CalendarEvent>> entry : data.entrySet()) {
            rows.add(entry.getKey());
            rows.addAll(entry.getValue());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_EVENT;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_group_header : R.layout.item_group_event;
        return new Holder(LayoutInflater.from(mActivity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            holder.title.setText((String) row);
            return;
        }
        CalendarEvent event = (CalendarEvent) row;
        holder.title.setText(event.getEventTitle());
        holder.time.setText(event.getTime());
        holder.participants.setText(event.getParticipants());
        holder.participants.setVisibility(event.getData() == null ? View.GONE : View.VISIBLE);
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView title, time, participants;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_event_title);
            time = itemView.findViewById(R.id.tv_event_time);
            participants = itemView.findViewById(R.id.tv_event_members);
        }
    }
}

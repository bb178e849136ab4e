package com.yuntongxun.plugin.im.ui.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.List;

/**
 * The months of a chat's calendar, one CalendarMonthView (the row layout's root) each; a tap on a day with messages
 * marks it selected and is passed on.
 */
public class CalendarMonthAdapter extends RecyclerView.Adapter<CalendarMonthAdapter.MonthHolder> {

    private final Context mContext;
    private final int mLayoutId;
    private final List<MessageCalendar> mData;
    private Calendar mSelectDay = Calendar.getInstance();
    private CalendarMonthView.OnDateSelectedListener mOnDateSelectedListener;

    public CalendarMonthAdapter(Context context, int layoutId, List<MessageCalendar> data) {
        mContext = context;
        mLayoutId = layoutId;
        mData = data;
    }

    public void setOnDateSelectedListener(CalendarMonthView.OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    @Override
    public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(mContext, mLayoutId, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MonthHolder(view);
    }

    @Override
    public void onBindViewHolder(MonthHolder holder, int position) {
        holder.monthView.setMonthCalendar(mData.get(position), mSelectDay);
        holder.monthView.setOnDateSelectedListener(new CalendarMonthView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                mSelectDay = calendar;
                notifyDataSetChanged();
                if (mOnDateSelectedListener != null) {
                    mOnDateSelectedListener.onDateSelected(calendar);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    static class MonthHolder extends RecyclerView.ViewHolder {
        final CalendarMonthView monthView;

        MonthHolder(View itemView) {
            super(itemView);
            monthView = (CalendarMonthView) itemView;
        }
    }
}

/*
 * Stand-in for com.haibin:calendarview's CalendarView (not served): a plain month grid, Monday first.
 * It marks the days it is given with a dot, highlights the picked day and reports each pick.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends View {

    public interface OnDateSelectedListener {
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK = {"一", "二", "三", "四", "五", "六", "日"};
    private static final int ROWS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Calendar> schemes = new ArrayList<>();
    private OnDateSelectedListener listener;
    private Calendar selected;
    /** First day of the month shown. */
    private final java.util.Calendar shown = java.util.Calendar.getInstance();

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        java.util.Calendar now = java.util.Calendar.getInstance();
        select(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** Reports the picked day at once, then every later pick. */
    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
        if (listener != null && selected != null) listener.onDateSelected(selected, false);
    }

    public void setSchemeDate(List<Calendar> dates) {
        schemes.clear();
        if (dates != null) schemes.addAll(dates);
        invalidate();
    }

    public void scrollToCurrent() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        scrollToCalendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** month is 1-based. */
    public void scrollToCalendar(int year, int month, int day) {
        select(year, month, day);
        if (listener != null) listener.onDateSelected(selected, false);
    }

    private void select(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        selected = c;
        shown.clear();
        shown.set(year, month - 1, 1);
        invalidate();
    }

    /** Blank cells before the 1st, counting from Monday. */
    private int offset() {
        return (shown.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    private boolean marked(int day) {
        for (Calendar c : schemes) {
            if (c.getYear() == selected.getYear() && c.getMonth() == selected.getMonth() && c.getDay() == day) return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(width, cell * ROWS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f;
        float ch = getHeight() / (float) ROWS;
        paint.setTextSize(ch * 0.38f);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], cw * (i + 0.5f), ch * 0.62f, paint);
        int days = shown.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int offset = offset();
        for (int d = 1; d <= days; d++) {
            int cell = offset + d - 1;
            float cx = cw * (cell % 7 + 0.5f);
            float top = ch * (1 + cell / 7);
            if (d == selected.getDay()) {
                paint.setColor(0xFF1E6FD9);
                canvas.drawCircle(cx, top + ch / 2, Math.min(cw, ch) * 0.42f, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(0xFF333333);
            }
            canvas.drawText(String.valueOf(d), cx, top + ch * 0.58f, paint);
            if (marked(d)) {
                paint.setColor(d == selected.getDay() ? Color.WHITE : 0xFF008800);
                canvas.drawCircle(cx, top + ch * 0.8f, ch * 0.06f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP) return false;
        int col = (int) (event.getX() / (getWidth() / 7f));
        int row = (int) (event.getY() / (getHeight() / (float) ROWS)) - 1;
        int day = row * 7 + col - offset() + 1;
        if (row < 0 || day < 1 || day > shown.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) return false;
        select(selected.getYear(), selected.getMonth(), day);
        if (listener != null) listener.onDateSelected(selected, true);
        return true;
    }
}

package cn.com.galnevan.rcgl.view;

import java.util.Calendar;

/**
 * A week-view event that also carries the item it was made from, so a tap can find its event.
 */
public class WeekViewEvent extends com.alamkanak.weekview.WeekViewEvent {
    private Object data;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        super(id, name, startTime, endTime);
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

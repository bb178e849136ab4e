package cn.com.galnevan.rcgl.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A changed alert of one event: minutes before the start, and which of the two alerts.
 */
public class AlertClockInfo {
    @SerializedName("ConferenceId")
    private String conferenceId;
    @SerializedName("AlarmClock")
    private int alarmClock;
    @SerializedName("ClockType")
    private int clockType;

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public int getAlarmClock() {
        return alarmClock;
    }

    public void setAlarmClock(int alarmClock) {
        this.alarmClock = alarmClock;
    }

    public int getClockType() {
        return clockType;
    }

    public void setClockType(int clockType) {
        this.clockType = clockType;
    }
}

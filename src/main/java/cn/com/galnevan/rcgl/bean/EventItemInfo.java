package cn.com.galnevan.rcgl.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One meeting notice as the list queries return it. Times are "yyyy-MM-dd HH:mm:ss", so the natural
 * order (by start time, then end time) is the order of the strings.
 */
public class EventItemInfo implements Parcelable, Comparable<EventItemInfo> {
    @SerializedName("ConferenceId")
    private String conferenceId;
    @SerializedName("ConferenceName")
    private String conferenceName;
    @SerializedName("ConferenceType")
    private int conferenceType;
    @SerializedName("StartTime")
    private String startTime;
    @SerializedName("EndTime")
    private String endTime;
    @SerializedName("Address")
    private String address;
    @SerializedName("Members")
    private List<MemberInfo> members;
    @SerializedName("ImportanceLevel")
    private int importanceLevel;
    @SerializedName("NeedAlert")
    private int needAlert;
    @SerializedName("AlarmClock")
    private int alarmClock = -1;
    @SerializedName("AlarmClock2")
    private int alarmClock2 = -1;
    /** Colour given on screen; not sent. */
    private transient int viewColor;

    public EventItemInfo() {
    }

    public EventItemInfo(String conferenceId, String conferenceName, String startTime, String endTime) {
        this.conferenceId = conferenceId;
        this.conferenceName = conferenceName;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    protected EventItemInfo(Parcel in) {
        conferenceId = in.readString();
        conferenceName = in.readString();
        conferenceType = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        address = in.readString();
        members = in.createTypedArrayList(MemberInfo.CREATOR);
        importanceLevel = in.readInt();
        needAlert = in.readInt();
        alarmClock = in.readInt();
        alarmClock2 = in.readInt();
        viewColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conferenceId);
        dest.writeString(conferenceName);
        dest.writeInt(conferenceType);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(address);
        dest.writeTypedList(members);
        dest.writeInt(importanceLevel);
        dest.writeInt(needAlert);
        dest.writeInt(alarmClock);
        dest.writeInt(alarmClock2);
        dest.writeInt(viewColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventItemInfo> CREATOR = new Creator<EventItemInfo>() {
        @Override
        public EventItemInfo createFromParcel(Parcel in) {
            return new EventItemInfo(in);
        }

        @Override
        public EventItemInfo[] newArray(int size) {
            return new EventItemInfo[size];
        }
    };

    @Override
    public int compareTo(@NonNull EventItemInfo o) {
        int c = String.valueOf(startTime).compareTo(String.valueOf(o.startTime));
        return c != 0 ? c : String.valueOf(endTime).compareTo(String.valueOf(o.endTime));
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getConferenceName() {
        return conferenceName;
    }

    public int getConferenceType() {
        return conferenceType;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getAddress() {
        return address;
    }

    public List<MemberInfo> getMembers() {
        return members == null ? new ArrayList<MemberInfo>() : members;
    }

    public int getImportanceLevel() {
        return importanceLevel;
    }

    public int getNeedAlert() {
        return needAlert;
    }

    public int getAlarmClock() {
        return alarmClock;
    }

    public int getAlarmClock2() {
        return alarmClock2;
    }

    public int getViewColor() {
        return viewColor;
    }

    public void setViewColor(int viewColor) {
        this.viewColor = viewColor;
    }
}

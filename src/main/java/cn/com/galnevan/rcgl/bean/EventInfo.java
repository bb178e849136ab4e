package cn.com.galnevan.rcgl.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A meeting notice in full, as created, updated and read in detail.
 */
public class EventInfo {
    @SerializedName("ConferenceId")
    private String conferenceId;
    @SerializedName("ConferenceName")
    private String conferenceName;
    @SerializedName("StartTime")
    private String startTime;
    @SerializedName("EndTime")
    private String endTime;
    @SerializedName("Address")
    private String address;
    @SerializedName("ConferenceType")
    private int conferenceType;
    @SerializedName("Description")
    private String description;
    @SerializedName("About")
    private String about;
    @SerializedName("Members")
    private List<MemberInfo> members;
    @SerializedName("IsSendMessage")
    private int isSendMessage;
    @SerializedName("NoticeType")
    private int noticeType;
    @SerializedName("Host")
    private String host;
    @SerializedName("Leader")
    private String leader;
    @SerializedName("Remark")
    private String remark;
    @SerializedName("Office")
    private String office;
    @SerializedName("AlarmClock")
    private int alarmClock = -1;
    @SerializedName("AlarmClock2")
    private int alarmClock2 = -1;
    @SerializedName("ConferenceNO")
    private String conferenceNO;
    @SerializedName("ImportanceLevel")
    private int importanceLevel;
    @SerializedName("ActivityType")
    private int activityType;
    @SerializedName("MembersStr")
    private String membersStr;
    @SerializedName("StartTimeStr")
    private String startTimeStr;
    @SerializedName("MembersCount")
    private int membersCount;
    @SerializedName("IsOpen")
    private int isOpen;
    @SerializedName("DateRange")
    private String dateRange;

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceName() {
        return conferenceName;
    }

    public void setConferenceName(String conferenceName) {
        this.conferenceName = conferenceName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getConferenceType() {
        return conferenceType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAbout() {
        return about;
    }

    public List<MemberInfo> getMembers() {
        return members;
    }

    public void setMembers(List<MemberInfo> members) {
        this.members = members;
    }

    public int getIsSendMessage() {
        return isSendMessage;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public String getHost() {
        return host;
    }

    public String getLeader() {
        return leader;
    }

    public String getRemark() {
        return remark;
    }

    public String getOffice() {
        return office;
    }

    public int getAlarmClock() {
        return alarmClock;
    }

    public void setAlarmClock(int alarmClock) {
        this.alarmClock = alarmClock;
    }

    public int getAlarmClock2() {
        return alarmClock2;
    }

    public String getConferenceNO() {
        return conferenceNO;
    }

    public int getImportanceLevel() {
        return importanceLevel;
    }

    public int getActivityType() {
        return activityType;
    }

    public String getMembersStr() {
        return membersStr;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public String getDateRange() {
        return dateRange;
    }
}

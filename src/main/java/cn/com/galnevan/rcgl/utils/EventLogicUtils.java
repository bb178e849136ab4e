/*
 * Turns server event records into display strings and grouped rows for calendar screens, opens
 * attached PDFs (downloading and caching them first when absent), and fans a fetch of events
 * awaiting attendance out to registered listeners. handleData and handleDayData both build rows
 * through getCalendarEvent, which formats participants with getMembers. The listener list is
 * static shared state: addNeedJoinListener creates it lazily, getNeedJoinEvents notifies every
 * listener with the fetched list or null, and cleanListener or removeNeedJoinListener shrink it.
 * The remaining helpers map integer codes to fixed labels, falling back to an empty string or a
 * default for unknown codes.
 */
package cn.com.galnevan.rcgl.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.galnevan.rcgl.activity.ReadImageActivity;
import cn.com.galnevan.rcgl.activity.ReaderPdfActivity;
import cn.com.galnevan.rcgl.bean.CalendarEvent;
import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.rcgl.bean.FileInfo;
import cn.com.galnevan.rcgl.bean.HttpResult;
import cn.com.galnevan.rcgl.bean.MemberInfo;
import cn.com.galnevan.rcgl.bean.OrgInfo;
import cn.com.galnevan.rcgl.net.AppHallCallback;
import cn.com.galnevan.rcgl.net.HttpManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.ResponseBody;

import galnevan.ydpt.base.frame.network.RetrofitCallback;

import retrofit2.Call;
import retrofit2.Response;

import utils.DateUtil;

public class EventLogicUtils {

    private static final String TAG = "EventLogicUtils";
    /**
     * Stays null until the first addNeedJoinListener call; the notify loops check for that.
     */
    static List<OnNeedJoinListener> listenerList;

    /**
     * Intent extra key under which both reader activities receive the file's absolute path.
     */
    public static final String FILE_ABS_PATH = "file abs path";

    /**
     * Joins the non-empty arguments with a full-width comma, skipping null or empty ones; e.g.
     * ("A", "", "B") builds "A，B，" and the trailing separator is cut to give "A，B". No arguments,
     * or only empty ones, give an empty string.
     */
    public  static String mergeString(String... strings) {
        if (strings.length <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        String SEPARATOR = "，";
        for (int i = 0; i < strings.length; i++) {
            String temp = strings[i];
            if (!TextUtils.isEmpty(temp)) {
                sb.append(temp);
                sb.append(SEPARATOR);
            }
        }

        // Nothing was appended, so there is no trailing separator to strip.
        if (sb.length() < SEPARATOR.length()) {
            return "";
        }

        return sb.subSequence(0, sb.length() - SEPARATOR.length()).toString();
    }

    /**
     * Puts start before the participant names; an empty part on either side is dropped by
     * mergeString.
     */
    public static String getUsers2Str(String start, List<OrgInfo> orgUsers) {
        return mergeString(start, getUsers2Str(orgUsers));
    }

    /**
     * Keeps only users whose participant flag is 1; a null or empty list, or one without
     * participants, gives an empty string.
     */
    public static String getUsers2Str(List<OrgInfo> orgUsers) {
        if (orgUsers == null || orgUsers.size() <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder("");
        String SEPARATOR = "，";
        for (OrgInfo info : orgUsers) {
            if (info.getIsParticipant() == 1) {
                sb.append(info.getUserName());
                sb.append(SEPARATOR);
            }
        }

        if (sb.length() < SEPARATOR.length()) {
            return "";
        }

        return sb.subSequence(0, sb.length() - SEPARATOR.length()).toString();
    }

    /**
     * Returns the "无" placeholder only when start and the list are both empty, and start alone
     * when only the list is empty. A non-empty list without participants still adds the
     * placeholder, e.g. start "X" gives "X，无".
     */
    public static String getMembers(String start, List<MemberInfo> signUpList) {
        if (((signUpList == null || signUpList.size() <= 0) && TextUtils.isEmpty(start))) {
            return "无";
        }

        if (TextUtils.isEmpty(start)) {
            return getMembers(signUpList);
        } else {
            if (signUpList == null || signUpList.size() <= 0) {
                return start;
            }
            return mergeString(start, getMembers(signUpList));
        }
    }

    /**
     * Same join as getUsers2Str but for MemberInfo, falling back to "无" instead of an empty string
     * when no entry qualifies.
     */
    public static String getMembers(List<MemberInfo> signUpList) {
        if (signUpList == null || signUpList.size() <= 0) {
            return "无";
        }
        StringBuilder sb = new StringBuilder("");
        String SEPARATOR = "，";
        for (MemberInfo info : signUpList) {
            if (info.getIsParticipant() == 1) {
                sb.append(info.getUserName());
                sb.append(SEPARATOR);
            }
        }

        if (sb.length() < SEPARATOR.length()) {
            return "无";
        }

        return sb.subSequence(0, sb.length() - SEPARATOR.length()).toString();
    }


    /**
     * Groups events under a month-and-day key derived from each start time, parsed with
     * secondFormat1; the LinkedHashMap keeps keys in first-seen order, so the groups follow the
     * sort. Each row shows the start as a time of day.
     */
    public static LinkedHashMap<String, List<CalendarEvent>> handleData(List<EventItemInfo> list) {

        // Sorts the caller's list in place by EventItemInfo's natural order.
        Collections.sort(list);

        LinkedHashMap<String, List<CalendarEvent>> map = new LinkedHashMap<>();
        for (EventItemInfo item : list) {
            Calendar calendar = DateUtil.formatDate(item.getStartTime(), DateUtil.secondFormat1);
            String key = DateUtil.formatMonthAndDay(calendar);
            String time = DateUtil.formatTime(calendar);

            List<CalendarEvent> eventList = map.get(key);
            if (eventList == null) {
                eventList = new ArrayList<>();
                map.put(key, eventList);
            }

            eventList.add(getCalendarEvent(item, time));
        }

        return map;
    }

    /**
     * Splits one day's events into morning and afternoon lists by start time, keeping input order,
     * and returns them under two keys, morning first. An empty half gets one placeholder row whose
     * title depends on the weekday of time.
     */
    public static LinkedHashMap<String, List<CalendarEvent>> handleDayData(List<EventItemInfo> list, long time) {
        LinkedHashMap<String, List<CalendarEvent>> map = new LinkedHashMap<>();
        ArrayList<CalendarEvent> amList = new ArrayList<>();
        ArrayList<CalendarEvent> pmList = new ArrayList<>();

        for (EventItemInfo item : list) {

            Calendar calendar = DateUtil.formatDate(item.getStartTime(), DateUtil.secondFormat1);
            String timeStr = DateUtil.formatTime(calendar);

            CalendarEvent calendarEvent = getCalendarEvent(item, timeStr);

            boolean isAM = DateUtil.isAM(calendar);
            if (isAM) {
                amList.add(calendarEvent);
            } else {
                pmList.add(calendarEvent);
            }

        }

        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(time);
        if (amList.size() <= 0) {
            amList.add(getEmptyEvent(instance));
        }

        if (pmList.size() <= 0) {
            pmList.add(getEmptyEvent(instance));
        }

        String currentDay = "";
        // With time 0 no date prefix is added, so the keys are just the two half-day labels.
        if (time != 0) {
            currentDay = DateUtil.formatMonthAndDay(time, 0);
        }

        map.put(currentDay + "上午a.m", amList);
        map.put(currentDay + "下午p.m", pmList);

        return map;
    }

    @NonNull
    private static CalendarEvent getEmptyEvent(Calendar instance) {
        CalendarEvent eventEntity = new CalendarEvent();
        int week = instance.get(Calendar.DAY_OF_WEEK);

        String title = "正常办公";
        if (week == Calendar.SATURDAY) {
            title = "周六";
        } else if (week == Calendar.SUNDAY) {
            title = "周日";
        }

        eventEntity.setEventTitle(title);

        return eventEntity;
    }

    @NonNull
    public static CalendarEvent getCalendarEvent(EventItemInfo item, String timeStr) {
        CalendarEvent eventEntity = new CalendarEvent();
        eventEntity.setEventId(item.getConferenceId());

        eventEntity.setType(item.getConferenceType());

        eventEntity.setEventTitle(item.getConferenceName());
        eventEntity.setParticipants(getMembers(item.getMembers()));

        eventEntity.setTime(timeStr);
        eventEntity.setHasLeader(item.getImportanceLevel() == 1);

        eventEntity.setData(item);
        return eventEntity;
    }

    /**
     * Inverse of getJoinStatus2Str: its labels for 0, 1 and 3 map back to those codes, and any
     * other label gives 2. status must not be null, since switching on a null String throws
     * NullPointerException.
     */
    public static int getJoinStatus2Int(String status) {

        int statusInt = 2;

        switch (status) {
            case "缺席":
                statusInt = 0;
                break;
            case "出席":
                statusInt = 1;
                break;
            case "待定":
                statusInt = 3;
                break;
        }

        return statusInt;

    }

    public static void openFile(Activity activity, String fileName, FileInfo fileInfo) {
        // The cached copy is named by file id plus ".pdf" inside the FileManager file directory,
        // which ends with a separator, so plain concatenation forms the path.
        String agencyName = fileInfo.getFileId() + ".pdf";

        FileManager instance = FileManager.getInstance();
        String fileDir = instance.getFileDir();

        final String fileAbsPath = fileDir + agencyName;
        if (instance.isExists(fileDir, agencyName)) {

            goPdfReader(activity, fileAbsPath);

        } else {
            // Shown before the request starts, so the user sees 0% until the first progress
            // callback.
            final ProgressDialog progressDialog = ProgressDialog.show(activity, "文件下载中", "已完成:0%");
            progressDialog.setMax(100);

            HttpManager.getInstance().downloadFile(fileInfo.getFileId(), new RetrofitCallback<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, final Response<ResponseBody> response) {
                    // The file is written before the UI-thread hop, so it is complete when the
                    // reader opens it.
                    instance.saveFile(fileDir, agencyName, response.body().byteStream());
                    // Dialog and activity calls are posted to the UI thread, as Android requires
                    // for view work.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();

                            goPdfReader(activity, fileAbsPath);

                        }
                    });
                }

                @Override
                public void onFailure(Call<ResponseBody> call, final Throwable t) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                            t.printStackTrace();
                        }
                    });
                }

                @Override
                public void onLoading(final long total, final long progress) {
                    super.onLoading(total, progress);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Integer percent done; e.g. 512 of 2048 bytes gives 512 * 100 / 2048
                            // = 25. Multiplying first keeps the long division from truncating to
                            // 0.
                            int i = (int) (progress * 100 / total);
                            progressDialog.setMessage("已完成:" + i + "%");
                            progressDialog.setProgress(i);
                        }
                    });
                }
            });
        }

    }

    /**
     * Removes the cached copy under the name openFile uses; an already absent file counts as
     * deleted.
     */
    public static void deleteFile(String fileId) {
        FileManager instance = FileManager.getInstance();
        instance.deleteFile(instance.getFileDir(), fileId + ".pdf");
    }

    /**
     * agencyName here is the file's absolute path, sent under FILE_ABS_PATH.
     */
    public static void goPdfReader(Activity activity, String agencyName) {
        Intent intent = new Intent(activity, ReaderPdfActivity.class);
        intent.putExtra(FILE_ABS_PATH, agencyName);
        activity.startActivity(intent);
    }

    public static void goImageReader(Activity activity, String agencyName) {
        Intent intent = new Intent(activity, ReadImageActivity.class);
        intent.putExtra(FILE_ABS_PATH, agencyName);
        activity.startActivity(intent);
    }

    /**
     * Builds "type（level）" from getEventType and getActivityType. A negative code, or a type other
     * than 0 or 1, gives an empty string; an unlabeled level just drops the bracketed part, so (1,
     * 8) gives the type name alone.
     */
    public static String getType(int conferenceType, int eventLevel) {

        if (conferenceType<0||eventLevel<0) {
            return "";
        }

        String eventType = getEventType(conferenceType);
        String eventLevelStr = getActivityType(eventLevel);

        StringBuilder sb = new StringBuilder();

        if (TextUtils.isEmpty(eventType)) {
            return "";
        } else {
            sb.append(eventType);
        }

        if (!TextUtils.isEmpty(eventLevelStr)) {
            sb.append("（");
            sb.append(eventLevelStr);
            sb.append("）");
        }

        return sb.toString();

    }

    /**
     * Indexes a fixed three-name table; codes outside 0..2 give an empty string.
     */
    public static String getEventTypeName(int eventType) {
        String[] eventTypeNames = {"活动提醒", "活动备忘", "活动通知"};
        if (eventType<0||eventType >= eventTypeNames.length) {
            return "";
        }
        return eventTypeNames[eventType];
    }

    /**
     * Fetches events awaiting attendance and passes the result to every registered listener; a
     * missing body and a failed request both deliver null.
     */
    public static void getNeedJoinEvents() {
        HttpManager.getInstance().getNeedMeetNotices(new AppHallCallback<HttpResult<List<EventItemInfo>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<EventItemInfo>>> call, Response<HttpResult<List<EventItemInfo>>> response) {
                HttpResult<List<EventItemInfo>> body = response.body();
                List<EventItemInfo> data = body == null ? null : body.getData();

                if (listenerList != null) {
                    for (OnNeedJoinListener listener : listenerList) {
                        listener.onDataRefresh(data);
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<EventItemInfo>>> call, Throwable t) {
                super.onFailure(call, t);

                if (listenerList != null) {
                    for (OnNeedJoinListener listener : listenerList) {
                        listener.onDataRefresh(null);
                    }
                }

            }
        });
    }

    /**
     * Empties the list but keeps the instance, so later adds reuse it.
     */
    public static void cleanListener() {

        Log.d(TAG, "cleanListener: ");

        if (listenerList != null) {
            listenerList.clear();
        }
    }

    /**
     * Null listeners are ignored; a listener added twice is notified twice.
     */
    public static void addNeedJoinListener(OnNeedJoinListener listener) {
        if (listener == null) {
            return;
        }
        if (listenerList == null) {
            listenerList = new ArrayList<>();
        }

        listenerList.add(listener);
    }

    public static void removeNeedJoinListener(OnNeedJoinListener listener) {
        if (listener == null || listenerList == null) {
            return;
        }

        // Only the first occurrence is removed.
        if (listenerList.contains(listener)) {
            listenerList.remove(listener);
        }

    }

    /**
     * Receives the event list, or null when the request failed or returned no body.
     */
    public interface OnNeedJoinListener {
        void onDataRefresh(List<EventItemInfo> events);
    }

    /**
     * Turns a reminder offset in minutes into text: an empty start gives an empty string, -1 means
     * no reminder, 0 means on time, and any other offset is subtracted from the start and
     * formatted with secondFormat0. E.g. 10 minutes before a 09:00 start gives 08:50 that day.
     */
    public static String getAlertClock(int alertClockMinute, String startTime) {

        if (TextUtils.isEmpty(startTime)){
            return "";
        }

        if (alertClockMinute == -1) {
            return "无";
        }
        if (alertClockMinute == 0) {
            return "准时提醒";
        }

        long startTimeMillis = DateUtil.getMillisecondsOfDate(startTime, DateUtil.secondFormat0);

        long alertTime = startTimeMillis - alertClockMinute * 1000 * 60;

        return DateUtil.formatDate(alertTime, DateUtil.secondFormat0);
    }

    /**
     * Like getAlertClock, but shows 10, 20 and 30 as relative labels and formats an absolute time
     * only for other offsets; it has no empty-start check.
     */
    public static String getSecondClockStr(int alertClockMinute, String startTime) {
        String result = "";

        switch (alertClockMinute) {
            case -1:
                result = "无";
                break;
            case 0:
                result = "准时提醒";
                break;
            case 10:
                result = "提前10分钟";
                break;
            case 20:
                result = "提前20分钟";
                break;
            case 30:
                result = "提前30分钟";
                break;
            default:
                long alertTime = DateUtil.getMillisecondsOfDate(startTime, DateUtil.secondFormat0) - alertClockMinute * 1000 * 60;
                result = DateUtil.formatDate(alertTime, DateUtil.secondFormat0);
                break;
        }

        return result;
    }

    /**
     * Labels the first reminder: -1 and 0 as in getAlertClock, an offset landing exactly at 17:00,
     * 18:00 or 19:00 on the day before the start as a previous-evening label, and any other offset
     * as the absolute time computed first.
     */
    public static String getFirstClockStr(int alertClockMinute, String startTime) {
        String result = "";

        long alertTime = DateUtil.getMillisecondsOfDate(startTime, DateUtil.secondFormat0) - alertClockMinute * 1000 * 60;
        result = DateUtil.formatDate(alertTime, DateUtil.secondFormat0);

        if (alertClockMinute == -1) {
            result = "无";
        } else if (alertClockMinute == 0) {
            result = "准时提醒";
        } else {
            long startTimeMillis = DateUtil.getMillisecondsOfDate(startTime, DateUtil.secondFormat0);

            // needTime is start minus the offset; e.g. a 09:00 start with 900 minutes gives 18:00
            // the day before, matching lastDay18.
            Calendar lastDay17Calendar = Calendar.getInstance();
            lastDay17Calendar.setTimeInMillis(startTimeMillis);
            lastDay17Calendar.add(Calendar.MINUTE, -alertClockMinute);
            long needTime = lastDay17Calendar.getTimeInMillis();

            lastDay17Calendar = Calendar.getInstance();
            lastDay17Calendar.setTimeInMillis(startTimeMillis);
            lastDay17Calendar.add(Calendar.DAY_OF_MONTH, -1);
            // Minutes and seconds are zeroed so only whole hours match; milliseconds keep the
            // start's value, which needTime shares.
            lastDay17Calendar.set(Calendar.MINUTE, 0);
            lastDay17Calendar.set(Calendar.SECOND, 0);

            lastDay17Calendar.set(Calendar.HOUR_OF_DAY, 17);
            long lastDay17 = lastDay17Calendar.getTimeInMillis();

            lastDay17Calendar.set(Calendar.HOUR_OF_DAY, 18);
            long lastDay18 = lastDay17Calendar.getTimeInMillis();

            lastDay17Calendar.set(Calendar.HOUR_OF_DAY, 19);
            long lastDay19 = lastDay17Calendar.getTimeInMillis();

            if (needTime == lastDay17) {
                result = "前一天下午 17:00";
            } else if (needTime == lastDay18) {
                result = "前一天下午 18:00";
            } else if (needTime == lastDay19) {
                result = "前一天下午 19:00";
            }

        }

        return result;
    }

    /**
     * Maps level codes 0 through 7 to labels; 8 and any unlisted code give an empty string, which
     * getType treats as no level.
     */
    public static String getActivityType(int conferenceType) {
        String type = "";
        switch (conferenceType) {
            case 0:
                type = "集团";
                break;
            case 1:
                type = "股份";
                break;
            case 2:
                type = "板块";
                break;
            case 3:
                type = "其他";
                break;
            case 4:
                type = "内部";
                break;
            case 5:
                type = "培训";
                break;
            case 6:
                type = "会议";
                break;
            case 7:
                type = "办公";
                break;
            case 8:
                type = "";
                break;
        }
        return type;
    }

    public static int getEventType(int conferenceType, int importanceLevel) {
        // Returns 1 for conference type 1, or for type 2 with importance 0; every other pair
        // returns 2.
        if ((importanceLevel == 0 && conferenceType == 2) || conferenceType == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Only types 0 and 1 have labels; any other gives an empty string, which makes getType return
     * empty.
     */
    public static String getEventType(int conferenceType) {
        String str = "";
        switch (conferenceType) {
            case 0:
                str = "部门会议";
                break;
            case 1:
                str = "领导活动";
                break;
        }

        return str;
    }


    /**
     * Codes 0, 1 and 3 get fixed labels and any other code, including 2, the no-feedback label;
     * getJoinStatus2Int maps those labels back.
     */
    public static String getJoinStatus2Str(int joinStatus) {
        String str = "";
        switch (joinStatus) {
            case 0:
                str = "缺席";
                break;
            case 1:
                str = "出席";
                break;
            case 3:
                str = "待定";
                break;
            default:
                str = "未反馈";
        }

        return str;
    }


}

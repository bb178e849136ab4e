/*
 * Mirrors the app's schedule items into the Android system calendar through the Calendar content
 * provider. A single instance, built from the application context, resolves a calendar id,
 * creating a local calendar when the provider lists none. It then inserts, finds, updates and
 * deletes events and their reminder rows. Events are tagged with the item's conference id in
 * uid2445 so findEvent can match them later, and with the app name as description so
 * deleteAllEvent can sweep them. addToSysCalendar runs the whole sync on a background thread: it
 * deletes the tagged events, then updates or adds each item.
 */
package cn.com.galnevan.rcgl.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import cn.com.galnevan.rcgl.App;
import cn.com.galnevan.rcgl.R;
import cn.com.galnevan.rcgl.bean.EventItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import galnevan.ydpt.base.frame.utils.UiUtil;

import utils.DateUtil;

public class SystemCalendarManager {

    /**
     * Names written into the calendar row that addCalendarAccount inserts; the account name is
     * also sent as a query parameter of the insert URI.
     */
    private static String CALENDARS_NAME = "calendarManager";
    private static String CALENDARS_ACCOUNT_NAME = "planner@mail.example";
    /**
     * Used only as the account-type query parameter of the insert URI; the row itself gets the
     * local account type.
     */
    private static String CALENDARS_ACCOUNT_TYPE = "com.android.exchange";
    private static String CALENDARS_DISPLAY_NAME = "calendarManager";
    /**
     * Content URIs of the provider's calendars, events and reminders tables.
     */
    private static String CALENDER_URL = "content://com.android.calendar/calendars";
    private static String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SystemCalendarManager instance;
    private Context mContext;
    private static final String TAG = "SystemCalendarManager";

    private SystemCalendarManager(Context context) {
        mContext = context;
    }

    public static SystemCalendarManager getInstance(Context context) {

        if (instance == null) {
            // Holding the application context keeps the singleton from retaining an Activity that
            // a caller passed in.
            instance = new SystemCalendarManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the id of an existing calendar if the provider has any; otherwise inserts one and
     * queries again, so the returned id comes from the same lookup. -1 means no calendar could be
     * found or created, and callers pass it on unchanged as calendar_id.
     */
    private int checkAndAddCalendarAccount() {
        int oldId = checkCalendarAccount();
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount();
            if (addId >= 0) {
                return checkCalendarAccount();
            } else {
                return -1;
            }
        }
    }

    /**
     * Inserts a visible local calendar owned by this account, in the device's default time zone.
     * Returns the new row id parsed from the returned URI, or -1 when the provider returns null.
     */
    private long addCalendarAccount() {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDER_URL);
        // The provider accepts new calendar rows only from a sync adapter, so the URI carries
        // caller_is_syncadapter=true together with the account name and type.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();
        Uri result = mContext.getContentResolver().insert(calendarUri, value);
        long id = result == null ? -1 : ContentUris.parseId(result);
        return id;
    }

    /**
     * Returns the _id of the first row of an unfiltered calendars query, which may be any calendar
     * on the device, or -1 when the cursor is null or empty.
     */
    private int checkCalendarAccount() {
        Cursor cursor = mContext.getContentResolver().query(Uri.parse(CALENDER_URL), null,
                null, null, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return -1;
        }
        // The finally block closes the cursor on both return paths.
        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                int calId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                return calId;
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * start and end are parsed with DateUtil.secondFormat1 inside the try. Parse errors and
     * provider errors from addEvent are only printed.
     */
    public void addEventWithDoubleAlert(String eventId, String title, String detail, String start, String end, int alarmClock, int alarmClock1) {
        // An exception from either parse skips the insert entirely, so a malformed end time also
        // drops the event.
        try {
            long startTime = DateUtil.formatDate(start, DateUtil.secondFormat1).getTimeInMillis();
            long endTime = DateUtil.formatDate(end, DateUtil.secondFormat1).getTimeInMillis();
            addEvent(eventId, title, detail, startTime, endTime, alarmClock, alarmClock1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one event into the resolved calendar, then its reminders; start and end are epoch
     * milliseconds. If the provider returns no URI, no reminders are added.
     */
    public void addEvent(String eventId, String title, String detail, long start, long end, int alarmClock, int alarmClock1) {

        int calId = checkAndAddCalendarAccount();

        ContentValues event = new ContentValues();
        event.put("title", title);
        // uid2445 holds the caller's event id; findEvent matches on this column to locate the
        // event during later syncs.
        event.put("uid2445", eventId);
        event.put("description", detail);

        event.put("calendar_id", calId);
        event.put(CalendarContract.Events.DTSTART, start);
        event.put("dtend", end);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri newEvent = mContext.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), event);
        if (newEvent == null) {
            return;
        }
        long id = ContentUris.parseId(newEvent);
        // Reminders need the new row id, so they can only be added once the event insert has
        // succeeded.
        addRemindForEvent(id, alarmClock, alarmClock1, start);
    }

    /**
     * Deletes every event, in any calendar, whose description equals detail exactly; events with a
     * null description are left alone. Each match is deleted by its own URI while the cursor is
     * still open. Any exception ends the scan and leaves the remaining rows untouched.
     */
    public void deleteAllEvent(String detail) {
        Cursor eventCursor;
        eventCursor = mContext.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null, null, null, null);

        if (eventCursor == null) {
            if (eventCursor != null) {
                eventCursor.close();
            }
            return;
        }
        try {
            int count = eventCursor.getCount();
            if (count > 0) {
                eventCursor.moveToFirst();
                while (!eventCursor.isAfterLast()) {
                    int eventIdIndex = eventCursor.getColumnIndex("_id");
                    int id = eventCursor.getInt(eventIdIndex);

                    int eventDetailIndex = eventCursor.getColumnIndex("description");
                    String eventDetail = eventCursor.getString(eventDetailIndex);
                    if (eventDetail != null && eventDetail.equals(detail)) {
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), id);
                        mContext.getContentResolver().delete(deleteUri, null, null);
                    }

                    eventCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
    }

    /**
     * Linear scan over all events. Returns the _id of the first one whose uid2445 equals eventId,
     * or -1 when none matches, when the cursor is null or when an exception is caught.
     */
    public long findEvent(String eventId) {
        Cursor eventCursor;
        eventCursor = mContext.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null, null, null, null);

        if (eventCursor == null) {
            if (eventCursor != null) {
                eventCursor.close();
            }
            return -1;
        }
        try {
            int count = eventCursor.getCount();
            if (count > 0) {
                eventCursor.moveToFirst();
                while (!eventCursor.isAfterLast()) {
                    int eventIdIndex = eventCursor.getColumnIndex("_id");
                    int id = eventCursor.getInt(eventIdIndex);

                    int companyIdIndex = eventCursor.getColumnIndex("uid2445");
                    String companyId = eventCursor.getString(companyIdIndex);
                    if (companyId != null && companyId.equals(eventId)) {
                        return id;
                    }

                    eventCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        return -1;
    }

    /**
     * Rewrites the title, description, calendar, times and time zone of the event whose _id is
     * local_id, then replaces its reminders. uid2445 is not written, so the event keeps the id
     * that findEvent matched on. The two date parses run before the try block, so anything
     * DateUtil throws there reaches the caller.
     */
    public void update(long local_id, String title, String detail, String start, String end, int alarmClock, int alarmClock1) {
        long startTime = DateUtil.formatDate(start, DateUtil.secondFormat1).getTimeInMillis();
        long endTime = DateUtil.formatDate(end, DateUtil.secondFormat1).getTimeInMillis();
        try {
            int calId = checkAndAddCalendarAccount();

            ContentValues event = new ContentValues();
            event.put("title", title);
            event.put("description", detail);

            event.put("calendar_id", calId);
            event.put(CalendarContract.Events.DTSTART, startTime);
            event.put("dtend", endTime);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            int rows = mContext.getContentResolver().update(Uri.parse(CALENDER_EVENT_URL), event, "_id =? ", new String[]{String.valueOf(local_id)});

            if (rows != -1) {
                // Every reminder of this event is deleted before new ones are inserted, so
                // repeated syncs do not stack reminders.
                Cursor remiderCursor = mContext.getContentResolver().query(Uri.parse(CALENDER_REMINDER_URL), null, "event_id=?",
                        new String[]{String.valueOf(local_id)}, null);
                if (remiderCursor != null) {
                    while (remiderCursor.moveToNext()) {
                        String id = remiderCursor.getString(remiderCursor.getColumnIndex("_id"));
                        mContext.getContentResolver().delete(Uri.parse(CALENDER_REMINDER_URL), "_id=? ", new String[]{id});
                    }
                    remiderCursor.close();
                }

                addRemindForEvent(local_id, alarmClock, alarmClock1, startTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts up to two METHOD_ALERT reminders for eventID. A reminder is added only if its minute
     * value is non-negative and its alert moment is still in the future; the second is also
     * skipped when it equals the first. The same ContentValues is reused, so the second insert
     * keeps EVENT_ID and overwrites MINUTES and METHOD.
     */
    private void addRemindForEvent(long eventID, int alarmClock, int alarmClock1, long start) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventID);

        if (alarmClock >= 0 && checkAlertOutTime(alarmClock, start)) {
            values.put(CalendarContract.Reminders.MINUTES, alarmClock);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            mContext.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);
        }
        // Example: with the start 30 minutes away, alarmClock 10 passes (1,800,000 > 600,000 ms)
        // and is inserted above. alarmClock1 60 fails (1,800,000 is not > 3,600,000), so the
        // method returns here.
        if (alarmClock1 < 0 || alarmClock1 == alarmClock || !checkAlertOutTime(alarmClock1, start)) {
            return;
        }
        values.put(CalendarContract.Reminders.MINUTES, alarmClock1);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        mContext.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);
    }

    /**
     * True only when the event starts strictly more than alertTime minutes from now. An event that
     * has already started, or that is due within alertTime minutes, yields false.
     */
    private boolean checkAlertOutTime(int alertTime, long startTime) {
        long systemTime = System.currentTimeMillis();
        if ((startTime - systemTime) > alertTime * 60 * 1000) {
            return true;
        }

        return false;
    }

    /**
     * Runs the sync only when SP_ALERT is on, which it is by default when never saved. The list is
     * copied into a new ArrayList before the background task starts, so later adds or removes on
     * the caller's list do not change what is synced; the items themselves are shared.
     */
    public static void addToSysCalendar(Context context, List<EventItemInfo> list) {
        if(!SPUtils.getBoolean(context, SPUtils.SP_ALERT, true)){
            return;
        }
        SystemCalendarManager calendarManager = SystemCalendarManager.getInstance(context.getApplicationContext());
        ArrayList<EventItemInfo> eventList = new ArrayList<EventItemInfo>(list);

        // The single-thread executor runs the task off the calling thread. Calling shutdown right
        // after submit still lets the submitted task finish, after which the thread ends.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                int N = eventList.size();
                // Events that carry the app name as description, which includes every event added
                // through addAlarmClockCalendarEvent, are removed before the list is written
                // again.
                calendarManager.deleteAllEvent(UiUtil.getString(R.string.app_name));
                for (int i = 0; i < N; i++) {
                    EventItemInfo info = eventList.get(i);
                    // Without personal reminders, items whose needAlert is 0 are skipped; with
                    // personal reminders every item goes on to the checks below.
                    if (!App.isPersonReminder && info.getNeedAlert() == 0) {
                        continue;
                    }
                    long local_id = calendarManager.findEvent(info.getConferenceId());
                    // An event that already holds this conference id in uid2445 is updated in
                    // place instead of being added a second time.
                    if (local_id != -1) {
                        calendarManager.update(local_id,info.getConferenceName(),UiUtil.getString(R.string.app_name),
                                info.getStartTime(),info.getEndTime(),info.getAlarmClock(),info.getAlarmClock2());
                        continue;
                    }
                    // With personal reminders, an item is added only if its first alarm value is
                    // non-negative; otherwise every remaining item is added.
                    if (App.isPersonReminder) {
                        if (info.getAlarmClock() >= 0) {
                            addAlarmClockCalendarEvent(info, calendarManager);
                        }
                    } else {
                        addAlarmClockCalendarEvent(info, calendarManager);
                    }
                }
            }
        });
        singleThreadExecutor.shutdown();
    }

    /**
     * Passes the item's fields through, with the app name as description so that the next sync's
     * deleteAllEvent finds the event.
     */
    private static void addAlarmClockCalendarEvent(EventItemInfo info, SystemCalendarManager calendarManager) {
        calendarManager.addEventWithDoubleAlert(info.getConferenceId(), info.getConferenceName(), UiUtil.getString(R.string.app_name), info.getStartTime(),
                info.getEndTime(), info.getAlarmClock(), info.getAlarmClock2());
    }
}

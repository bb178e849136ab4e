package cn.com.galnevan.rcgl;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.rcgl.utils.SPUtils;
import cn.com.galnevan.rcgl.utils.SystemCalendarManager;
import util.DateTimeUtils;

import static org.junit.Assert.assertEquals;

/** Copying events into the phone's calendar with their reminders, as the alert settings allow. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SystemCalendarTest {

    /** The phone's calendar provider: calendars, events and reminders tables in memory. */
    public static class PhoneCalendar extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName,"
                    + " visible, calendar_color, calendar_access_level, sync_events, calendar_timezone, ownerAccount, canOrganizerRespond)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title, uid2445, description, calendar_id, dtstart, dtend, hasAlarm, eventTimezone)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            db.execSQL("CREATE TRIGGER event_gone AFTER DELETE ON events BEGIN DELETE FROM reminders WHERE event_id = old._id; END");
            return true;
        }

        private static String where(Uri uri, String selection) {
            return uri.getPathSegments().size() > 1 ? "_id=" + ContentUris.parseId(uri) : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), where(uri, selection), args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private PhoneCalendar phone;
    private Context context;

    @Before
    public void setUp() {
        phone = Robolectric.setupContentProvider(PhoneCalendar.class, "com.android.calendar");
        context = RuntimeEnvironment.getApplication();
        App.isPersonReminder = false;
    }

    private static EventItemInfo event(String id, String name, int daysAhead, int needAlert, int alarm, int alarm2) {
        String day = DateTimeUtils.format(System.currentTimeMillis() + daysAhead * 86400000L, DateTimeUtils.DATE_FORMAT);
        EventItemInfo info = new com.google.gson.Gson().fromJson("{\"ConferenceId\":\"" + id + "\",\"ConferenceName\":\"" + name
                + "\",\"StartTime\":\"" + day + " 09:00:00\",\"EndTime\":\"" + day + " 10:00:00\",\"NeedAlert\":" + needAlert
                + ",\"AlarmClock\":" + alarm + ",\"AlarmClock2\":" + alarm2 + "}", EventItemInfo.class);
        return info;
    }

    /** Waits for the copy running in the background, then lists "title:minutes,..." per event. */
    private List<String> copy(EventItemInfo... events) throws InterruptedException {
        SystemCalendarManager.addToSysCalendar(context, Arrays.asList(events));
        Thread.sleep(1000);
        List<String> out = new ArrayList<>();
        Cursor c = phone.db.rawQuery("SELECT title, uid2445, (SELECT group_concat(minutes) FROM (SELECT minutes FROM reminders r"
                + " WHERE r.event_id = e._id ORDER BY minutes)) FROM events e ORDER BY uid2445", null);
        while (c.moveToNext()) out.add(c.getString(0) + "/" + c.getString(1) + ":" + c.getString(2));
        c.close();
        return out;
    }

    @Test
    public void copiesEventsWithRemindersAsTheSettingsAllow() throws Exception {
        EventItemInfo alerted = event("a1", "部门例会", 2, 1, 15, 60);
        EventItemInfo silent = event("a2", "内部沟通", 2, 0, 30, -1);
        EventItemInfo sameAlerts = event("a3", "项目周报", 3, 1, 10, 10);
        assertEquals(Arrays.asList("部门例会/a1:15,60", "项目周报/a3:10"), copy(alerted, silent, sameAlerts));
        // A second copy replaces the rows instead of adding them again.
        assertEquals(Arrays.asList("部门例会/a1:15,60", "项目周报/a3:10"), copy(alerted, silent, sameAlerts));

        // Own alerts: every event with an alert of its own, whatever the notice says.
        App.isPersonReminder = true;
        EventItemInfo none = event("a4", "预算评审", 2, 1, -1, -1);
        assertEquals(Arrays.asList("部门例会/a1:15,60", "内部沟通/a2:30"), copy(alerted, silent, none));

        // Alerts turned off: the phone's calendar is left as it is.
        SPUtils.putBoolean(context, SPUtils.SP_ALERT, false);
        assertEquals(Arrays.asList("部门例会/a1:15,60", "内部沟通/a2:30"), copy(sameAlerts));
    }
}

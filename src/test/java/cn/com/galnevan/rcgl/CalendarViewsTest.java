package cn.com.galnevan.rcgl;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.com.galnevan.rcgl.activity.CrossDayActivity;
import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.rcgl.fragment.MonthView2Fragment;
import cn.com.galnevan.rcgl.fragment.MonthView2ItemFragment;
import cn.com.galnevan.rcgl.fragment.WeekView3Fragment;
import cn.com.galnevan.rcgl.fragment.WeekView4Fragment;
import cn.com.galnevan.rcgl.fragment.WeekView4ItemFragment;
import start.CalendarLogin;
import util.DateTimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start on today's month, a month of events, one week (v3) and swiping weeks (v4). */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class CalendarViewsTest {

    private static final String ZHANG = "rcgl-token-zhang";

    private static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    @Test
    public void startsOnTodaysMonth() throws Exception {
        AppCompatActivity activity = CalendarHarness.start(ZHANG);
        assertTrue(shown(activity) instanceof MonthView2Fragment);
        Calendar now = Calendar.getInstance();
        TextView title = activity.findViewById(R.id.title);
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", title.getText().toString());
        assertEquals("今天", ((TextView) activity.findViewById(R.id.tv_left)).getText().toString());
    }

    @Test
    public void monthMarksDaysNeedingReplyAndListsPickedDay() throws Exception {
        AppCompatActivity activity = CalendarHarness.start(ZHANG);
        CalendarView calendarView = activity.findViewById(R.id.calendarView);
        Field schemes = CalendarView.class.getDeclaredField("schemes");
        schemes.setAccessible(true);
        List<String> marked = new ArrayList<>();
        for (Object o : (List<?>) schemes.get(calendarView)) marked.add(o.toString());
        // 年度培训 (from yesterday, not yet answered by 张明) marks its first day; 客户拜访 is answered.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(marked.toString(), marked.contains(yesterday.get(Calendar.YEAR) + "-" + (yesterday.get(Calendar.MONTH) + 1) + "-" + yesterday.get(Calendar.DAY_OF_MONTH)));
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -2);
        assertFalse(marked.contains(past.get(Calendar.YEAR) + "-" + (past.get(Calendar.MONTH) + 1) + "-" + past.get(Calendar.DAY_OF_MONTH)));

        // Picking the day three days ahead lists its event on the pager's page.
        Calendar pick = Calendar.getInstance();
        pick.add(Calendar.DAY_OF_MONTH, 3);
        calendarView.scrollToCalendar(pick.get(Calendar.YEAR), pick.get(Calendar.MONTH) + 1, pick.get(Calendar.DAY_OF_MONTH));
        CalendarLogin.settle();
        ViewPager pager = activity.findViewById(R.id.vp_content);
        List<String> page = null;
        for (Fragment f : shown(activity).getChildFragmentManager().getFragments()) {
            Calendar day = (Calendar) f.getArguments().getSerializable("DATA_TIME");
            if (f instanceof MonthView2ItemFragment && DateTimeUtils.isSameDay(day, pick)) page = CalendarHarness.texts(f.getView());
        }
        assertEquals(1000, pager.getCurrentItem());
        assertTrue(String.valueOf(page), page.contains("项目周报"));
        assertFalse(page.contains("部门例会"));
    }

    @Test
    public void weekGroupsEventsByDayAndOpensCrossDayEvents() throws Exception {
        AppCompatActivity activity = CalendarHarness.start(ZHANG);
        ((BottomNavigationView) activity.findViewById(R.id.bnv_main)).setSelectedItemId(R.id.rcgl_nav_week);
        CalendarLogin.settle();
        assertTrue(shown(activity) instanceof WeekView3Fragment);
        List<String> texts = CalendarHarness.texts(shown(activity).getView());
        long start = DateTimeUtils.getWeekStart();
        int previous = -1;
        for (int i = 0; i < 7; i++) {
            int at = texts.indexOf(DateTimeUtils.formatDayHeader(start + i * 86400000L + 3600000L));
            assertTrue(texts.toString(), at > previous);
            previous = at;
        }
        // Today's meeting sits under today's header, before the next day's header.
        int today = texts.indexOf(DateTimeUtils.formatDayHeader(System.currentTimeMillis()));
        assertTrue(texts.indexOf("部门例会") > today);

        View cross = activity.findViewById(R.id.item_cross);
        assertEquals(View.VISIBLE, cross.getVisibility());
        cross.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CrossDayActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<EventItemInfo> crossList = next.getParcelableArrayListExtra("cross list");
        assertEquals(1, crossList.size());
        assertEquals("年度培训", crossList.get(0).getConferenceName());

        // The week picker moves to the next week.
        activity.findViewById(R.id.title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (View b : new View[]{button(dialog, ">"), button(dialog, "OK")}) b.performClick();
        CalendarLogin.settle();
        assertEquals(DateTimeUtils.formatWeekTitle(start + 7 * 86400000L + 3600000L),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    private static Button button(Dialog dialog, String text) {
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void swipingShowsTheNextWeek() throws Exception {
        AppCompatActivity activity = CalendarHarness.start(ZHANG);
        ((BottomNavigationView) activity.findViewById(R.id.bnv_main)).setSelectedItemId(R.id.rcgl_nav_weeks);
        CalendarLogin.settle();
        assertTrue(shown(activity) instanceof WeekView4Fragment);
        ViewPager pager = activity.findViewById(R.id.vp_content);
        assertEquals(100, pager.getCurrentItem());
        pager.setCurrentItem(101);
        CalendarLogin.settle();
        long nextWeek = DateTimeUtils.getWeekStart() + 7 * 86400000L + 3600000L;
        assertEquals(DateTimeUtils.formatWeekTitle(nextWeek), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        boolean found = false;
        for (Fragment f : shown(activity).getChildFragmentManager().getFragments()) {
            if (f instanceof WeekView4ItemFragment && f.getArguments().getLong("start date") == DateTimeUtils.getWeekStart(nextWeek)) {
                List<String> texts = CalendarHarness.texts(f.getView());
                found = texts.contains(DateTimeUtils.formatDayHeader(nextWeek));
            }
        }
        assertTrue(found);
    }
}

package cn.com.galnevan.rcgl;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.com.galnevan.rcgl.activity.CreateEventActivity;
import cn.com.galnevan.rcgl.activity.ReaderPdfActivity;
import cn.com.galnevan.rcgl.activity.SearchFilterActivity;
import cn.com.galnevan.rcgl.bean.EventItemInfo;
import cn.com.galnevan.rcgl.bean.FileInfo;
import cn.com.galnevan.rcgl.bean.HttpResult;
import cn.com.galnevan.rcgl.net.AppHallCallback;
import cn.com.galnevan.rcgl.net.HttpManager;
import cn.com.galnevan.rcgl.utils.EventLogicUtils;
import cn.com.galnevan.rcgl.utils.FileManager;
import retrofit2.Call;
import retrofit2.Response;
import start.CalendarLogin;
import util.DateTimeUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create and search events, open an attachment, watch for meetings needing a reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class CalendarActionsTest {

    @Test
    public void createsAnEventAndFindsItBySearch() throws Exception {
        AppCompatActivity main = CalendarHarness.start("rcgl-token-zhang");
        main.findViewById(R.id.fab_add).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CreateEventActivity create = Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();
        create.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入主题", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_name)).setText("季度复盘会");
        ((EditText) create.findViewById(R.id.et_end)).setText("2020-01-01 00:00:00");
        create.findViewById(R.id.btn_save).performClick();
        CalendarLogin.settle();
        assertEquals("结束时间须晚于开始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        String start = ((EditText) create.findViewById(R.id.et_start)).getText().toString();
        ((EditText) create.findViewById(R.id.et_end)).setText(start.substring(0, 14) + "45:00");
        create.findViewById(R.id.btn_save).performClick();
        CalendarLogin.settle();
        assertTrue(create.isFinishing());

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchFilterActivity.class.getName(), intent.getComponent().getClassName());
        SearchFilterActivity search = Robolectric.buildActivity(SearchFilterActivity.class, intent).setup().get();
        String day = start.substring(0, 10);
        ((EditText) search.findViewById(R.id.et_keyword)).setText("复盘");
        ((EditText) search.findViewById(R.id.et_start)).setText(day);
        ((EditText) search.findViewById(R.id.et_end)).setText(day);
        search.findViewById(R.id.btn_search).performClick();
        CalendarLogin.settle();
        List<String> texts = CalendarHarness.texts(search.findViewById(R.id.grv_group));
        assertEquals(1, texts.indexOf("季度复盘会") - texts.indexOf(start.substring(11, 16)));

        // Another user who is no member does not find it.
        CalendarLogin.signIn("rcgl-token-li");
        search.findViewById(R.id.btn_search).performClick();
        CalendarLogin.settle();
        assertTrue(CalendarHarness.texts(search.findViewById(R.id.tv_empty)).contains("没有日程"));
    }

    @Test
    public void opensAttachmentDownloadingItOnce() throws Exception {
        AppCompatActivity main = CalendarHarness.start("rcgl-token-zhang");
        FileInfo file = new FileInfo();
        file.setFileId("f-agenda");
        File stored = new File(FileManager.getInstance().getFileDir(), "f-agenda.pdf");
        stored.delete();
        EventLogicUtils.openFile(main, "议程.pdf", file);
        assertNull(shadowOf(main).getNextStartedActivity());
        CalendarLogin.settle();
        Intent reader = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderPdfActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(stored.getPath(), new File(reader.getStringExtra(EventLogicUtils.FILE_ABS_PATH)).getPath());
        assertTrue(new String(Files.readAllBytes(stored.toPath()), "ISO-8859-1").startsWith("%PDF"));

        // The stored copy opens at once, without a download.
        EventLogicUtils.openFile(main, "议程.pdf", file);
        assertEquals(ReaderPdfActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        file.setFileId("f-missing");
        EventLogicUtils.openFile(main, "无.pdf", file);
        CalendarLogin.settle();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void needJoinListenersHearPendingMeetingsUntilAnswered() throws Exception {
        CalendarHarness.signIn("rcgl-token-li");
        final List<List<EventItemInfo>> heard = new ArrayList<>();
        EventLogicUtils.OnNeedJoinListener listener = new EventLogicUtils.OnNeedJoinListener() {
            @Override
            public void onDataRefresh(List<EventItemInfo> events) {
                heard.add(events);
            }
        };
        EventLogicUtils.addNeedJoinListener(listener);
        EventLogicUtils.getNeedJoinEvents();
        CalendarLogin.settle();
        EventItemInfo meeting = null;
        for (EventItemInfo e : heard.get(0)) if ("年度培训".equals(e.getConferenceName())) meeting = e;
        assertEquals(DateTimeUtils.DATE_TIME_FORMAT.length(), meeting.getStartTime().length());

        HttpManager.getInstance().addFeedback(meeting.getConferenceId(), "参加", 1, new AppHallCallback<HttpResult<Object>>() {
            @Override
            public void onResponse(Call<HttpResult<Object>> call, Response<HttpResult<Object>> response) {
                assertTrue(response.body().isSuccess());
            }
        });
        CalendarLogin.settle();
        EventLogicUtils.getNeedJoinEvents();
        CalendarLogin.settle();
        for (EventItemInfo e : heard.get(1)) assertFalse("年度培训".equals(e.getConferenceName()));

        // A token the server does not know brings no list.
        CalendarLogin.signIn("rcgl-token-unknown");
        EventLogicUtils.getNeedJoinEvents();
        CalendarLogin.settle();
        assertNull(heard.get(2));

        EventLogicUtils.removeNeedJoinListener(listener);
        EventLogicUtils.getNeedJoinEvents();
        CalendarLogin.settle();
        assertEquals(3, heard.size());
    }
}

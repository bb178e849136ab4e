package immore;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.history.MessageCalendarActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import cn.com.galnevan.ydpt.home.MPApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jumping to a date: the calendar of a chat marks the days that have messages; tapping one opens
 * the chat at that day's first message. A chat's "files and videos" history opens from its
 * settings and lists the files received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class HistoryTest {

    private static final String LISI = "zsy1004";

    @org.junit.After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    /** The day cell of the calendar month view for the given day, if it can be tapped. */
    private static View dayCell(View month, int day) {
        ViewGroup flow = month.findViewById(R.id.flow_layout);
        for (int i = 0; i < flow.getChildCount(); i++) {
            View cell = flow.getChildAt(i);
            if (cell.getTag() instanceof Calendar && ((Calendar) cell.getTag()).get(Calendar.DAY_OF_MONTH) == day) {
                return cell.hasOnClickListeners() ? cell : null;
            }
        }
        return null;
    }

    @Test
    public void calendarMarksTodayAndOpensTheChatAtItsFirstMessage() throws Exception {
        ImMoreSupport.relay("login", new JSONObject().put("account", LISI));
        String first = ImMoreSupport.sendText(LISI, "zsy1001", "morning", null);
        String second = ImMoreSupport.sendText(LISI, "zsy1001", "noon", null);
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(first) != null
                && DBECMessageTools.getInstance().getECMessage(second) != null);

        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MessageCalendarActivity.class)
                .putExtra("sessionId", LISI).putExtra("sessionName", "Li Si");
        MessageCalendarActivity calendar = ImMoreSupport.open(MessageCalendarActivity.class, intent);
        RecyclerView months = calendar.findViewById(R.id.recyclerView);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        final View[] month = new View[1];
        ImMoreSupport.waitFor(() -> {
            int last = months.getAdapter().getItemCount() - 1;
            if (last < 0) return false;
            RecyclerView.ViewHolder vh = months.getAdapter().createViewHolder(months, 0);
            months.getAdapter().bindViewHolder(vh, last);
            month[0] = vh.itemView;
            return dayCell(month[0], today) != null;
        });
        dayCell(month[0], today).performClick();
        Intent chat = shadowOf(calendar).getNextStartedActivity();
        assertNotNull(chat);
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(LISI, chat.getStringExtra("recipients"));
        assertEquals(first, chat.getStringExtra("locate_msg_id"));
    }

    /** The settings' file history opens on its file tab, which lists the file Li Si sent. */
    @Test
    public void fileHistoryListsTheChatsFiles() throws Exception {
        com.yuntongxun.ecsdk.ECMessage msg = com.yuntongxun.ecsdk.ECMessage.createECMessage(com.yuntongxun.ecsdk.ECMessage.Type.FILE);
        com.yuntongxun.ecsdk.im.ECFileMessageBody body = new com.yuntongxun.ecsdk.im.ECFileMessageBody();
        body.setFileName("budget.xls");
        body.setRemoteUrl(MediaSupport.upload("budget.xls", new byte[]{1, 2, 3}));
        body.setLength(3);
        msg.setBody(body);
        String msgId = MediaSupport.send(LISI, "zsy1001", msg);
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(msgId) != null);

        com.yuntongxun.plugin.im.ui.contact.SinglePersonInfo info = ImMoreSupport.open(com.yuntongxun.plugin.im.ui.contact.SinglePersonInfo.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.yuntongxun.plugin.im.ui.contact.SinglePersonInfo.class).putExtra("recipients", LISI));
        info.findViewById(R.id.news_file_history).performClick();
        Intent files = shadowOf(info).getNextStartedActivity();
        View root = ImMoreSupport.open(com.yuntongxun.plugin.im.ui.history.FileHistoryActivity.class, files).getWindow().getDecorView();
        ImMoreSupport.waitFor(() -> ImMoreSupport.shownList(root, R.id.listview) != null);
        android.widget.ListView list = ImMoreSupport.shownList(root, R.id.listview);
        assertEquals(0, ImMoreSupport.rowOf(list.getAdapter(), list, R.id.name_tv, "budget.xls"));
    }

    /** Videos sent at two different times both show in the picture/video tab, each under its time title. */
    @Test
    public void videoGridShowsEveryVideoAcrossTimeTitles() throws Exception {
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            com.yuntongxun.ecsdk.ECMessage msg = com.yuntongxun.ecsdk.ECMessage.createECMessage(com.yuntongxun.ecsdk.ECMessage.Type.VIDEO);
            com.yuntongxun.ecsdk.im.ECVideoMessageBody body = new com.yuntongxun.ecsdk.im.ECVideoMessageBody();
            body.setFileName("clip" + i + ".mp4");
            body.setRemoteUrl(MediaSupport.upload("clip" + i + ".mp4", new byte[]{1, 2, 3}));
            msg.setBody(body);
            ids[i] = MediaSupport.send(LISI, "zsy1001", msg);
            String id = ids[i];
            ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(id) != null);
        }
        // the first video was sent a day earlier, so it falls under another time title
        com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage first = DBECMessageTools.getInstance().getECMessage(ids[0]);
        first.setMsgTime(first.getMsgTime() - 24 * 3600 * 1000L);
        DBECMessageTools.getInstance().update(first);

        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.yuntongxun.plugin.im.ui.history.FileHistoryActivity.class)
                .putExtra(com.yuntongxun.plugin.im.ui.history.FileHistoryActivity.EXTRA_TALKER, LISI);
        View root = ImMoreSupport.open(com.yuntongxun.plugin.im.ui.history.FileHistoryActivity.class, intent).getWindow().getDecorView();
        ImMoreSupport.idle();
        RecyclerView grid = root.findViewById(R.id.recycleview);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (com.yuntongxun.plugin.im.ui.history.PhotoDataBean bean : ((com.yuntongxun.plugin.im.ui.history.VideoHistoryAdapter) grid.getAdapter()).datas) {
            if (bean.type == com.yuntongxun.plugin.im.ui.history.PhotoDataBean.TYPE_PHOTO) shown.add(bean.rxMessage.getMsgId());
        }
        assertEquals(java.util.Arrays.asList(ids[1], ids[0]), shown);
        // each video cell carries the play icon
        int playIcons = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View icon = grid.getChildAt(i).findViewById(R.id.iv_video_player);
            if (icon != null && icon.getVisibility() == View.VISIBLE) playIcons++;
        }
        assertEquals(2, playIcons);
    }
}
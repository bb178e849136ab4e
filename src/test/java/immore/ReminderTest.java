package immore;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.proxy.custom.ConversationUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.action.im.MessageReminderAction;
import cn.com.galnevan.ydpt.home.action.im.MessageReminderListAction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host opens the message reminders (MessageReminderAction), which hands over
 * to the list of the push conversation's messages: each names the app that sent it and shows an
 * unread dot until "mark all read".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class ReminderTest {

    @org.junit.After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    private static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder vh = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(vh, position);
        return vh.itemView;
    }

    @Test
    public void remindersNameTheAppAndAreMarkedRead() throws Exception {
        String push = ConversationUser.PUSH.getId();
        ImMoreSupport.relay("login", new JSONObject().put("account", push));
        String msgId = ImMoreSupport.sendText(push, "zsy1001", "Expense claim 7 waits for you",
                new JSONObject().put("bundleId", "cn.com.galnevan.oa").put("customData", "claim=7").toString());
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(msgId) != null);

        MessageReminderAction entry = ImMoreSupport.open(MessageReminderAction.class, null);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(MessageReminderListAction.class.getName(), next.getComponent().getClassName());

        MessageReminderListAction list = ImMoreSupport.open(MessageReminderListAction.class, next);
        RecyclerView rv = list.findViewById(R.id.rv_list_reminders);
        assertEquals(1, rv.getAdapter().getItemCount());
        View item = row(rv, 0);
        assertEquals("OA", String.valueOf(((TextView) item.findViewById(R.id.tv_username)).getText()));
        assertEquals("Expense claim 7 waits for you", String.valueOf(((TextView) item.findViewById(R.id.tv_last_msg)).getText()));
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_reminder).getVisibility());

        list.getTitleBar().getRightTextView().performClick();
        assertEquals(View.INVISIBLE, row(rv, 0).findViewById(R.id.iv_reminder).getVisibility());
    }
}

package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.IMNoticeAct;
import cn.com.galnevan.EnterpriseHall.xmpp.group.MessageDao2;
import cn.com.galnevan.EnterpriseHall.xmpp.info.ChatMessage2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Read friend and group notices, accept a friend request, clear them all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImNoticeTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void readAcceptAndClearNotices() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        MessageDao2 notices = new MessageDao2(RuntimeEnvironment.getApplication());
        // what Home stores when lisi asks to be a friend and when a group is dissolved
        notices.insert(new ChatMessage2("lisi@pxh", "zhangsan@pxh", "", "Li Si 请求添加您为好友",
                ChatMessage2.MessageType.RECEIVED_SUBSCRIBE_USER.ordinal(), ChatMessage2.ReadState.NO_READ.ordinal(), 2000));
        ChatMessage2 dissolved = new ChatMessage2("", "zhangsan@pxh", "1700@conference.pxh", "群已解散",
                ChatMessage2.MessageType.RECEIVED_DELETE_GROUP.ordinal(), ChatMessage2.ReadState.NO_READ.ordinal(), 1000);
        dissolved.setGroupName("Budget");
        notices.insert(dissolved);
        assertEquals(2, notices.getUnreadCount());

        IMNoticeAct screen = Robolectric.buildActivity(IMNoticeAct.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.group_notice_lv);
        ChatTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(0, notices.getUnreadCount());
        View request = list.getAdapter().getView(0, null, list);
        assertEquals("Li Si 请求添加您为好友", ((TextView) request.findViewById(R.id.notice_content)).getText().toString());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.notice_accept).getVisibility());
        request.findViewById(R.id.notice_accept).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent accept = sent.get(sent.size() - 1);
        assertEquals("ACTION_SEND_SUBSCRIBED", accept.getAction());
        assertEquals("lisi@pxh", accept.getStringExtra("user"));

        screen.findViewById(R.id.tv_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatTestSupport.advance(0);
        ChatTestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, notices.queryAll().size());
    }

    /** A notice about a friend opens the chat with them; one about someone no longer a friend opens nothing. */
    @Test
    public void noticeOfAFriendOpensTheChat() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        MessageDao2 notices = new MessageDao2(RuntimeEnvironment.getApplication());
        notices.insert(new ChatMessage2("lisi@pxh", "zhangsan@pxh", "", "Li Si 已同意添加您为好友",
                ChatMessage2.MessageType.RECEIVED_SUBSCRIBED_USER.ordinal(), ChatMessage2.ReadState.NO_READ.ordinal(), 2000));
        notices.insert(new ChatMessage2("sunqi@pxh", "zhangsan@pxh", "", "Sun Qi 已删除您",
                ChatMessage2.MessageType.RECEIVED_UNSUBSCRIBED_USER.ordinal(), ChatMessage2.ReadState.NO_READ.ordinal(), 1000));
        new cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao(RuntimeEnvironment.getApplication()).saveFriend("lisi@pxh", "Li Si");

        IMNoticeAct screen = Robolectric.buildActivity(IMNoticeAct.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.group_notice_lv);
        ChatTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        list.getAdapter().getView(0, null, list).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(cn.com.galnevan.EnterpriseHall.action.ChattingAct.class.getName(), chat.getComponent().getClassName());
        assertEquals("lisi@pxh", chat.getStringExtra("sessionId"));
    }
}

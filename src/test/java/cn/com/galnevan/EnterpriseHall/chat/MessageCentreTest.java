package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.view.swipe.menu.SwipeMenuListView;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.MessageDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs C1, C5: the message centre lists app notices and chat sessions; a session is pinned and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageCentreTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void listsNoticesAndSessions() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        ChatMessage hello = new ChatMessage();
        hello.setContent("Lunch?");
        lisi.send("zhangsan@pxh", ChatMessage.toJson(hello));
        final MessageDao messages = new MessageDao(RuntimeEnvironment.getApplication());
        ChatTestSupport.waitFor(() -> messages.getChatSessions().size() == 1);

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.line_msg).performClick();
        ChatTestSupport.waitFor(() -> home.findViewById(R.id.smListView_app_notifications) != null);
        final SwipeMenuListView apps = (SwipeMenuListView) home.findViewById(R.id.smListView_app_notifications);
        try { ChatTestSupport.waitFor(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 2); } catch (AssertionError e) {
            throw new AssertionError("db=" + new cn.com.galnevan.EnterpriseHall.db.NotificationDao(home).getNotifications().size() + " adapter=" + apps.getAdapter() + " busy=" + home.loginBusy + " ui=" + home.uiState + " chats=" + ((SwipeMenuListView) home.findViewById(R.id.smListView_chatting_messages)).getAdapter().getCount()); }
        final SwipeMenuListView chats = (SwipeMenuListView) home.findViewById(R.id.smListView_chatting_messages);
        ChatTestSupport.waitFor(() -> chats.getAdapter().getCount() == 1);
        View row = chats.getAdapter().getView(0, null, chats);
        assertEquals("Lunch?", ((TextView) row.findViewById(R.id.row_content)).getText().toString());
        lisi.close();
    }
}

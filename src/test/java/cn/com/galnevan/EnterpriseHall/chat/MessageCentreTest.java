package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.fragment.MessageFragment;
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

/** The message centre lists app notices and chat sessions with the senders' names; a session is pinned and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageCentreTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    private static View menuButton(SwipeMenuListView list, int position, int index) {
        list.smoothOpenMenu(position);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return ((ViewGroup) row.getChildAt(1)).getChildAt(index);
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
        ChatTestSupport.waitFor(() -> home.findFragment(MessageFragment.class) != null
                && home.findViewById(R.id.smListView_chatting_messages) != null);
        // the list refreshes itself once shown (no animation here, where the clock only moves on demand)
        ChatTestSupport.refreshAtOnce(home, 800);
        final SwipeMenuListView apps = (SwipeMenuListView) home.findViewById(R.id.smListView_app_notifications);
        final SwipeMenuListView chats = (SwipeMenuListView) home.findViewById(R.id.smListView_chatting_messages);
        ChatTestSupport.waitFor(() -> apps.getAdapter().getCount() == 2 && chats.getAdapter().getCount() == 1);
        View row = chats.getAdapter().getView(0, null, chats);
        assertEquals("Lunch?", ((TextView) row.findViewById(R.id.row_content)).getText().toString());
        // the sender's name comes from the back end
        final TextView name = (TextView) row.findViewById(R.id.row_name);
        ChatTestSupport.waitFor(() -> "Li Si".equals(name.getText().toString()));
        // swipe the row: 0 pins it, 1 deletes the session
        Peer zhaoliu = new Peer("zhaoliu", "im-zhaoliu");
        zhaoliu.send("zhangsan@pxh", ChatMessage.toJson(hello));
        ChatTestSupport.waitFor(() -> chats.getAdapter().getCount() == 2);
        assertEquals(2, messages.getChatSessions().size());
        menuButton(chats, 1, 0).performClick();
        ChatTestSupport.advance(400);
        assertEquals("lisi@pxh", messages.getChatSessions().get(0).getSessionId());
        menuButton(chats, 0, 1).performClick();
        ChatTestSupport.advance(400);
        assertEquals(1, chats.getAdapter().getCount());
        assertEquals(0, messages.getMessageCount("lisi@pxh"));
        lisi.close();
        zhaoliu.close();
    }
}

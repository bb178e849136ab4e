package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.fragment.MessageFragment;
import cn.com.galnevan.EnterpriseHall.view.dialog.UserPickerDialog;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.MessageDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Search the message centre and open the chat found. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageSearchTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void searchFindsASessionAndOpensIt() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        Peer zhaoliu = new Peer("zhaoliu", "im-zhaoliu");
        ChatMessage lunch = new ChatMessage();
        lunch.setContent("Lunch?");
        lisi.send("zhangsan@pxh", ChatMessage.toJson(lunch));
        ChatMessage report = new ChatMessage();
        report.setContent("Quarterly report is ready");
        zhaoliu.send("zhangsan@pxh", ChatMessage.toJson(report));
        final MessageDao messages = new MessageDao(RuntimeEnvironment.getApplication());
        ChatTestSupport.waitFor(() -> messages.getChatSessions().size() == 2);

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.line_msg).performClick();
        ChatTestSupport.waitFor(() -> home.findFragment(MessageFragment.class) != null
                && home.findViewById(R.id.smListView_chatting_messages) != null);
        ChatTestSupport.refreshAtOnce(home, 800);
        final ListView chats = (ListView) home.findViewById(R.id.smListView_chatting_messages);
        ChatTestSupport.waitFor(() -> chats.getAdapter().getCount() == 2);

        home.findViewById(R.id.rl_search).performClick();
        UserPickerDialog<?> search = (UserPickerDialog<?>) ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) search.findViewById(android.R.id.content);
        root = (ViewGroup) root.getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("quarterly");
        final ListView found = (ListView) root.getChildAt(1);
        ChatTestSupport.waitFor(() -> found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);

        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ChattingAct.class.getName(), opened.getComponent().getClassName());
        assertEquals("zhaoliu@pxh", opened.getStringExtra("sessionId"));
        lisi.close();
        zhaoliu.close();
    }
}

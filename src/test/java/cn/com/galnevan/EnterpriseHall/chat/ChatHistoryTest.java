package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.fragment.ChattingFragment;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.MessageDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.SessionDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.CCPChattingFooter2;

import cn.com.galnevan.EnterpriseHall.service.ApiClient;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A chat shows its last 20 messages and pages back at the top; a group chat is read and answered, and pushed to the members. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatHistoryTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void pagesBackThroughALongHistory() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        long t = System.currentTimeMillis();
        for (int i = 1; i <= 25; i++) {
            ChatMessage m = new ChatMessage();
            m.setContent("line " + i);
            m.setTime(t + i);
            lisi.send("zhangsan@pxh", ChatMessage.toJson(m));
        }
        final MessageDao store = new MessageDao(RuntimeEnvironment.getApplication());
        ChatTestSupport.waitFor(() -> store.getMessageCount("lisi@pxh") == 25);

        ChattingAct chat = ChatTestSupport.openChat("lisi@pxh", "Li Si");
        final ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
        ChatTestSupport.waitFor(() -> history.getAdapter().getCount() == 21); // header + the last 20
        assertEquals("line 6", ((TextView) history.getAdapter().getView(1, null, history)
                .findViewById(R.id.chatting_body)).getText().toString());
        // scrolled to the top, the list loads the older page
        history.setSelection(0);
        ChatTestSupport.advance(0);
        ((ChattingFragment) chat.getFragment(ChattingFragment.class)).onScrollStateChanged(history, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ChatTestSupport.waitFor(() -> history.getAdapter().getCount() == 26);
        assertEquals("line 1", ((TextView) history.getAdapter().getView(1, null, history)
                .findViewById(R.id.chatting_body)).getText().toString());
        lisi.close();
    }

    @Test
    public void readsAndAnswersAGroup() throws Exception {
        XXService service = ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        final String room = "history" + System.currentTimeMillis() + "@conference.pxh";
        service.createGroup(new GroupInfo(room, "Site visit"));
        final GroupDao groups = new GroupDao(RuntimeEnvironment.getApplication());
        ChatTestSupport.waitFor(() -> groups.getGroup(room) != null);
        service.inviteUsers(room, new String[]{"lisi"}, "Site visit");
        ChatTestSupport.waitFor(() -> lisi.nextFrom(room, 100) != null);
        MultiUserChat lisiInRoom = new MultiUserChat(lisi.connection, room);
        lisiInRoom.join("lisi");
        ChatMessage plan = new ChatMessage();
        plan.setContent("Bus leaves at 8");
        plan.setTime(System.currentTimeMillis());
        lisiInRoom.sendMessage(ChatMessage.toJson(plan));
        final SessionDao sessions = new SessionDao(RuntimeEnvironment.getApplication());
        ChatTestSupport.waitFor(() -> sessions.getUnreadCount(room) == 1);

        ChattingAct chat = ChatTestSupport.openChat(room, "Site visit");
        final ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
        ChatTestSupport.waitFor(() -> history.getAdapter().getCount() == 2);
        assertEquals("Bus leaves at 8", ((TextView) history.getAdapter().getView(1, null, history)
                .findViewById(R.id.chatting_body)).getText().toString());
        ChatTestSupport.waitFor(() -> sessions.getUnreadCount(room) == 0);

        ChatTestSupport.waitFor(() -> groups.getGroup(room).getMembers().contains("lisi@pxh"));
        ((CCPChattingFooter2) chat.findViewById(R.id.nav_footer)).editText.setText("I'll be there");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        Message got = null;
        for (long end = System.currentTimeMillis() + 10000; got == null && System.currentTimeMillis() < end; ) {
            Message m = lisiInRoom.nextMessage(100);
            if (m != null && m.getFrom().endsWith("/zhangsan")) got = m;
        }
        assertNotNull(got);
        assertEquals("I'll be there", ChatMessage.fromJson(got.getBody()).getContent());
        // the members' phones get it as a push too
        final java.util.Map<String, Object> fields = new java.util.HashMap<String, Object>();
        fields.put("DeviceSN", "EH-PHONE-0005"); // Li Si's phone
        fields.put("Token", ApiClient.getInstance().getToken());
        final JSONObject[] push = {null};
        ChatTestSupport.waitFor(() -> {
            JSONArray got2 = new JSONObject(ApiClient.getInstance().postSync("Push/FetchMessages", fields).toString())
                    .getJSONArray("Data");
            for (int i = 0; i < got2.length(); i++) {
                JSONObject p = got2.getJSONObject(i);
                if ("groupChat".equals(new JSONObject(p.getString("NOTIFICATION_PARAMS")).optString("msgType"))) push[0] = p;
            }
            return push[0] != null;
        });
        assertEquals("Zhang San(Site visit)：I'll be there", push[0].getString("NOTIFICATION_MESSAGE"));
        assertEquals(room, new JSONObject(push[0].getString("NOTIFICATION_PARAMS")).getString("groupId"));
        lisiInRoom.leave();
        // the room goes, so later sign-ins of this JVM do not find it
        service.dissolveGroup(room, "zhangsan@pxh");
        ChatTestSupport.waitFor(() -> groups.getGroup(room) == null);
        lisi.close();
    }
}

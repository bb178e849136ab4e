package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.SessionDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.CCPChattingFooter2;

import cn.com.galnevan.EnterpriseHall.fragment.ChattingFragment;
import cn.com.galnevan.EnterpriseHall.service.ApiClient;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Open a one-to-one chat, read what the other account sent, answer with text and an emoji from the panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void readsAndAnswersTheOtherAccount() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        ChatMessage hello = new ChatMessage();
        hello.setContent("Budget meeting at 3?");
        hello.setTime(System.currentTimeMillis());
        lisi.send("zhangsan@pxh", ChatMessage.toJson(hello));
        final SessionDao sessions = new SessionDao(RuntimeEnvironment.getApplication());
        ChatTestSupport.waitFor(() -> sessions.getUnreadCount("lisi@pxh") == 1);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChattingAct.class)
                .putExtra("sessionId", "lisi@pxh").putExtra("username", "Li Si");
        ChattingAct chat = Robolectric.buildActivity(ChattingAct.class, open).setup().get();
        final ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
        ChatTestSupport.waitFor(() -> history.getAdapter().getCount() == 2); // header + message
        assertEquals("Budget meeting at 3?", ((TextView) history.getAdapter().getView(1, null, history)
                .findViewById(R.id.chatting_body)).getText().toString());
        ChatTestSupport.waitFor(() -> sessions.getUnreadCount("lisi@pxh") == 0);

        CCPChattingFooter2 footer = (CCPChattingFooter2) chat.findViewById(R.id.nav_footer);
        footer.editText.setText("Yes ");
        footer.editText.setSelection(4);
        // the emoji panel's first cell, then its second taken back with the delete cell
        chat.findViewById(R.id.chatting_emoji_btn).performClick();
        android.widget.GridView emojis = (android.widget.GridView) ((android.view.ViewGroup) footer
                .getChildAt(footer.getChildCount() - 1)).getChildAt(0);
        org.robolectric.Shadows.shadowOf(emojis).performItemClick(0);
        org.robolectric.Shadows.shadowOf(emojis).performItemClick(1);
        org.robolectric.Shadows.shadowOf(emojis).performItemClick(emojis.getAdapter().getCount() - 1);
        chat.findViewById(R.id.chatting_send_btn).performClick();
        Message got = lisi.nextChat(10000);
        assertNotNull(got);
        assertEquals("Yes \uD83D\uDE00", ChatMessage.fromJson(got.getBody()).getContent());
        ChatTestSupport.waitFor(() -> history.getAdapter().getCount() == 3);
        assertEquals("", footer.editText.getText().toString());
        lisi.close();
    }

    /** A message to someone offline also goes to their phone as a push of the stand-in server. */
    @Test
    public void pushesToAnOfflinePartner() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChattingAct.class)
                .putExtra("sessionId", "wangwu@pxh").putExtra("username", "Wang Wu");
        ChattingAct chat = Robolectric.buildActivity(ChattingAct.class, open).setup().get();
        ChatTestSupport.waitFor(() -> chat.getFragment(ChattingFragment.class).xxService != null);
        CCPChattingFooter2 footer = (CCPChattingFooter2) chat.findViewById(R.id.nav_footer);
        footer.editText.setText("Call me back");
        chat.findViewById(R.id.chatting_send_btn).performClick();

        final java.util.Map<String, Object> fields = new java.util.HashMap<String, Object>();
        fields.put("DeviceSN", "EH-PHONE-0002"); // Wang Wu's phone
        fields.put("Token", ApiClient.getInstance().getToken());
        final JSONArray[] pushes = {new JSONArray()};
        ChatTestSupport.waitFor(() -> {
            JSONArray got = new JSONObject(ApiClient.getInstance().postSync("Push/FetchMessages", fields).toString())
                    .getJSONArray("Data");
            for (int i = 0; i < got.length(); i++) pushes[0].put(got.get(i));
            return pushes[0].length() > 0;
        });
        JSONObject push = pushes[0].getJSONObject(0);
        assertEquals("Zhang San：Call me back", push.getString("NOTIFICATION_MESSAGE"));
        assertEquals("chat", new JSONObject(push.getString("NOTIFICATION_PARAMS")).getString("msgType"));
    }
}

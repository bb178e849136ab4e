package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.action.SelectFriendsAct;
import cn.com.galnevan.EnterpriseHall.fragment.ChattingFragment;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.MessageDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.CCPChattingFooter2;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.dialog.ChattingMenuDialog;

import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A message that failed while offline is resent; a message is forwarded to a friend picked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResendForwardTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void resendsAMessageThatFailedOffline() throws Exception {
        final XXService service = ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        ChattingAct chat = ChatTestSupport.openChat("lisi@pxh", "Li Si");
        final ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
        service.logout();
        ChatTestSupport.waitFor(() -> !service.isAuthenticated());

        ((CCPChattingFooter2) chat.findViewById(R.id.nav_footer)).editText.setText("Agenda attached?");
        chat.findViewById(R.id.chatting_send_btn).performClick();
        final MessageDao store = new MessageDao(RuntimeEnvironment.getApplication());
        ChatTestSupport.waitFor(() -> store.getMessageCount("lisi@pxh") == 1
                && store.queryMessages("lisi@pxh", 0, 1).get(0).getState() == ChatMessage.DeliveryState.DS_FAILED.ordinal());
        // the row offers a retry once it shows the failure
        ChatTestSupport.waitFor(() -> history.getAdapter().getCount() == 2 && history.getAdapter()
                .getView(1, null, history).findViewById(R.id.btn_retry).getVisibility() == View.VISIBLE);
        View row = history.getAdapter().getView(1, null, history);

        service.login("zhangsan@pxh", "YOUR_XMPP_PASSWORD");
        ChatTestSupport.waitFor(service::isAuthenticated);
        row.findViewById(R.id.btn_retry).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatTestSupport.advance(0);
        Message got = lisi.nextChat(10000);
        assertNotNull(got);
        assertEquals("Agenda attached?", ChatMessage.fromJson(got.getBody()).getContent());
        ChatTestSupport.waitFor(() -> store.queryMessages("lisi@pxh", 0, 5).get(0).getState()
                == ChatMessage.DeliveryState.DS_SUCCESS.ordinal());
        assertEquals(1, store.getMessageCount("lisi@pxh"));
        lisi.close();
    }

    @Test
    public void forwardsToTheFriendPicked() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        Peer wangwu = new Peer("wangwu", "Ww-im-1");
        new FriendDao(RuntimeEnvironment.getApplication()).saveFriend("wangwu@pxh", "Wang Wu");
        ChatMessage text = new ChatMessage();
        text.setContent("Room 301 at 3pm");
        text.setTime(System.currentTimeMillis());
        lisi.send("zhangsan@pxh", ChatMessage.toJson(text));
        final MessageDao store = new MessageDao(RuntimeEnvironment.getApplication());
        ChatTestSupport.waitFor(() -> store.getMessageCount("lisi@pxh") == 1);

        ChattingAct chat = ChatTestSupport.openChat("lisi@pxh", "Li Si");
        final ListView history = (ListView) chat.findViewById(R.id.chatting_history_lv);
        ChatTestSupport.waitFor(() -> history.getAdapter().getCount() == 2);
        // long press: 2 forwards, through the friend picker (request 8)
        history.getOnItemLongClickListener().onItemLongClick(history, null, 1, 1);
        shadowOf(((ChattingMenuDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SelectFriendsAct.class.getName(), pick.getComponent().getClassName());
        SelectFriendsAct picker = Robolectric.buildActivity(SelectFriendsAct.class, pick).setup().get();
        final ListView friends = (ListView) picker.findViewById(R.id.lv_selected_friends);
        ChatTestSupport.waitFor(() -> friends.getAdapter().getCount() == 1);
        friends.getAdapter().getView(0, null, friends).performClick();
        picker.findViewById(R.id.tv_right).performClick();
        assertEquals(-1, shadowOf(picker).getResultCode());

        chat.getFragment(ChattingFragment.class).onActivityResult(8, -1, shadowOf(picker).getResultIntent());
        ChatTestSupport.advance(0);
        Message got = wangwu.nextChat(10000);
        assertNotNull(got);
        assertEquals("Room 301 at 3pm", ChatMessage.fromJson(got.getBody()).getContent());
        List<ChatMessage> forwarded = store.queryMessages("wangwu@pxh", 0, 5);
        assertEquals(1, forwarded.size());
        lisi.close();
        wangwu.close();
    }
}

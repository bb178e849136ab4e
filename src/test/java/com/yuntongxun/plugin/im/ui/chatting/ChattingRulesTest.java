package com.yuntongxun.plugin.im.ui.chatting;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECUserStateMessageBody;
import com.yuntongxun.plugin.common.common.utils.UserData;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.holder.BurnTxtViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.CallViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.DescriptionUrlViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.DescriptionViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.FileRowViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.LocationViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.SystemViewHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.TransferViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.com.galnevan.ydpt.home.MPApplication;

import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.ME;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.PEER;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the chat rests on: which row a received message is drawn with, how outgoing text is
 * prepared, and which incoming messages the filter swallows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class ChattingRulesTest {

    static {
        ChatTestSupport.startServer();
    }

    private ImPeer peer;

    @After
    public void logout() {
        ChatTestSupport.logout();
    }

    @Before
    public void login() throws Exception {
        peer = ChatTestSupport.startAndLogin();
    }

    private ChattingFragment openChat() {
        return ChatTestSupport.fragment(ChatTestSupport.openChat(PEER));
    }

    /** The row kind comes from the message type, refined by its user data and its sender. */
    @Test
    public void rowKindFollowsTypeUserDataAndSender() throws Exception {
        peer.sendText(ME, "plain words", null);
        peer.sendText(ME, "www.example.com/news", null);
        peer.sendText(ME, "[transfer]", "{\"money_is_transfer_message\":true,\"money_transfer_amount\":\"8.88\",\"money_transfer_time\":\"2026-12-17\"}");
        peer.sendText(ME, "only once", "{\"sMsgType\":\"10\",\"status\":\"1\"}");
        ECMessage location = ECMessage.createECMessage(ECMessage.Type.LOCATION);
        ECLocationMessageBody where = new ECLocationMessageBody(31.23, 121.47);
        where.setTitle("Hall B");
        location.setBody(where);
        peer.send(ME, location);
        ECMessage file = ECMessage.createECMessage(ECMessage.Type.FILE);
        ECFileMessageBody doc = new ECFileMessageBody();
        doc.setFileName("plan.pdf");
        file.setBody(doc);
        peer.send(ME, file);
        waitFor(() -> count() == 6);

        ChattingFragment fragment = openChat();
        ChattingListAdapter adapter = fragment.getChattingAdapter();
        List<Class<?>> kinds = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, fragment.getListView());
            kinds.add(row.getTag().getClass());
        }
        assertEquals(DescriptionViewHolder.class, kinds.get(0));
        assertEquals(DescriptionUrlViewHolder.class, kinds.get(1));
        assertEquals(TransferViewHolder.class, kinds.get(2));
        assertEquals(BurnTxtViewHolder.class, kinds.get(3));
        assertEquals(LocationViewHolder.class, kinds.get(4));
        assertEquals(FileRowViewHolder.class, kinds.get(5));
    }

    /** A message of the system sender 10089 is a notice row; a call record a call row. */
    @Test
    public void noticeAndCallRecordRows() throws Exception {
        UserData notice = UserData.getInstance();
        notice.clear();
        peer.sendText(ME, "Li Si joined the group", notice.appendUserData("GroupNotice", ME).create());
        peer.sendText(ME, "call", "{\"sMsgType\":\"18\",\"callType\":\"1\"}");
        waitFor(() -> count() == 2);
        ChattingFragment fragment = openChat();
        ChattingListAdapter adapter = fragment.getChattingAdapter();
        assertEquals(SystemViewHolder.class, adapter.getView(0, null, fragment.getListView()).getTag().getClass());
        assertEquals(CallViewHolder.class, adapter.getView(1, null, fragment.getListView()).getTag().getClass());
    }

    /** A call record whose call type is empty is drawn, with its status, not a crash. */
    @Test
    public void callRecordWithEmptyCallTypeIsDrawn() throws Exception {
        peer.sendText(ME, "call", "{\"sMsgType\":\"18\",\"status\":\"105\",\"callType\":\"\"}");
        waitFor(() -> count() == 1);
        ChattingFragment fragment = openChat();
        CallViewHolder call = (CallViewHolder) fragment.getChattingAdapter().getView(0, null, fragment.getListView()).getTag();
        assertEquals(fragment.getString(R.string.ytx_call_notify_message_missed), String.valueOf(call.callText.getText()));
    }

    /**
     * Full-width letters are sent half-width; a bare link is sent as a link card made from the
     * page (the stand-in server serves it, as the phone's proxy).
     */
    @Test
    public void outgoingTextIsNormalisedAndLinksSpotted() throws Exception {
        ChattingFragment fragment = openChat();
        fragment.getChattingFooter().setEditText("\uFF28\uFF49\u3000there");
        fragment.getActivity().findViewById(R.id.chatting_send_btn).performClick();
        waitFor(() -> last() != null && "Hi there".equals(((ECTextMessageBody) last().getBody()).getMessage()));

        java.net.URL server = new java.net.URL(ChatTestSupport.BASE);
        System.setProperty("http.proxyHost", server.getHost());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            fragment.getChattingFooter().setEditText("http://news.corp.cn/imchat/page/news.html");
            fragment.getActivity().findViewById(R.id.chatting_send_btn).performClick();
            // The card carries the page's title and description.
            waitFor(() -> String.valueOf(last().getUserData()).contains("Quarterly meeting moved to Friday"));
            assertTrue(last().getUserData().contains("hall B"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** A typing state is shown, never stored. */
    @Test
    public void stateMessagesAreNotStored() throws Exception {
        peer.sendText(ME, "hello", null);
        ECMessage state = ECMessage.createECMessage(ECMessage.Type.STATE);
        state.setBody(new ECUserStateMessageBody("1"));
        peer.send(ME, state);
        peer.sendText(ME, "bye", null);
        waitFor(() -> count() == 2);
        assertEquals("bye", ((ECTextMessageBody) last().getBody()).getMessage());
    }

    private static long count() {
        return ChatTestSupport.countMessages(PEER);
    }

    private static RXMessage last() {
        return ChatTestSupport.lastMessage(PEER);
    }
}

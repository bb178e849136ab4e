package com.yuntongxun.plugin.im.ui.chatting;

import android.content.DialogInterface;
import android.widget.Button;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.ChattingContextMenuId;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.galnevan.ydpt.home.MPApplication;

import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.PEER;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.lastMessage;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

/** The long-press menu's revoke, and sending a failed message again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class ChattingMenuTest {

    static {
        ChatTestSupport.startServer();
    }

    private ImPeer peer;
    private ActivityController<ChattingActivity> controller;
    private ChattingFragment fragment;

    @Before
    public void login() throws Exception {
        peer = ChatTestSupport.startAndLogin();
        controller = ChatTestSupport.openChat(PEER);
        fragment = ChatTestSupport.fragment(controller);
    }

    @After
    public void logout() {
        controller.pause().stop().destroy();
        ChatTestSupport.logout();
    }

    private RXMessage send(String text) throws Exception {
        fragment.getChattingFooter().setEditText(text);
        ((Button) controller.get().findViewById(R.id.chatting_send_btn)).performClick();
        waitFor(() -> lastMessage(PEER) != null && lastMessage(PEER).getMsgStatus() == ECMessage.MessageStatus.SUCCESS);
        StringBuilder got = new StringBuilder();
        waitFor(() -> got.append(peer.poll().toString()).indexOf(text) >= 0);
        return lastMessage(PEER);
    }

    /** Job 7: a sent message revoked from the menu is taken back from the peer. */
    @Test
    public void revokeTakesTheMessageBack() throws Exception {
        RXMessage sent = send("wrong figures");
        RoboMenuItem item = new RoboMenuItem(ChattingContextMenuId.MENU_ID_REVOKE);
        item.setGroupId(fragment.getChattingAdapter().getCount() - 1);
        assertTrue(fragment.onContextItemSelected(item));
        StringBuilder got = new StringBuilder();
        waitFor(() -> got.append(peer.poll().toString()).indexOf("REVOKE") >= 0);
        assertTrue(got.toString(), got.indexOf(sent.getMsgId()) >= 0);
    }

    /** Job 7: a message whose sending failed is sent again from the retry question. */
    @Test
    public void failedMessageIsSentAgain() throws Exception {
        RXMessage sent = send("see you at nine");
        sent.setMsgStatus(ECMessage.MessageStatus.FAILED);
        DBECMessageTools.getInstance().update(sent);
        fragment.doResendMsgRetryTips(lastMessage(PEER), fragment.getChattingAdapter().getCount() - 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> lastMessage(PEER).getMsgStatus() == ECMessage.MessageStatus.SUCCESS);
        StringBuilder got = new StringBuilder();
        waitFor(() -> got.append(peer.poll().toString()).indexOf("see you at nine") >= 0);
    }
}

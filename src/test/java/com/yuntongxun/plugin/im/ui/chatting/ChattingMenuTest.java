package com.yuntongxun.plugin.im.ui.chatting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.plugin.common.common.utils.RongXinTimeUtils;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.ChattingContextMenuId;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.chatting.holder.MultiMessageViewHolder;
import com.yuntongxun.plugin.im.ui.multi.MultiMessageInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.im.ForwardMessageAction;

import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.PEER;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.lastMessage;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The long-press menu's revoke, sending a failed message again, and deleting in multi-select. */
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

    /**
     * A sent message revoked from the menu is taken back from the peer; my stored copy and my row
     * become the revoke notice.
     */
    @Test
    public void revokeTakesTheMessageBack() throws Exception {
        RXMessage sent = send("wrong figures");
        RoboMenuItem item = new RoboMenuItem(ChattingContextMenuId.MENU_ID_REVOKE);
        item.setGroupId(fragment.getChattingAdapter().getCount() - 1);
        assertTrue(fragment.onContextItemSelected(item));
        StringBuilder got = new StringBuilder();
        waitFor(() -> got.append(peer.poll().toString()).indexOf("REVOKE") >= 0);
        assertTrue(got.toString(), got.indexOf(sent.getMsgId()) >= 0);
        String notice = controller.get().getString(R.string.ytx_recall_message);
        waitFor(() -> notice.equals(((com.yuntongxun.ecsdk.im.ECTextMessageBody) DBECMessageTools.getInstance().getECMessage(sent.getMsgId()).getBody()).getMessage()));
        ChattingListAdapter adapter = fragment.getChattingAdapter();
        assertNotNull(findText(adapter.getView(adapter.getCount() - 1, null, fragment.getListView()), notice));
    }

    /** A message whose sending failed is sent again from the retry question. */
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

    /** Two messages chosen in multi-select are deleted together after the question. */
    @Test
    public void multiSelectDeletesTheChosenMessages() throws Exception {
        peer.sendText(ChatTestSupport.ME, "first of two", null);
        peer.sendText(ChatTestSupport.ME, "second of two", null);
        waitFor(() -> ChatTestSupport.countMessages(PEER) == 2);
        RoboMenuItem more = new RoboMenuItem(ChattingContextMenuId.MENU_ID_MORE);
        more.setGroupId(0);
        fragment.onContextItemSelected(more);
        ChattingListAdapter adapter = fragment.getChattingAdapter();
        View second = adapter.getView(1, null, fragment.getListView());
        ((BaseHolder) second.getTag()).getChattingMaskView().performClick();
        assertEquals(2, adapter.getSelectCount());

        ViewGroup bar = controller.get().findViewById(R.id.ytx_chatting_more_bar);
        bar.getChildAt(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), controller.get().getString(R.string.app_ok)).performClick();
        waitFor(() -> ChatTestSupport.countMessages(PEER) == 0);
        assertFalse(fragment.isSelectMode());
    }

    /** Two messages chosen in multi-select are forwarded combined into a group, as one merged message. */
    @Test
    public void multiSelectForwardsCombinedIntoAGroup() throws Exception {
        String groupId = peer.post("group/create", new org.json.JSONObject().put("account", PEER)
                .put("group", new org.json.JSONObject().put("name", "Budget team").put("permission", "PRIVATE")))
                .getJSONObject("group").getString("groupId");
        peer.post("group/invite", new org.json.JSONObject().put("account", PEER).put("groupId", groupId)
                .put("members", new org.json.JSONArray().put(ChatTestSupport.ME)).put("force", true));
        peer.sendText(ChatTestSupport.ME, "figures for March", null);
        peer.sendText(ChatTestSupport.ME, "figures for April", null);
        waitFor(() -> ChatTestSupport.countMessages(PEER) == 2
                && com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools.getInstance().getECGroup(groupId) != null);
        fragment.getChattingAdapter().notifyChange();
        RoboMenuItem more = new RoboMenuItem(ChattingContextMenuId.MENU_ID_MORE);
        more.setGroupId(0);
        fragment.onContextItemSelected(more);
        ChattingListAdapter adapter = fragment.getChattingAdapter();
        ((BaseHolder) adapter.getView(1, null, fragment.getListView()).getTag()).getChattingMaskView().performClick();

        ViewGroup bar = controller.get().findViewById(R.id.ytx_chatting_more_bar);
        bar.getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        if (pick == null) {
            pick = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(ForwardMessageAction.class.getName(), pick.getComponent().getClassName());
        ActivityController<ForwardMessageAction> c = Robolectric.buildActivity(ForwardMessageAction.class, pick).setup();
        try {
            RecyclerView rv = c.get().findViewById(cn.com.galnevan.ydpt.home.R.id.rv_custom_service_list);
            waitFor(() -> rv.getAdapter().getItemCount() >= 3);
            View groupRow = null;
            for (int i = 2; i < rv.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder vh = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
                rv.getAdapter().bindViewHolder(vh, i);
                if ("Budget team".contentEquals(((TextView) vh.itemView.findViewById(cn.com.galnevan.ydpt.home.R.id.tv_org_name)).getText())) {
                    groupRow = vh.itemView;
                }
            }
            assertNotNull(groupRow);
            groupRow.findViewById(cn.com.galnevan.ydpt.home.R.id.rl_org_item).performClick();
            c.get().getTitleBar().getRightTextView().performClick();
            // the peer, in the group, receives one file message that carries both texts' merge
            StringBuilder got = new StringBuilder();
            waitFor(() -> got.append(peer.poll().toString()).indexOf(groupId) >= 0 && got.indexOf("\"FILE\"") >= 0);
        } finally {
            c.pause().stop().destroy();
        }
        assertFalse(fragment.isSelectMode());
    }

    /**
     * Two messages forwarded combined to the peer: my copy, and the copy the peer forwards back to
     * me, show the record's title and lines; the opened record shows the chat's times.
     */
    @Test
    public void combinedForwardShowsItsRecord() throws Exception {
        peer.sendText(ChatTestSupport.ME, "May figures", null);
        peer.sendText(ChatTestSupport.ME, "June figures", null);
        waitFor(() -> ChatTestSupport.countMessages(PEER) == 2);
        ChattingListAdapter adapter = fragment.getChattingAdapter();
        adapter.notifyChange();
        long first = adapter.getItem(0).getMsgTime();
        RoboMenuItem more = new RoboMenuItem(ChattingContextMenuId.MENU_ID_MORE);
        more.setGroupId(0);
        fragment.onContextItemSelected(more);
        ((BaseHolder) adapter.getView(1, null, fragment.getListView()).getTag()).getChattingMaskView().performClick();
        ((ViewGroup) controller.get().findViewById(R.id.ytx_chatting_more_bar)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ForwardMessageAction> c = Robolectric.buildActivity(ForwardMessageAction.class, pick).setup();
        RecyclerView rv = c.get().findViewById(cn.com.galnevan.ydpt.home.R.id.rv_custom_service_list);
        RecyclerView.ViewHolder members = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(0));
        rv.getAdapter().bindViewHolder(members, 0);
        members.itemView.findViewById(cn.com.galnevan.ydpt.home.R.id.rl_org_item).performClick();
        shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SelectedMemberIds", new String[]{PEER}));
        c.pause().stop().destroy();

        waitFor(() -> lastMessage(PEER).isMultiMessage() && lastMessage(PEER).getMsgStatus() == ECMessage.MessageStatus.SUCCESS);
        adapter.notifyChange();
        MultiMessageViewHolder mine = (MultiMessageViewHolder) adapter.getView(adapter.getCount() - 1, null, fragment.getListView()).getTag();
        assertTrue(mine.titleTv.getText().length() > 0);
        assertTrue(String.valueOf(mine.msgBodyTv.getText()).contains("May figures"));
        mine.multiMsgBodyView.performClick();
        ActivityController<MultiMessageInfoActivity> record = Robolectric.buildActivity(MultiMessageInfoActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup();
        RecyclerView items = record.get().findViewById(R.id.recyclerView);
        waitFor(() -> items.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder item = items.getAdapter().createViewHolder(items, items.getAdapter().getItemViewType(0));
        items.getAdapter().bindViewHolder(item, 0);
        assertEquals(RongXinTimeUtils.getChattingTime(record.get(), first),
                String.valueOf(((TextView) item.itemView.findViewById(R.id.update_time_tv)).getText()));
        record.pause().stop().destroy();

        org.json.JSONObject[] file = new org.json.JSONObject[1];
        waitFor(() -> {
            org.json.JSONArray events = peer.poll();
            for (int i = 0; i < events.length(); i++) {
                org.json.JSONObject m = events.getJSONObject(i).optJSONObject("payload");
                if (m != null && "FILE".equals(m.optString("type"))) file[0] = m;
            }
            return file[0] != null;
        });
        peer.post("send", new org.json.JSONObject().put("account", PEER).put("message", file[0]
                .put("msgId", PEER + "-" + System.nanoTime()).put("to", ChatTestSupport.ME).put("sessionId", ChatTestSupport.ME)));
        waitFor(() -> ChatTestSupport.countMessages(PEER) == 4);
        adapter.notifyChange();
        MultiMessageViewHolder theirs = (MultiMessageViewHolder) adapter.getView(adapter.getCount() - 1, null, fragment.getListView()).getTag();
        assertEquals(String.valueOf(mine.titleTv.getText()), String.valueOf(theirs.titleTv.getText()));
        assertEquals(String.valueOf(mine.msgBodyTv.getText()), String.valueOf(theirs.msgBodyTv.getText()));
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

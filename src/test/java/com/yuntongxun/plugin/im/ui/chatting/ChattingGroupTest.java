package com.yuntongxun.plugin.im.ui.chatting;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import android.support.design.widget.TabLayout;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECReadMessageMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.manager.OnCreateGroupStateListener;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.plugin.im.ui.contact.AtSomeoneUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

import cn.com.galnevan.ydpt.home.MPApplication;

import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.PEER;
import static com.yuntongxun.plugin.im.ui.chatting.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A group chat the host starts with IMPluginManager.startGroupChat: its title, an @mention chosen
 * in the AtSomeoneUI picker, and who has read a message (ReadMemberListActivity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class ChattingGroupTest {

    static {
        ChatTestSupport.startServer();
    }

    private ImPeer peer;
    private String groupId;
    private final java.util.List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void login() throws Exception {
        peer = ChatTestSupport.startAndLogin();
        groupId = createGroup();
    }

    @After
    public void logout() {
        for (int i = open.size() - 1; i >= 0; i--) {
            try {
                open.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself may refuse a second stop
            }
        }
        ChatTestSupport.logout();
    }

    private String createGroup() throws Exception {
        String[] group = new String[1];
        IMPluginManager.getManager().startGroupChat(ChatTestSupport.home, new ArrayList<>(Collections.singletonList(PEER)), false,
                new OnCreateGroupStateListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCompleted(String id) {
                        group[0] = id;
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        group[0] = "failed " + errorCode;
                    }
                });
        waitFor(() -> group[0] != null);
        assertTrue(group[0], group[0].toLowerCase().startsWith("g"));
        return group[0];
    }

    private ChattingFragment openGroup() {
        ActivityController<ChattingActivity> c = ChatTestSupport.openChat(groupId);
        open.add(c);
        return ChatTestSupport.fragment(c);
    }

    private static int memberRow(ListView list, String account) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RXGroupMember && account.equals(((RXGroupMember) item).getVoipAccount())) {
                return i;
            }
        }
        return -1;
    }

    /** In a group, the group's name is the title; "@" picks a member, who is named in the message. */
    @Test
    public void groupTitleAndMentionPickedInAtSomeone() throws Exception {
        ChattingFragment fragment = openGroup();
        assertTrue(fragment.isPeerChat());
        assertEquals(DBECGroupTools.getInstance().getECGroup(groupId).getName(), String.valueOf(fragment.getTitle()));

        fragment.getChattingFooter().setEditText("@");
        Intent pick = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(AtSomeoneUI.class.getName(), pick.getComponent().getClassName());
        ActivityController<AtSomeoneUI> picker = Robolectric.buildActivity(AtSomeoneUI.class, pick).setup();
        open.add(picker);
        ListView members = picker.get().findViewById(R.id.chatroom_member_lv);
        // the AtAllView header first, then the members
        int[] row = new int[1];
        waitFor(() -> (row[0] = memberRow(members, PEER)) >= 0);
        assertEquals(1, members.getHeaderViewsCount());
        members.performItemClick(null, row[0], 0);
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());

        fragment.onActivityResult(ChattingFragment.REQUEST_CODE_AT_SOMEONE, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        ((Button) fragment.getActivity().findViewById(R.id.chatting_send_btn)).performClick();
        StringBuilder got = new StringBuilder();
        waitFor(() -> got.append(peer.poll().toString()).indexOf("atMembers") >= 0);
        assertTrue(got.toString(), got.indexOf("@李四") >= 0 && got.indexOf("\"" + PEER + "\"") >= 0);
    }

    /** In a group, after the peer read my message, its label opens the list of who has read it. */
    @Test
    public void whoHasReadOpensFromTheReadLabel() throws Exception {
        ChattingFragment fragment = openGroup();
        fragment.getChattingFooter().setEditText("minutes are out");
        ((Button) fragment.getActivity().findViewById(R.id.chatting_send_btn)).performClick();
        waitFor(() -> ChatTestSupport.lastMessage(groupId) != null
                && ChatTestSupport.lastMessage(groupId).getMsgStatus() == ECMessage.MessageStatus.SUCCESS);
        String msgId = ChatTestSupport.lastMessage(groupId).getMsgId();
        assertEquals(200, peer.post("read", new org.json.JSONObject().put("account", PEER).put("msgId", msgId)).getInt("code"));

        // the row as the list draws it again
        ChattingListAdapter adapter = fragment.getChattingAdapter();
        BaseHolder holder = (BaseHolder) adapter.getView(adapter.getCount() - 1, null, fragment.getListView()).getTag();
        String read = fragment.getString(R.string.ytx_read);
        waitFor(() -> read.contentEquals(holder.getReadedView().getText()));
        holder.getReadedView().performClick();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ReadMemberListActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<ReadMemberListActivity> c = Robolectric.buildActivity(ReadMemberListActivity.class, intent).setup();
        open.add(c);
        TabLayout tabs = c.get().findViewById(R.id.tabs);
        String readTab = c.get().getString(R.string.msg_read_count, "1");
        waitFor(() -> readTab.contentEquals(tabs.getTabAt(1).getText()));
        tabs.getTabAt(1).select();
        ListView members = c.get().findViewById(R.id.listview);
        waitFor(() -> members.getAdapter().getCount() == 1);
        assertEquals(PEER, ((ECReadMessageMember) members.getAdapter().getItem(0)).getAccount());
    }
}

package cn.com.galnevan.EnterpriseHall.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.CreateGroupAct;
import cn.com.galnevan.EnterpriseHall.action.GroupInfoAct;
import cn.com.galnevan.EnterpriseHall.action.GroupMembersAct;
import cn.com.galnevan.EnterpriseHall.action.SelectFriendsAct;
import cn.com.galnevan.EnterpriseHall.chat.ChatTestSupport;
import cn.com.galnevan.EnterpriseHall.chat.Peer;
import cn.com.galnevan.EnterpriseHall.fragment.CreateGroupFragment;
import cn.com.galnevan.EnterpriseHall.fragment.GroupInfoFragment;
import cn.com.galnevan.EnterpriseHall.fragment.GroupMembersFragment;
import cn.com.galnevan.EnterpriseHall.view.widget.CommonTopBar;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.MessageDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.ChatMessage;
import cn.com.galnevan.EnterpriseHall.xmpp.view.chatting.SettingItem;
import cn.com.galnevan.EnterpriseHall.xmpp.info.Friend;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The friend picker a new group opens returns the friend picked to the group, which invites them;
 * the group's members screen lists them and invites the people the organisation picker returns and
 * kicks one; the group's page turns its notices over and clears its messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupMembersTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @After
    public void clearRoster() throws Exception {
        ContactsTest.clearRoster();
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_username)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void pickFriendsForAGroupAndManageItsMembers() throws Exception {
        ContactsTest.befriend("lisi@pxh", "wangwu@pxh");
        XXService service = ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        Peer wangwu = new Peer("wangwu", "Ww-im-1");

        CreateGroupAct create = Robolectric.buildActivity(CreateGroupAct.class).setup().get();
        ChatTestSupport.waitFor(() -> create.getFragment(CreateGroupFragment.class).xxService != null);
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Trip");
        create.findViewById(R.id.btn_create).performClick();
        ChatTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "创建群组成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatTestSupport.advance(0);
        final GroupDao groups = new GroupDao(RuntimeEnvironment.getApplication());
        final GroupInfo group = groups.queryGroups().get(0);

        // the friend picker lists the friends, one is ticked and returned
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(SelectFriendsAct.class.getName(), pick.getComponent().getClassName());
        SelectFriendsAct picker = Robolectric.buildActivity(SelectFriendsAct.class, pick).setup().get();
        final ListView friends = (ListView) picker.findViewById(R.id.lv_selected_friends);
        ChatTestSupport.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
        ListAdapter rows = friends.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if ("lisi".equals(((Friend) rows.getItem(i)).getUserId())) {
                rows.getView(i, null, friends).performClick();
            }
        }
        ((CommonTopBar) picker.findViewById(R.id.backTopBar)).rightText.performClick();
        assertEquals(-1, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertArrayEquals(new String[]{"lisi"}, picked.getStringArrayExtra("Select_Conv_User"));
        shadowOf(create).receiveResult(pick, -1, picked);
        ChatTestSupport.waitFor(() -> lisi.nextFrom(group.getId(), 100) != null);
        ChatTestSupport.waitFor(() -> groups.getGroup(group.getId()).getMembers().contains("lisi@pxh"));

        // the members screen lists the owner first, then Li Si; the organisation picker's
        // Wang Wu is invited; the owner kicks Li Si (the owner's own row has no kick)
        GroupMembersAct members = Robolectric.buildActivity(GroupMembersAct.class,
                new Intent().putExtra("groupId", group.getId())).setup().get();
        final ListView list = (ListView) members.findViewById(R.id.group_listView);
        ChatTestSupport.waitFor(() -> names(list).equals("Zhang San;Li Si;"));
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.btn_kick).getVisibility());
        members.getFragment(GroupMembersFragment.class).onActivityResult(5, -1,
                new Intent().putExtra("Select_Conv_User", new String[]{"wangwu"}));
        ChatTestSupport.waitFor(() -> wangwu.nextFrom(group.getId(), 100) != null);
        ChatTestSupport.waitFor(() -> names(list).contains("Wang Wu;"));
        list.getAdapter().getView(java.util.Arrays.asList(names(list).split(";")).indexOf("Li Si"), null, list)
                .findViewById(R.id.btn_kick).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatTestSupport.waitFor(() -> names(list).equals("Zhang San;Wang Wu;"));
        assertFalse(groups.getGroup(group.getId()).getMembers().contains("lisi@pxh"));
        // the group's page turns its new-message notices over and clears its messages
        ChatMessage note = new ChatMessage();
        note.setContent("Agenda");
        note.setTime(System.currentTimeMillis());
        service.sendMessage(group.getId(), ChatMessage.toJson(note));
        final MessageDao messages = new MessageDao(RuntimeEnvironment.getApplication());
        ChatTestSupport.waitFor(() -> messages.getMessageCount(group.getId()) > 0);
        GroupInfoAct info = Robolectric.buildActivity(GroupInfoAct.class, new Intent()
                .putExtra("UserId", group.getId()).putExtra("GroupName", "Trip")).setup().get();
        ChatTestSupport.waitFor(() -> info.getFragment(GroupInfoFragment.class).xxService != null);
        int notify = groups.getGroup(group.getId()).getNotifyFlag();
        ((SettingItem) info.findViewById(R.id.settings_new_msg_notify)).getCheckedTextView().performClick();
        assertNotEquals(notify, groups.getGroup(group.getId()).getNotifyFlag());
        info.findViewById(R.id.settings_clear_msg).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatTestSupport.advance(0);
        assertEquals(0, messages.getMessageCount(group.getId()));

        // the room goes, so later tests find none
        service.dissolveGroup(group.getId(), null);
        ChatTestSupport.waitFor(() -> groups.getGroup(group.getId()) == null);
        lisi.close();
        wangwu.close();
    }
}

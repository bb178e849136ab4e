package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.CreateGroupAct;
import cn.com.galnevan.EnterpriseHall.action.GroupInfoAct;
import cn.com.galnevan.EnterpriseHall.fragment.GroupInfoFragment;
import cn.com.galnevan.EnterpriseHall.action.MyGroupsAct;
import cn.com.galnevan.EnterpriseHall.fragment.CreateGroupFragment;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Create a group, invite a friend (the other account gets the invitation), list my groups, dissolve it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void createInviteAndList() throws Exception {
        ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        Peer lisi = new Peer("lisi", "im-lisi");
        CreateGroupAct create = Robolectric.buildActivity(CreateGroupAct.class).setup().get();
        ChatTestSupport.waitFor(() -> create.getFragment(CreateGroupFragment.class).xxService != null);
        ((EditText) create.findViewById(R.id.et_group_name)).setText("Budget");
        create.findViewById(R.id.btn_create).performClick();
        try {
        ChatTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "创建群组成功".equals(String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        } catch (AssertionError e) { throw new AssertionError(ShadowAlertDialog.getLatestAlertDialog() == null ? "none" : String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())); }
        final GroupDao groups = new GroupDao(RuntimeEnvironment.getApplication());
        GroupInfo group = groups.queryGroups().get(0);
        assertEquals("Budget", group.getName());
        assertTrue(group.getId().endsWith("@conference.pxh"));

        // the friend picker returns lisi
        create.getFragment(CreateGroupFragment.class).onActivityResult(81, -1,
                new Intent().putExtra("Select_Conv_User", new String[]{"lisi"}));
        ChatTestSupport.waitFor(() -> lisi.nextFrom(group.getId(), 100) != null);
        ChatTestSupport.waitFor(() -> groups.getGroup(group.getId()).getMembers().contains("lisi@pxh"));
        ChatTestSupport.waitFor(create::isFinishing);

        MyGroupsAct mine = Robolectric.buildActivity(MyGroupsAct.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.list_groups);
        ChatTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // the group's page (from the chat's top bar); its owner dissolves it
        GroupInfoAct info = Robolectric.buildActivity(GroupInfoAct.class, new Intent()
                .putExtra("UserId", group.getId()).putExtra("GroupName", "Budget")).setup().get();
        ChatTestSupport.waitFor(() -> info.getFragment(GroupInfoFragment.class).xxService != null);
        ChatTestSupport.advance(500);
        // the owner's button dissolves the group once its members have come back
        ChatTestSupport.waitFor(() -> info.getString(R.string.dissolve_group).contentEquals(((TextView) info.findViewById(R.id.btn_exit)).getText()));
        info.findViewById(R.id.btn_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatTestSupport.advance(0);
        ChatTestSupport.waitFor(() -> groups.getGroup(group.getId()) == null);
        lisi.close();
    }
}

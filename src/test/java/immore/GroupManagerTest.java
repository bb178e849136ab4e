package immore;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.contact.GroupMangerUI;
import com.yuntongxun.plugin.im.ui.group.GroupInfoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;

import static immore.GroupSupport.LISI;
import static immore.GroupSupport.ME;
import static immore.GroupSupport.WANGWU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the group info page of a group I own: choose admins and remove one
 * (GroupMangerUI, manager mode), and hand the group to another member (owner mode); the relay's
 * roles, as the other members see them, are the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class GroupManagerTest {

    private String groupId;
    private GroupInfoActivity info;

    @Before
    public void ownGroup() throws Exception {
        ImMoreSupport.startHomeAndLogin();
        info = GroupSupport.ownedGroup("Sales desk", WANGWU);
        groupId = GroupSupport.groupId(info);
    }

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    private GroupMangerUI openManager(int settingId) throws Exception {
        GroupSupport.footer(info).findViewById(settingId).performClick();
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(GroupMangerUI.class.getName(), intent.getComponent().getClassName());
        return ImMoreSupport.open(GroupMangerUI.class, intent);
    }

    private static int rowOf(ListView lv, String account) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (account.equals(((RXGroupMember) lv.getAdapter().getItem(i)).getVoipAccount())) return i;
        }
        return -1;
    }

    private static int shownRow(GroupMangerUI ui, String account) throws Exception {
        ListView lv = ui.findViewById(R.id.chatroom_member_lv);
        ImMoreSupport.waitFor(() -> rowOf(lv, account) >= 0);
        return rowOf(lv, account);
    }

    /** Li Si is made an admin, then removed as admin by a long press; a member cannot be long-pressed out. */
    @Test
    public void setAndUnsetAdmin() throws Exception {
        GroupMangerUI managers = openManager(R.id.group_manger_add);
        ListView lv = managers.findViewById(R.id.chatroom_member_lv);
        int row = shownRow(managers, LISI);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        shadowOf(managers).clickMenuItem(1);
        ImMoreSupport.waitFor(() -> "MANAGER".equals(GroupSupport.roles(groupId).get(LISI)));
        ImMoreSupport.waitFor(managers::isFinishing);
        assertEquals("MEMBER", GroupSupport.roles(groupId).get(WANGWU));

        GroupMangerUI again = openManager(R.id.group_manger_add);
        ListView lv2 = again.findViewById(R.id.chatroom_member_lv);
        ImMoreSupport.waitFor(() -> {
            int r = rowOf(lv2, LISI);
            return r >= 0 && ((RXGroupMember) lv2.getAdapter().getItem(r)).getRole() == 1;
        });
        int r = rowOf(lv2, LISI);
        View shown = lv2.getAdapter().getView(r, null, lv2);
        assertEquals("管理员", String.valueOf(((android.widget.TextView) shown.findViewById(R.id.role_tv)).getText()));
        lv2.getOnItemLongClickListener().onItemLongClick(lv2, shown, r, r);
        GroupSupport.confirm();
        ImMoreSupport.waitFor(() -> "MEMBER".equals(GroupSupport.roles(groupId).get(LISI)));

        // An ordinary member's long press offers nothing to confirm.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        int w = shownRow(again, WANGWU);
        lv2.getOnItemLongClickListener().onItemLongClick(lv2, lv2.getAdapter().getView(w, null, lv2), w, w);
        assertTrue(before == org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    /** The group is handed to Wang Wu after confirming; he owns it and I am an ordinary member. */
    @Test
    public void transferOwnership() throws Exception {
        GroupMangerUI owner = openManager(R.id.group_manger);
        ListView lv = owner.findViewById(R.id.chatroom_member_lv);
        int row = shownRow(owner, WANGWU);
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        shadowOf(owner).clickMenuItem(1);
        GroupSupport.confirm();
        ImMoreSupport.waitFor(() -> "OWNER".equals(GroupSupport.roles(groupId).get(WANGWU)));
        assertEquals("MEMBER", GroupSupport.roles(groupId).get(ME));
        ImMoreSupport.waitFor(owner::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(owner).getResultCode());
    }
}

package immore;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.NewSeeRoomMemberUI;
import com.yuntongxun.plugin.im.ui.group.GroupInfoActivity;
import com.yuntongxun.plugin.im.ui.sort.SortAdapter;
import com.yuntongxun.plugin.im.ui.sort.SortModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.im.SelectMembersAction;

import static immore.GroupSupport.LISI;
import static immore.GroupSupport.ME;
import static immore.GroupSupport.WANGWU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the info page of a group I own: see all members (NewSeeRoomMemberUI), add a member picked
 * in the organisation tree, remove a member from the grid; the relay's member list is the result.
 * The red-packet member pick names members by their group nicknames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class GroupMembersTest {

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    private static SortModel modelOf(SortAdapter adapter, String account) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (account.equals(adapter.getItem(i).getRxGroupMember().getVoipAccount())) return adapter.getItem(i);
        }
        return null;
    }

    /** "all members" lists the three of us; the owner is filed under the owner-and-admins heading, a member under a letter. */
    @Test
    public void allMembersAreListed() throws Exception {
        GroupInfoActivity info = GroupSupport.ownedGroup("Design", WANGWU);
        GroupSupport.footer(info).findViewById(R.id.group_all).performClick();
        Intent all = shadowOf(info).getNextStartedActivity();
        assertEquals(NewSeeRoomMemberUI.class.getName(), all.getComponent().getClassName());
        NewSeeRoomMemberUI ui = ImMoreSupport.open(NewSeeRoomMemberUI.class, all);
        SortAdapter adapter = (SortAdapter) ((RecyclerView) ui.findViewById(R.id.recyclerView)).getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals("群主、管理员", modelOf(adapter, ME).getLetters());
        String letter = modelOf(adapter, WANGWU).getLetters();
        assertTrue(letter, letter.matches("[A-Z#]"));
        assertNotNull(modelOf(adapter, LISI));
    }

    /** The grid's "add" opens the organisation picker; Wang Wu picked there joins the group. */
    @Test
    public void addMemberFromThePicker() throws Exception {
        GroupInfoActivity info = GroupSupport.ownedGroup("Design");
        String groupId = GroupSupport.groupId(info);
        GroupSupport.cell(info, 2).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(SelectMembersAction.class.getName(), pick.getComponent().getClassName());

        SelectMembersAction picker = ImMoreSupport.open(SelectMembersAction.class, pick);
        View root = picker.getWindow().getDecorView();
        int[] ids = {cn.com.galnevan.ydpt.home.R.id.lv_next, cn.com.galnevan.ydpt.home.R.id.lv_previous};
        ImMoreSupport.waitFor(() -> rowIn(root, ids, "Wang Wu") != null);
        Object[] found = rowIn(root, ids, "Wang Wu");
        ((View) found[1]).findViewById(cn.com.galnevan.ydpt.home.R.id.rl_org_item).performClick();
        picker.getTitleBar().getRightView().performClick();
        ImMoreSupport.waitFor(() -> GroupSupport.roles(groupId).containsKey(WANGWU));
        assertEquals("MEMBER", GroupSupport.roles(groupId).get(WANGWU));
    }

    private static Object[] rowIn(View root, int[] ids, String text) {
        for (int id : ids) {
            ListView lv = root.findViewById(id);
            if (lv == null || lv.getAdapter() == null) continue;
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                View row = lv.getAdapter().getView(i, null, lv);
                TextView tv = row.findViewById(cn.com.galnevan.ydpt.home.R.id.tv_org_name);
                if (tv != null && String.valueOf(tv.getText()).contains(text)) return new Object[]{lv, row};
            }
        }
        return null;
    }

    /** In the grid's delete mode, Wang Wu's remove mark and OK take him out of the group. */
    @Test
    public void removeMemberFromTheGrid() throws Exception {
        GroupInfoActivity info = GroupSupport.ownedGroup("Design", WANGWU);
        String groupId = GroupSupport.groupId(info);
        View wang = GroupSupport.memberCell(info, "Wang Wu");
        if (wang == null) wang = GroupSupport.memberCell(info, WANGWU);
        assertNotNull(wang);
        assertEquals(View.GONE, wang.findViewById(R.id.ytx_del).getVisibility());
        GroupSupport.cell(info, 1).performClick();
        View shown = GroupSupport.memberCell(info, "Wang Wu");
        if (shown == null) shown = GroupSupport.memberCell(info, WANGWU);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.ytx_del).getVisibility());
        shown.findViewById(R.id.ytx_del).performClick();
        GroupSupport.confirm();
        ImMoreSupport.waitFor(() -> !GroupSupport.roles(groupId).containsKey(WANGWU));
        assertFalse(GroupSupport.roles(groupId).isEmpty());
    }

    /**
     * The red-packet member pick shows Qian Qi by his group nickname (his card) and Zhao Liu,
     * who has none, by the name the picker stored. (Their own accounts: the names stay in the contacts cache.)
     */
    @Test
    public void redPacketPickShowsTheMembersNicknames() throws Exception {
        String zhao = "zsy1021", qian = "zsy1022";
        for (String[] picked : new String[][]{{zhao, "Zhao Liu"}, {qian, "Qian Qi"}}) {
            com.yuntongxun.plugin.greendao3.helper.RXEmployee e = new com.yuntongxun.plugin.greendao3.helper.RXEmployee();
            e.setAccount(picked[0]);
            e.setUid(picked[0]);
            e.setUnm(picked[1]);
            com.yuntongxun.plugin.greendao3.dao.contactdao.DBRXEmployeeTools.getInstance().insert(e, true);
        }
        String groupId = GroupSupport.group(zhao, "Design", ME, qian);
        ImMoreSupport.relay("login", new JSONObject().put("account", qian));
        ImMoreSupport.relay("group/modifyCard", new JSONObject().put("account", qian).put("member", new JSONObject()
                .put("belong", groupId).put("voipAccount", qian).put("displayName", "Qian the designer")));
        GroupSupport.openInfo(groupId, 3);
        // the page's own member sync (after the card change) has stored the members; the invite's sync may have met openInfo's wait
        ImMoreSupport.waitFor(() -> "Qian the designer".equals(
                com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools.getInstance().queryECGroupMemberDisplayNameByAccount(groupId, qian)));
        com.yuntongxun.plugin.im.common.RedPacketUtil.getInstance().setGroupMember(groupId);
        final java.util.List<com.ralnebex.redpacketsdk.bean.RPUserBean> shown = new java.util.ArrayList<>();
        com.ralnebex.redpacketui.utils.RPGroupMemberUtil.getInstance().getGroupMemberListener().getGroupMember(groupId,
                new com.ralnebex.redpacketui.callback.GroupMemberCallback() {
                    @Override public void setGroupMember(java.util.List<com.ralnebex.redpacketsdk.bean.RPUserBean> members) { shown.addAll(members); }
                    @Override public void groupMemberError(String code, String message) { }
                });
        String names = "";
        for (com.ralnebex.redpacketsdk.bean.RPUserBean u : shown) names += u.userId + "=" + u.userNickname + ";";
        assertTrue(names, names.contains(qian + "=Qian the designer;") && names.contains(zhao + "=Zhao Liu;"));
    }
}

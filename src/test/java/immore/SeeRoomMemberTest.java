package immore;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.chatting.SeeRoomMemberUI;
import com.yuntongxun.plugin.im.ui.group.GroupInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;

import static immore.GroupSupport.WANGWU;
import static org.junit.Assert.assertEquals;

/**
 * The older all-members screen (SeeRoomMemberUI, opened with the extras the info
 * page gives its newer one): it lists the members, a search narrows them, and the owner removes
 * one by a long press.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class SeeRoomMemberTest {

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Test
    public void listSearchAndRemove() throws Exception {
        // Wang Wu as the contact list knows him (what the contacts sync stores).
        com.yuntongxun.plugin.greendao3.helper.RXEmployee wangwu = new com.yuntongxun.plugin.greendao3.helper.RXEmployee();
        wangwu.setAccount(WANGWU);
        wangwu.setUid("1003");
        wangwu.setUnm("Wang Wu");
        com.yuntongxun.plugin.greendao3.dao.contactdao.DBRXEmployeeTools.getInstance().insert(wangwu, true);
        GroupInfoActivity info = GroupSupport.ownedGroup("Old screen", WANGWU);
        String groupId = GroupSupport.groupId(info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeeRoomMemberUI.class)
                .putExtra("extra_group_id", groupId).putExtra("isOwner", true).putExtra("mIsAdmin", true);
        SeeRoomMemberUI ui = ImMoreSupport.open(SeeRoomMemberUI.class, intent);
        ListView lv = ui.findViewById(R.id.ytx_members_gv);
        try {
            ImMoreSupport.waitFor(() -> lv.getAdapter().getCount() == 3);
        } catch (AssertionError e) {
            assertEquals(3, lv.getAdapter().getCount());
        }

        ((EditText) ui.findViewById(R.id.ytx_search_et)).setText("Wang");
        ImMoreSupport.waitFor(() -> lv.getAdapter().getCount() == 1);
        RXGroupMember wang = (RXGroupMember) lv.getAdapter().getItem(0);
        assertEquals(WANGWU, wang.getVoipAccount());

        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        GroupSupport.confirm();
        ImMoreSupport.waitFor(() -> !GroupSupport.roles(groupId).containsKey(WANGWU));
    }
}

package immore;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.action.im.MyGroupAction;
import cn.com.galnevan.ydpt.home.action.im.SelectMembersAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the platform home's "my groups" (MyGroupAction): create a group from
 * members picked in the organisation tree; its chat opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class GroupCreateTest {

    private static final String LISI = "zsy1002";

    @org.junit.After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    /** "+" on my groups opens the picker; picking Wang Wu and confirming creates the group and opens its chat. */
    @Test
    public void pickMembersCreatesGroupAndOpensItsChat() throws Exception {
        MyGroupAction groups = ImMoreSupport.open(MyGroupAction.class, null);
        groups.createGroup();
        Intent pick = shadowOf(groups).getNextStartedActivityForResult().intent;
        assertEquals(SelectMembersAction.class.getName(), pick.getComponent().getClassName());

        SelectMembersAction picker = ImMoreSupport.open(SelectMembersAction.class, pick);
        View root = picker.getWindow().getDecorView();
        ImMoreSupport.waitFor(() -> ImMoreSupport.shownList(root, R.id.lv_next, R.id.lv_previous) != null);
        ListView list = ImMoreSupport.shownList(root, R.id.lv_next, R.id.lv_previous);
        int row = ImMoreSupport.rowOf(list.getAdapter(), list, R.id.tv_org_name, "Wang Wu");
        assertTrue(row >= 0);
        list.getAdapter().getView(row, null, list).findViewById(R.id.rl_org_item).performClick();
        assertEquals("完成(2)", String.valueOf(picker.getTitleBar().getRightTextView().getText()));

        picker.getTitleBar().getRightView().performClick();
        ImMoreSupport.waitFor(() -> picker.isFinishing());
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        String groupId = chat.getStringExtra("recipients");
        assertNotNull(groupId);
        JSONArray members = ImMoreSupport.relay("group/members", new JSONObject().put("account", "zsy1001")
                .put("groupId", groupId)).getJSONArray("members");
        String all = members.toString();
        assertTrue(all, all.contains("zsy1001") && all.contains("zsy1003"));
    }
}

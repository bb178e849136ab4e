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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.R;
import cn.com.galnevan.ydpt.home.action.im.MyGroupAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The platform home's "my groups" (MyGroupAction, GroupListFragment) lists the
 * groups I am in, and a tap opens the group's chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class MyGroupsTest {

    private static final String LISI = "zsy1002";

    @org.junit.After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    /** A group Li Si made with me is listed under my groups, and a tap opens its chat. */
    @Test
    public void myGroupsListsTheGroupAndOpensIt() throws Exception {
        ImMoreSupport.relay("login", new JSONObject().put("account", LISI));
        JSONObject g = ImMoreSupport.relay("group/create", new JSONObject().put("account", LISI)
                .put("group", new JSONObject().put("name", "Budget 2027").put("permission", "PRIVATE")));
        String groupId = g.getJSONObject("group").getString("groupId");
        ImMoreSupport.relay("group/invite", new JSONObject().put("account", LISI).put("groupId", groupId)
                .put("members", new JSONArray().put("zsy1001")).put("force", true));

        MyGroupAction groups = ImMoreSupport.open(MyGroupAction.class, null);
        View root = groups.getWindow().getDecorView();
        ImMoreSupport.waitFor(() -> {
            ListView lv = root.findViewById(com.yuntongxun.plugin.im.R.id.group_list);
            return lv != null && ImMoreSupport.rowOf(lv.getAdapter(), lv, com.yuntongxun.plugin.im.R.id.group_name, "Budget 2027") >= 0;
        });
        ListView lv = root.findViewById(com.yuntongxun.plugin.im.R.id.group_list);
        int row = ImMoreSupport.rowOf(lv.getAdapter(), lv, com.yuntongxun.plugin.im.R.id.group_name, "Budget 2027");
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (chat != null && !ChattingActivity.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(chat);
        assertEquals(groupId, chat.getStringExtra("recipients"));
    }
}

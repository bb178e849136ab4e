package immore;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.yuntongxun.plugin.common.RXConfig;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.ECGroupDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.ui.group.GroupInfoActivity;
import com.yuntongxun.plugin.im.ui.settings.EditConfigureActivity;

import org.json.JSONArray;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the group info page: rename the group and edit its announcement, upgrade a discussion to a
 * group, quit a group, dismiss my own; the group as the relay holds it is the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class GroupSettingsTest {

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
    }

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    /** Opens the editor from a footer setting, types the text and saves it; the info page gets the result. */
    private static void edit(GroupInfoActivity info, int settingId, String text) {
        GroupSupport.footer(info).findViewById(settingId).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(EditConfigureActivity.class.getName(), started.intent.getComponent().getClassName());
        EditConfigureActivity editor = ImMoreSupport.open(EditConfigureActivity.class, started.intent);
        ((EditText) editor.findViewById(R.id.content)).setText(text);
        shadowOf(editor).clickMenuItem(0);
        assertTrue(editor.isFinishing());
        shadowOf(info).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** The owner renames the group and writes its announcement; the others see both. */
    @Test
    public void renameAndAnnouncement() throws Exception {
        GroupInfoActivity info = GroupSupport.ownedGroup("Old name", WANGWU);
        String groupId = GroupSupport.groupId(info);
        // each change is done when the page has had its answer: the modify callback stores it in the group's row,
        // as a person waits for the posting dialog; only then is the next edit made and the relay read
        edit(info, R.id.group_name, "Launch team");
        ImMoreSupport.waitFor(() -> "Launch team".equals(GroupSupport.storedColumn(groupId, ECGroupDao.Properties.Name)));
        edit(info, R.id.group_declare, "Stand-up at nine");
        ImMoreSupport.waitFor(() -> "Stand-up at nine".equals(GroupSupport.storedColumn(groupId, ECGroupDao.Properties.Declare)));
        assertEquals("Launch team", GroupSupport.storedColumn(groupId, ECGroupDao.Properties.Name));
        JSONObject seen = GroupSupport.detail(LISI, groupId).getJSONObject("group");
        assertEquals("Launch team", seen.optString("name"));
        assertEquals("Stand-up at nine", seen.optString("declare"));
    }

    /** A member's red button asks to quit; after OK I am out of the group and the page returns "quit". */
    @Test
    public void memberQuits() throws Exception {
        String groupId = GroupSupport.group(LISI, "Lunch", ME, WANGWU);
        GroupInfoActivity info = GroupSupport.openInfo(groupId, 3);
        TextView red = GroupSupport.footer(info).findViewById(R.id.red_btn);
        assertEquals("退出群组", String.valueOf(red.getText()));
        red.performClick();
        assertEquals("退出后将不再接收此群的消息，确定退出？", GroupSupport.confirm());
        ImMoreSupport.waitFor(() -> !GroupSupport.roles(groupId).containsKey(ME));
        ImMoreSupport.waitFor(info::isFinishing);
        assertTrue(shadowOf(info).getResultIntent().getBooleanExtra(GroupInfoActivity.EXTRA_QUEIT, false));
    }

    /** The owner's red button dismisses the group; it is gone for the others too. */
    @Test
    public void ownerDismisses() throws Exception {
        GroupInfoActivity info = GroupSupport.ownedGroup("Temporary", WANGWU);
        String groupId = GroupSupport.groupId(info);
        TextView red = GroupSupport.footer(info).findViewById(R.id.red_btn);
        assertEquals("解散群组", String.valueOf(red.getText()));
        red.performClick();
        assertEquals("解散后所有成员将被移出群组，确定解散？", GroupSupport.confirm());
        ImMoreSupport.waitFor(() -> GroupSupport.detail(LISI, groupId).optInt("code") != 200);
        ImMoreSupport.waitFor(info::isFinishing);
        assertNull(DBECGroupTools.getInstance().getECGroup(groupId));
    }

    /** With upgrading switched on, a discussion's "upgrade" (after OK) makes it a group. */
    @Test
    public void upgradeDiscussion() throws Exception {
        ImMoreSupport.relay("login", new JSONObject().put("account", LISI));
        String groupId = ImMoreSupport.relay("group/create", new JSONObject().put("account", LISI)
                .put("group", new JSONObject().put("name", "Chat about lunch").put("permission", "PRIVATE").put("isDiscuss", true)))
                .getJSONObject("group").getString("groupId");
        ImMoreSupport.relay("group/invite", new JSONObject().put("account", LISI).put("groupId", groupId)
                .put("members", new JSONArray().put(ME)).put("force", true));
        ImMoreSupport.waitFor(() -> DBECGroupTools.getInstance().getECGroup(groupId) != null
                && DBECGroupTools.getInstance().getECGroup(groupId).isDiscuss());
        boolean upgrade = RXConfig.UPGRADE_GROUP;
        RXConfig.UPGRADE_GROUP = true; // as a flavour configuration that offers upgrading sets it
        String[] rest = GroupSupport.pointRest();
        try {
            GroupInfoActivity info = GroupSupport.openInfo(groupId, 2);
            GroupSupport.footer(info).findViewById(R.id.group_change_type).performClick();
            GroupSupport.confirm();
            ImMoreSupport.waitFor(() -> !GroupSupport.detail(LISI, groupId).getJSONObject("group").optBoolean("isDiscuss", true));
            ImMoreSupport.waitFor(() -> !DBECGroupTools.getInstance().getECGroup(groupId).isDiscuss());
            assertFalse(DBECGroupTools.getInstance().getECGroup(groupId).isDiscuss());
        } finally {
            RXConfig.UPGRADE_GROUP = upgrade;
            GroupSupport.restoreRest(rest);
        }
    }
}

package immore;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;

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

/**
 * The notices GroupNoticeTest leaves: a join, a rename, an announcement and a
 * dismissal made by others reach my device as notice texts and database changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class GroupEventsTest {

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
        ImMoreSupport.relay("login", new JSONObject().put("account", WANGWU));
    }

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    private static String lastNotice(String groupId) {
        RXConversation c = DBRXConversationTools.getInstance().queryConversionBySessionId(groupId);
        RXMessage m = c == null ? null : DBECMessageTools.getInstance().getLastECMessageForSid(c.getId());
        return m == null ? null : ((ECTextMessageBody) m.getBody()).getMessage();
    }

    private static void waitNotice(String groupId, String text) throws Exception {
        try {
            ImMoreSupport.waitFor(() -> text.equals(lastNotice(groupId)));
        } catch (AssertionError e) {
            assertEquals(text, lastNotice(groupId));
        }
    }

    private static void modify(String groupId, JSONObject group) throws Exception {
        ImMoreSupport.relay("group/modify", new JSONObject().put("account", LISI).put("groupId", groupId)
                .put("group", group.put("groupId", groupId)));
    }

    @Test
    public void joinRenameAnnouncementAndDismissal() throws Exception {
        String groupId = GroupSupport.group(LISI, "Before", ME);
        ImMoreSupport.relay("group/invite", new JSONObject().put("account", LISI).put("groupId", groupId)
                .put("members", new JSONArray().put(WANGWU)).put("force", true));
        waitNotice(groupId, (WANGWU + " 加入了群组"));

        modify(groupId, new JSONObject().put("name", "After"));
        waitNotice(groupId, (LISI + " 修改了群名称"));
        assertEquals("After", DBECGroupTools.getInstance().getECGroup(groupId).getName());

        modify(groupId, new JSONObject().put("declare", "Lunch at noon"));
        waitNotice(groupId, (LISI + " 修改了群公告\nLunch at noon"));

        ImMoreSupport.relay("group/dismiss", new JSONObject().put("account", LISI).put("groupId", groupId));
        ImMoreSupport.waitFor(() -> !DBECGroupTools.getInstance().getAllGroupIdBy(true).contains(groupId));
        assertFalse(DBECGroupTools.getInstance().getECGroup(groupId) == null);
    }
}

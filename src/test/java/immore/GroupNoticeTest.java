package immore;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.com.galnevan.ydpt.home.MPApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Group events reach the plug-in from the SDK as notices, and GroupNoticeHelper
 * stores each as a system text in the group's chat (and the group in the database).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class GroupNoticeTest {

    private static final String ME = "zsy1001";
    private static final String LISI = "zsy1002";
    private static final String WANGWU = "zsy1003";

    @org.junit.After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        ImMoreSupport.startHomeAndLogin();
        ImMoreSupport.relay("login", new JSONObject().put("account", LISI));
        ImMoreSupport.relay("login", new JSONObject().put("account", WANGWU));
    }

    private static String lastNotice(String groupId) {
        RXConversation c = DBRXConversationTools.getInstance().queryConversionBySessionId(groupId);
        if (c == null) {
            return null;
        }
        RXMessage m = DBECMessageTools.getInstance().getLastECMessageForSid(c.getId());
        return m == null ? null : ((ECTextMessageBody) m.getBody()).getMessage();
    }

    private static void waitNotice(String groupId, String text) throws Exception {
        ImMoreSupport.waitFor(() -> text.equals(lastNotice(groupId)));
    }

    @Test
    public void inviteQuitRoleAndRemovalBecomeGroupNotices() throws Exception {
        JSONObject group = ImMoreSupport.relay("group/create", new JSONObject().put("account", LISI)
                .put("group", new JSONObject().put("name", "Finance team").put("permission", "PRIVATE")));
        String groupId = group.getJSONObject("group").getString("groupId");
        ImMoreSupport.relay("group/invite", new JSONObject().put("account", LISI).put("groupId", groupId)
                .put("members", new JSONArray().put(ME).put(WANGWU)).put("force", true));

        waitNotice(groupId, LISI + " 邀请你加入了群组");
        assertNotNull(DBECGroupTools.getInstance().getECGroup(groupId));
        assertEquals("Finance team", DBECGroupTools.getInstance().getECGroup(groupId).getName());

        ImMoreSupport.relay("group/quit", new JSONObject().put("account", WANGWU).put("groupId", groupId));
        waitNotice(groupId, WANGWU + " 退出了群组");

        ImMoreSupport.relay("group/role", new JSONObject().put("account", LISI).put("groupId", groupId)
                .put("member", ME).put("role", "MANAGER"));
        waitNotice(groupId, "你已被设为管理员");

        ImMoreSupport.relay("group/removeMember", new JSONObject().put("account", LISI).put("groupId", groupId).put("member", ME));
        waitNotice(groupId, "你 被移出了群组");
    }
}

package cn.com.galnevan.ydpt.home.im;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.SDKCoreHelper;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXUserSettingTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECGroupTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXGroupMemberTools;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.chatting.ImPeer;
import com.yuntongxun.plugin.im.service.GroupSyncService;
import com.yuntongxun.plugin.im.ui.group.GroupNoticeHelper;
import com.yuntongxun.plugin.im.ui.group.model.GroupService;

import android.content.Intent;
import org.json.JSONArray;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import cn.com.galnevan.ydpt.home.HomeTestSupport;
import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The IM plug-in base, from the home program's start: the plug-in is set up with the
 * home (database open, messages stuck in sending marked failed), the hall login signs in to IM
 * and reports its state to the home, a login on another device signs it out, a message from
 * another account is stored with its unread count, and a chat's pin, mute and clearing work on the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class ImPluginBaseTest {

    private static final String BASE;
    private static final String PEER = "zsy13800000002";

    static {
        try {
            BASE = StubServer.start().baseUrl();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        HomeTestSupport.startServer();
    }

    private static JSONObject relay(String op, JSONObject body) throws Exception {
        return ImPeer.post(BASE, op, body);
    }

    /** Another phone sends a text to the user through the IM relay. */
    private static void peerSends(String to, String text) throws Exception {
        peerSends(to, text, null);
    }

    private static void peerSends(String to, String text, String userData) throws Exception {
        new ImPeer(BASE, PEER).sendText(to, text, userData);
    }

    private static HomeReactAction startAndLoginHall() throws Exception {
        HomeReactAction home = HomeTestSupport.startHome();
        HomeTestSupport.login(HomeTestSupport.ACCOUNT, HomeTestSupport.PASSWORD);
        return home;
    }

    /** A hall login alone signs in to IM as the hall user (1001 is zsy1001); the hall logout signs IM out. */
    @Test
    public void hallLoginSignsInToImAndSetUpMarksStuckMessagesFailed() throws Exception {
        HomeTestSupport.startHome();
        SDKCoreHelper.logout();
        // the home started again with no IM user (an earlier test's is gone) has that user's database open
        HomeTestSupport.startHome();
        // a message left "sending" by an earlier run is failed when the home sets the plug-in up again
        RXMessage stuck = RXMessage.copyForm(ECMessage.createECMessage(ECMessage.Type.TXT));
        stuck.setBody(new ECTextMessageBody("unsent"));
        stuck.setSessionId(PEER);
        stuck.setTo(PEER);
        stuck.setDirection(ECMessage.Direction.SEND);
        stuck.setMsgStatus(ECMessage.MessageStatus.SENDING);
        DBECMessageTools.getInstance().insert(stuck);
        final HomeReactAction home = HomeTestSupport.startHome();
        assertEquals(ECMessage.MessageStatus.FAILED, DBECMessageTools.getInstance().getECMessage(stuck.getMsgId()).getMsgStatus());
        HomeTestSupport.login(HomeTestSupport.ACCOUNT, HomeTestSupport.PASSWORD);

        HomeTestSupport.waitFor(() -> home.getConnectStatus() == ECDevice.ECConnectState.CONNECT_SUCCESS.ordinal());
        assertEquals("zsy1001", AppMgr.getUserId());
        assertTrue(SDKCoreHelper.isConnected());
        MPApplication.getApplication().getHomePackage().methodModule.logout();
        assertNull(AppMgr.getPluginUser());
        assertFalse(SDKCoreHelper.isConnected());
    }

    /** A second device signing in to the same IM account closes this one's IM screens and signs it out. */
    @Test
    public void aSecondDeviceSignInClosesTheImScreens() throws Exception {
        final HomeReactAction home = startAndLoginHall();
        HomeTestSupport.waitFor(SDKCoreHelper::isConnected);
        IMPluginManager.getManager().startSingChat(home, PEER);
        final ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        relay("login", new JSONObject().put("account", AppMgr.getUserId()).put("device", "second phone"));
        HomeTestSupport.waitFor(() -> chat.isFinishing() && AppMgr.getPluginUser() == null);
        assertFalse(SDKCoreHelper.isConnected());
        assertEquals(-1, home.getConnectStatus());
    }

    @Test
    public void receivedMessagesAreStoredCountedAndChatsPinnedMutedCleared() throws Exception {
        final HomeReactAction home = startAndLoginHall();
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SDKCoreHelper.isConnected();
            }
        });
        final int before = IMPluginManager.getUnReadMsgCount();
        peerSends(AppMgr.getUserId(), "hello 1");
        peerSends(AppMgr.getUserId(), "hello 2");
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IMPluginManager.getUnReadMsgCount() == before + 2;
            }
        });
        RXConversation chat = DBRXConversationTools.getInstance().queryConversionBySessionId(PEER);
        assertNotNull(chat);
        assertEquals("hello 2", chat.getContent());

        // muting the chat takes its messages out of the count the home shows
        RXUserSetting setting = DBRXUserSettingTools.getInstance().getOrCreateUserSetting(PEER);
        setting.setNewMsgNotification(false);
        DBRXUserSettingTools.getInstance().update(setting);
        assertEquals(before, IMPluginManager.getUnReadMsgCount());
        setting.setNewMsgNotification(true);
        DBRXUserSettingTools.getInstance().update(setting);

        // pinning: the pinned chat comes first
        setting.setStickyTop(true);
        DBRXUserSettingTools.getInstance().update(setting);
        chat.setStickyTop(true);
        DBRXConversationTools.getInstance().update(chat);
        assertEquals(PEER, DBRXConversationTools.getInstance().getRecentConversation(false).get(0));

        // reading, then clearing the chat
        DBRXConversationTools.getInstance().updateChattingSessionRead(PEER);
        assertEquals(before, IMPluginManager.getUnReadMsgCount());
        DBRXConversationTools.getInstance().deleteChatting(PEER, false);
        long thread = DBRXConversationTools.getInstance().getThreadId(PEER);
        assertEquals(0, DBECMessageTools.getInstance().getCount(thread));
        assertEquals("", DBRXConversationTools.getInstance().queryConversionBySessionId(PEER).getContent());
    }

    @Test
    public void accountDeletedNoticeLogsOutOfImAndTheHome() throws Exception {
        final HomeReactAction home = startAndLoginHall();
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SDKCoreHelper.isConnected();
            }
        });
        assertEquals(HomeTestSupport.ACCOUNT, home.getAccount());
        peerSends(AppMgr.getUserId(), "", "customtype=102");
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SDKCoreHelper.isConnected() && home.getAccount().isEmpty();
            }
        });
        assertEquals(-1, home.getConnectStatus());
    }

    /** Runs the sync service on the intent the program started, as the system would. */
    private static void runStartedSyncService(MPApplication app) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GroupSyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GroupSyncService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void groupSyncInTheBackgroundStoresTheGroupsAndMembers() throws Exception {
        startAndLoginHall();
        final MPApplication app = MPApplication.getApplication();
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SDKCoreHelper.isConnected();
            }
        });
        // the peer makes a group and puts the user in it
        relay("login", new JSONObject().put("account", PEER));
        JSONObject made = relay("group/create", new JSONObject().put("account", PEER)
                .put("group", new JSONObject().put("name", "Team").put("permission", "PRIVATE")));
        final String groupId = made.getJSONObject("group").getString("groupId");
        assertEquals(200, relay("group/invite", new JSONObject().put("account", PEER).put("groupId", groupId)
                .put("members", new JSONArray().put(AppMgr.getUserId())).put("force", true)).optInt("code"));

        GroupService.isFirstSync = true;
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.yuntongxun.plugin.im.intent.StartGroupSync"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        runStartedSyncService(app);
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the group notice may store the group before the full sync answers
                return DBECGroupTools.getInstance().isGroupExist(groupId) && !GroupService.isFirstSync;
            }
        });
        assertTrue(DBECGroupTools.getInstance().isJoinGroup(groupId));
        assertFalse(GroupService.isFirstSync);

        // a member change noticed by the group helper goes through the same service
        shadowOf(app).clearStartedServices();
        GroupNoticeHelper.sendGroupMemberService(groupId, "zsy13800000003", false, true, false);
        runStartedSyncService(app);
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBRXGroupMemberTools.getInstance().queryECGroupMemberByAccount(groupId, "zsy13800000003") != null;
            }
        });
        shadowOf(app).clearStartedServices();
        GroupNoticeHelper.sendGroupMemberService(groupId, "zsy13800000003", true, false, false);
        runStartedSyncService(app);
        HomeTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DBRXGroupMemberTools.getInstance().queryECGroupMemberByAccount(groupId, "zsy13800000003") == null;
            }
        });
    }
}

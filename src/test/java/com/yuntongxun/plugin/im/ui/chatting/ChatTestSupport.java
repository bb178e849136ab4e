package com.yuntongxun.plugin.im.ui.chatting;

import android.content.Intent;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.plugin.common.SDKCoreHelper;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.contactdao.DBRXEmployeeTools;
import com.yuntongxun.plugin.greendao3.helper.RXContactHelper;
import com.yuntongxun.plugin.greendao3.helper.RXEmployee;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXConversationTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import cn.com.galnevan.ydpt.home.HomeTestSupport;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat tests share: the platform home started against the stand-in server, the hall and
 * IM login the host does, the second account, and opening a chat as the host does.
 */
final class ChatTestSupport {

    /** The hall users zhangsan (1001) and lisi (1002) as IM knows them. */
    static final String ME = "zsy1001";
    static final String PEER = "zsy1002";
    static final String BASE;

    static {
        try {
            BASE = StubServer.start().baseUrl();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("ecsdk.url", BASE);
        System.setProperty("rx.pbs.url", BASE + "/");
        // RXConfig may be loaded already, before the setting was made
        com.yuntongxun.plugin.common.RXConfig.BASE_URL = BASE + "/";
        HomeTestSupport.startServer();
    }

    /** The home screen the host page runs in; the chats are opened from it. */
    static HomeReactAction home;

    private ChatTestSupport() {
    }

    /**
     * Points the settings at the stand-in server; called from the test classes' static blocks,
     * so it runs before the application reads them.
     */
    static void startServer() {
        // the static block above does the work once
    }

    /** Starts the home and logs in to the hall, which signs in to IM; answers the peer. */
    static ImPeer startAndLogin() throws Exception {
        home = HomeTestSupport.startHome();
        // an IM user an earlier test (of any class) left signed in is kept in the plug-in's settings,
        // and the hall login would reconnect it: drop it, so the hall login signs in ME
        SDKCoreHelper.logout();
        HomeTestSupport.login(HomeTestSupport.ACCOUNT, HomeTestSupport.PASSWORD);
        waitFor(() -> ECDevice.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        // The peer as the contact list knows it (what the contacts sync stores).
        RXEmployee employee = new RXEmployee();
        employee.setAccount(PEER);
        employee.setUid("13800000002");
        employee.setUnm("李四");
        DBRXEmployeeTools.getInstance().insert(employee, true);
        RXContactHelper.getInstance().saveRXEmployee(PEER, employee);
        // The tests share one process: each starts with no chat with the peer.
        DBRXConversationTools.getInstance().deleteChatting(PEER, true);
        ImPeer peer = new ImPeer(BASE, PEER);
        peer.poll();
        return peer;
    }

    /** Drops the chats and their settings (pin, mute) and logs IM out again, so the next test (of any class) starts clean. */
    static void logout() {
        DBECMessageTools.getInstance().deleteAll();
        DBRXConversationTools.getInstance().deleteAll();
        com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBRXUserSettingTools.getInstance().deleteAll();
        SDKCoreHelper.logout();
    }

    /** Opens the chat as the host does (IMPluginManager.startSingChat) and starts that screen. */
    static ActivityController<ChattingActivity> openChat(String recipient) {
        IMPluginManager.getManager().startSingChat(home, recipient);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChattingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ChattingActivity> controller = Robolectric.buildActivity(ChattingActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static ChattingFragment fragment(ActivityController<ChattingActivity> controller) {
        return (ChattingFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.ccp_root_view);
    }

    static RXMessage lastMessage(String session) {
        long thread = DBRXConversationTools.getInstance().getThreadId(session);
        return thread <= 0 ? null : DBECMessageTools.getInstance().getLastECMessageForSid(thread);
    }

    static long countMessages(String session) {
        long thread = DBRXConversationTools.getInstance().getThreadId(session);
        return thread <= 0 ? 0 : DBECMessageTools.getInstance().getCount(thread);
    }

    /** Lets the main looper run (the SDK posts what arrives there) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long until = System.currentTimeMillis() + 15000;
        ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        while (System.currentTimeMillis() < until) {
            // one task at a time, so a queue that keeps filling can't hold the test past its time
            while (!main.isIdle() && System.currentTimeMillis() < until) {
                main.runOneTask();
            }
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }
}

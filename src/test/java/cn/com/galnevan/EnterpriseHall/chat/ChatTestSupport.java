package cn.com.galnevan.EnterpriseHall.chat;

import android.content.ComponentName;
import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.apps.AppsTestSupport;
import cn.com.galnevan.EnterpriseHall.db.UserDao;
import cn.com.galnevan.EnterpriseHall.fragment.ChattingFragment;
import cn.com.galnevan.EnterpriseHall.model.UserInfo;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The state Home leaves before a chat screen opens: the hall account logged in through the
 * stand-in server, chat enabled, and XXService signed in to prosody as that account's IM login id.
 */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    public static void startServers() throws Exception {
        AppsTestSupport.startServer();
        ChatServers.startXmpp();
        ChatServers.startMqtt();
    }

    private static XXService last;

    /** Logs zhangsan in and returns his signed-in XXService, which every bind gets. */
    public static XXService signIn(String account, String password, String imLoginId) throws Exception {
        if (last != null) {
            // the service of the previous test signs out, so its connection does not linger
            last.logout();
            last = null;
        }
        AppsTestSupport.login(account, password);
        EHApplication app = EHApplication.getInstance();
        app.chatEnabled = true;
        app.keyLoggedIn = true;
        PreferenceUtils.put(app, "PswdHasLogin", true);
        final XXService service = Robolectric.buildService(XXService.class).create().get();
        UserInfo me = new UserInfo(PreferenceUtils.getString(app, "UserId"), PreferenceUtils.getString(app, "UserName"));
        me.setAccount(account);
        me.setImLoginId(imLoginId);
        new UserDao(app).save(me);
        // the IM password Home registers and logs in with
        service.register(imLoginId + "@pxh", "YOUR_XMPP_PASSWORD");
        waitFor(() -> service.isAuthenticated() && service.connectionState == 0);
        last = service;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class),
                service.onBind(new Intent(app, XXService.class)));
        return service;
    }

    /**
     * Runs what is due on the main looper until the condition holds (15 s at most). The looper's
     * clock stays put, so animations and timers wait.
     */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** Opens the chat with the session as its list does, once the screen has bound XXService. */
    public static ChattingAct openChat(String sessionId, String name) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChattingAct.class)
                .putExtra("sessionId", sessionId).putExtra("username", name);
        ChattingAct chat = Robolectric.buildActivity(ChattingAct.class, open).setup().get();
        waitFor(() -> chat.getFragment(ChattingFragment.class).xxService != null);
        return chat;
    }

    /** Lets the screen's pull-to-refresh close at once and moves the clock past its first refresh. */
    public static void refreshAtOnce(android.app.Activity screen, long ms) {
        PtrFrameLayout ptr = (PtrFrameLayout) screen.findViewById(R.id.fragment_ptr_home_ptr_frame);
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        advance(ms);
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long ms) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}

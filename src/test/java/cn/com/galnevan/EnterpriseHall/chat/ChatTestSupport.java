package cn.com.galnevan.EnterpriseHall.chat;

import android.content.ComponentName;
import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.apps.AppsTestSupport;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import org.robolectric.Robolectric;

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

    /** Logs zhangsan in and returns his signed-in XXService, which every bind gets. */
    public static XXService signIn(String account, String password, String imLoginId) throws Exception {
        AppsTestSupport.login(account, password);
        EHApplication app = EHApplication.getInstance();
        app.chatEnabled = true;
        app.keyLoggedIn = true;
        PreferenceUtils.put(app, "PswdHasLogin", true);
        final XXService service = Robolectric.buildService(XXService.class).create().get();
        service.register(imLoginId + "@pxh", "im-" + imLoginId);
        AppsTestSupport.waitFor(() -> service.isAuthenticated() && service.connectionState == 0);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class),
                service.onBind(new Intent(app, XXService.class)));
        return service;
    }
}

package cn.com.galnevan.EnterpriseHall.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import android.widget.CheckBox;
import android.widget.EditText;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Home tests share: a real login from the launcher on a device of the stand-in back end, then
 * Home opened with the intent the login screen started it with.
 */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** Logs in with the domain account (e.g. "zhangsan", PTR) and returns Home once its first tab shows. */
    public static ActivityController<Home> loginToHome(String deviceSN, boolean cnpc, String account, String password)
            throws Exception {
        LoginTestSupport.startServer();
        // the IM server is looked for on this machine (tests that chat start prosody themselves)
        System.setProperty("eh.xmpp.host", "127.0.0.1");
        ActivityController<PswdLogin> screen = LoginTestSupport.open(deviceSN);
        PswdLogin login = screen.get();
        LoginTestSupport.waitForText(login, R.id.tv_device_status, "Registered");
        if (cnpc) {
            login.findViewById(R.id.btn_cnpc).performClick();
        }
        ((EditText) login.findViewById(R.id.et_domain_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_domain_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb__save_password)).setChecked(true);
        login.findViewById(R.id.btn_sec_login).performClick();
        Intent intent = LoginTestSupport.waitForStart(login, Home.class.getName());
        // the login screen finished: the system destroys it
        screen.pause().stop().destroy();
        // binding XXService hands Home the running service, as the system would
        Application app = RuntimeEnvironment.getApplication();
        XXService service = Robolectric.buildService(XXService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class),
                service.onBind(new Intent(app, XXService.class)));
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, intent).setup();
        idle(600);
        instantPullToRefresh(home.get().getWindow().getDecorView());
        return home;
    }

    /**
     * Pull-to-refresh closes at once: its animation runs on a clock that, in these tests, moves only
     * when a test moves it, so an animation with a duration would never end.
     */
    public static void instantPullToRefresh(View view) {
        if (view instanceof PtrFrameLayout) {
            ((PtrFrameLayout) view).setDurationToClose(0);
            ((PtrFrameLayout) view).setDurationToCloseHeader(0);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                instantPullToRefresh(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the main looper with the clock moved on by the milliseconds given. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

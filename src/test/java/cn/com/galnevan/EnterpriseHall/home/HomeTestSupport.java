package cn.com.galnevan.EnterpriseHall.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.action.PswdLogin;
import cn.com.galnevan.EnterpriseHall.login.LoginTestSupport;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import android.widget.CheckBox;
import android.widget.EditText;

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
        PswdLogin login = LoginTestSupport.launch(deviceSN);
        LoginTestSupport.waitForText(login, R.id.tv_device_status, "Registered");
        if (cnpc) {
            login.findViewById(R.id.btn_cnpc).performClick();
        }
        ((EditText) login.findViewById(R.id.et_domain_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_domain_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb__save_password)).setChecked(true);
        login.findViewById(R.id.btn_sec_login).performClick();
        Intent intent = LoginTestSupport.waitForStart(login, Home.class.getName());
        // binding XXService hands Home the running service, as the system would
        Application app = RuntimeEnvironment.getApplication();
        XXService service = Robolectric.buildService(XXService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XXService.class),
                service.onBind(new Intent(app, XXService.class)));
        ActivityController<Home> home = Robolectric.buildActivity(Home.class, intent).setup();
        idle(600);
        return home;
    }

    /**
     * Runs the main looper with the clock moved on by the milliseconds given. Kept short: the tabs'
     * pull-to-refresh starts an animation later on that, with the clock held still, never ends.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

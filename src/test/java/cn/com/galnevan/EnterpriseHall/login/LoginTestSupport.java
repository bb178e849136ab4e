package cn.com.galnevan.EnterpriseHall.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.action.PswdLogin;
import cn.com.galnevan.EnterpriseHall.action.Welcome;
import cn.com.galnevan.EnterpriseHall.util.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the login tests share: the stand-in server, the program started from its launcher on a device
 * serial number the back end knows (or not), and waiting for answers that arrive on the main thread.
 */
public final class LoginTestSupport {

    private LoginTestSupport() {
    }

    /** Starts the stand-in server and points the hall's back end at it. */
    public static String startServer() throws Exception {
        String base = StubServer.start().baseUrl();
        System.setProperty("eh.api.url", base + "/ZEMMInterfaceExt/api/");
        return base;
    }

    /** The launcher (Welcome) started on a device with this serial number; returns the login screen. */
    public static PswdLogin launch(String deviceSN) throws Exception {
        return open(deviceSN).get();
    }

    /** The same start; returns the login screen's controller. */
    public static ActivityController<PswdLogin> open(String deviceSN) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.put(app, "DeviceSN", deviceSN);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity welcome = Robolectric.buildActivity(Welcome.class, launcher).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next == null || !PswdLogin.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the launcher did not open the login screen: " + next);
        }
        return Robolectric.buildActivity(PswdLogin.class, next).setup();
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the text view shows a text containing the part. */
    public static void waitForText(final Activity activity, final int id, final String part) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView view = (TextView) activity.findViewById(id);
                return view.getVisibility() == View.VISIBLE && view.getText().toString().contains(part);
            }
        });
    }

    /** Waits until the activity starts the screen of this class, and returns that intent. */
    public static Intent waitForStart(final Activity activity, final String className) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    if (className.equals(next.getComponent().getClassName())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        return started[0];
    }
}

package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import galnevan.ydpt.base.frame.utils.PreferUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the calendar under Robolectric: the token the hall would have stored, the
 * calendar's launcher, and waiting for the stand-in server's answers.
 */
public final class CalendarLogin {
    private CalendarLogin() {
    }

    /** Stores the ClientToken the calendar sends, as the hall does after its login. */
    public static void signIn(String token) {
        PreferUtil.putString("ClientToken", token);
    }

    /** The calendar's LAUNCHER activity in the manifest. */
    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> launcher() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.startsWith("cn.com.galnevan.rcgl.")) {
                return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            }
        }
        throw new ClassNotFoundException("no calendar launcher in the manifest");
    }

    public static Intent launchIntent() throws ClassNotFoundException {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), launcher().getName());
    }

    /** Runs the main looper until the server's answers have come in and been shown. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
    }
}

package start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;
import cn.com.galnevan.ydpt.home.network.response.AppResponse;
import cn.com.galnevan.ydpt.home.rn.async.AsyncCallback;
import server.StubServer;

/**
 * Starts the mobile platform home from MPApplication and its launcher HomeReactAction against the
 * stand-in server, logs in as the page would (zhangsan), prints the visible views and writes
 * target/screenshots/platformhome.png. The React page cannot run here, so its root shows nothing.
 * Run: mvn -q test -Dtest=StartPlatformHome
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPlatformHome {

    @Test
    public void start() throws Exception {
        String base = StubServer.start().baseUrl();
        System.setProperty("ydpt.api.external.url", base + "/ZEMMV2ApiExt/api/");
        System.setProperty("ydpt.api.internal.url", base + "/ZEMMV2Api/api/");
        System.setProperty("ecsdk.url", base);
        System.setProperty("rx.pbs.url", base + "/");
        System.setProperty("rx.approve.host", base.substring("http://".length()));
        MPApplication app = MPApplication.getApplication();
        HomeReactAction home = Robolectric.buildActivity(HomeReactAction.class,
                new Intent(app, HomeReactAction.class)).setup().get();
        final String[] result = new String[1];
        app.getHomePackage().methodModule.login("zhangsan", "Zs#2026pass", new AsyncCallback<String>() {
            @Override
            public void onSuccess(String userId) {
                result[0] = "logged in as user " + userId;
            }

            @Override
            public void onFailure(String msg) {
                result[0] = "login failed: " + msg;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println("platform home: " + result[0]);
        for (AppResponse a : home.appList) {
            System.out.println("  app " + a.getAppBundleId() + " \"" + a.getAppName() + "\" " + a.getAppType() + "/" + a.getAccessType());
        }
        View decor = home.getWindow().getDecorView();
        print(decor, "");
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screenshots/platformhome.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            if (v.getId() > 0) id = "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException ignored) {
            // an id made at run time has no name
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}

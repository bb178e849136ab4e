package cn.com.galnevan.EnterpriseHall.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.galnevan.EnterpriseHall.R;
import cn.com.galnevan.EnterpriseHall.action.Home;
import cn.com.galnevan.EnterpriseHall.fragment.MessageFragment;
import cn.com.galnevan.EnterpriseHall.xmpp.service.XXService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The messages tab's banner shows a lost IM connection, and tapping it signs in again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImBannerTest {

    @BeforeClass
    public static void servers() throws Exception {
        ChatTestSupport.startServers();
    }

    @Test
    public void bannerShowsTheLossAndReconnectsOnTap() throws Exception {
        final XXService service = ChatTestSupport.signIn("ptr/zhangsan", "Zs#2026pass", "zhangsan");
        // the service runs (it is what Home is bound to)
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), XXService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.line_msg).performClick();
        ChatTestSupport.waitFor(() -> home.findFragment(MessageFragment.class) != null
                && home.findViewById(R.id.line_network) != null);
        final View banner = home.findViewById(R.id.line_network);
        // Home signs in through the service it binds; once in, the banner goes
        ChatTestSupport.waitFor(() -> service.isAuthenticated() && banner.getVisibility() == View.GONE);

        service.logout();
        ChatTestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.connect_server_error),
                ((TextView) banner.findViewById(R.id.nw_detail)).getText().toString());

        banner.performClick();
        ChatTestSupport.waitFor(() -> service.isAuthenticated() && banner.getVisibility() == View.GONE);
    }
}

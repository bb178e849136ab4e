package immore;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECLocationMessageBody;
import com.yuntongxun.plugin.greendao3.dao.imdao.dbtools.DBECMessageTools;
import com.yuntongxun.plugin.im.R;
import com.yuntongxun.plugin.im.manager.IMPluginManager;
import com.yuntongxun.plugin.im.ui.chatting.ChattingActivity;
import com.yuntongxun.plugin.im.ui.chatting.fragment.ChattingFragment;
import com.yuntongxun.plugin.location.ui.RongXinProxyUI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.action.HomeReactAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location screen picks the phone's own position and the chat sends it; a
 * received location opens on the map at its point, in view mode (nothing to send).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MPApplication.class)
public class LocationTest {

    private static final String LISI = "zsy1008";

    private HomeReactAction home;

    @After
    public void close() {
        ImMoreSupport.closeAll();
    }

    @Before
    public void login() throws Exception {
        home = ImMoreSupport.startHomeAndLogin();
    }

    @Test
    public void pickOwnPositionAndSendIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ImMoreSupport.relay("login", new JSONObject().put("account", LISI));

        IMPluginManager.getManager().startSingChat(home, LISI);
        ChattingActivity chat = ImMoreSupport.open(ChattingActivity.class, shadowOf(home).getNextStartedActivity());
        RongXinProxyUI map = ImMoreSupport.open(RongXinProxyUI.class, new Intent().setClassName(chat, RongXinProxyUI.class.getName()));
        TextView send = map.findViewById(R.id.action_option_button);
        ImMoreSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return send.isEnabled();
        });
        send.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent picked = shadowOf(map).getResultIntent();
        assertEquals(31.2304f, picked.getFloatExtra("com.yuntongxun.rongxin.location_lat", 0), 1e-4);
        assertTrue(new File(picked.getStringExtra("com.yuntongxun.rongxin.location_shot_map")).exists());

        ((ChattingFragment) chat.getSupportFragmentManager().findFragmentById(R.id.ccp_root_view))
                .onActivityResult(ChattingFragment.REQUEST_CODE_LOCATION, Activity.RESULT_OK, picked);
        ImMoreSupport.waitFor(() -> {
            String got = MediaSupport.events(LISI);
            return got.contains("\"LOCATION\"") && got.contains("31.2304");
        });
    }

    @Test
    public void receivedLocationShowsOnTheMap() throws Exception {
        ECMessage msg = ECMessage.createECMessage(ECMessage.Type.LOCATION);
        ECLocationMessageBody body = new ECLocationMessageBody(39.9087, 116.3975);
        body.setTitle("Hall B, Tiananmen Square");
        msg.setBody(body);
        String msgId = MediaSupport.send(LISI, "zsy1001", msg);
        ImMoreSupport.waitFor(() -> DBECMessageTools.getInstance().getECMessage(msgId) != null);

        ChattingActivity chat = MediaSupport.tapNewest(home, LISI, R.id.chatting_click_area);
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(RongXinProxyUI.class.getName(), view.getComponent().getClassName());
        RongXinProxyUI map = ImMoreSupport.open(RongXinProxyUI.class, view);
        assertTrue(MediaSupport.shows(map.getWindow().getDecorView(), "Hall B, Tiananmen Square"));
        assertTrue(MediaSupport.shows(map.getWindow().getDecorView(), "39.908700, 116.397500"));
        assertFalse(map.findViewById(R.id.action_option_button).isEnabled());
    }
}

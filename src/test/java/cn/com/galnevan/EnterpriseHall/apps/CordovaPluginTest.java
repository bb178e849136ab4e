package cn.com.galnevan.EnterpriseHall.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.galnevan.EnterpriseHall.EHApplication;
import cn.com.galnevan.EnterpriseHall.action.ChattingAct;
import cn.com.galnevan.EnterpriseHall.action.InnerAppCordovaAct;
import cn.com.galnevan.EnterpriseHall.db.AppDao;
import cn.com.galnevan.EnterpriseHall.model.AppInfo;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.FriendDao;
import cn.com.galnevan.EnterpriseHall.xmpp.dao.GroupDao;
import cn.com.galnevan.EnterpriseHall.xmpp.model.GroupInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** An inner H5 app calls the hall's Cordova plug-ins (registered in res/xml/config.xml). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CordovaPluginTest {

    @BeforeClass
    public static void server() throws Exception {
        AppsTestSupport.startServer();
    }

    /** What the plug-in answers to the page. */
    static class Answer extends CallbackContext {
        PluginResult result;

        Answer() {
            super("1", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }

        JSONObject json() throws Exception {
            return new JSONObject(result.getMessage());
        }
    }

    private CordovaPlugin plugin(String name) throws Exception {
        Intent intent = new Intent().putExtra("AppId", "A02");
        InnerAppCordovaAct page = Robolectric.buildActivity(InnerAppCordovaAct.class, intent).setup().get();
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        return ((CordovaWebView) field.get(page)).getPluginManager().getPlugin(name);
    }

    @Test
    public void openAnotherAppAndAskForTheSecureChannel() throws Exception {
        AppsTestSupport.login("ptr/zhangsan", "Zs#2026pass");
        AppsTestSupport.refreshApps();
        AppDao apps = new AppDao(EHApplication.getInstance());
        apps.save(new AppInfo("A03", "cn.com.galnevan.portal", "1.0.0", 1L));
        CordovaPlugin plugin = plugin("AppProcessPlugin");

        Answer opened = new Answer();
        plugin.execute("openAppCallBack", new JSONArray().put("cn.com.galnevan.portal"), opened);
        assertEquals(1, opened.json().getInt("status"));
        Intent broadcast = shadowOf(EHApplication.getInstance()).getBroadcastIntents().get(0);
        assertEquals("cn.com.galnevan.app.ACTION_OPEN_APP", broadcast.getAction());
        assertEquals("cn.com.galnevan.portal", broadcast.getStringExtra("appBundleId"));

        Answer channel = new Answer();
        plugin.execute("getSecChannelStatusCallBack", new JSONArray(), channel);
        assertEquals(0, channel.json().getInt("status"));
    }

    @Test
    public void appsThatCannotBeOpenedAreRefused() throws Exception {
        AppsTestSupport.login("ptr/zhangsan", "Zs#2026pass");
        AppsTestSupport.refreshApps();
        AppDao apps = new AppDao(EHApplication.getInstance());
        CordovaPlugin plugin = plugin("AppProcessPlugin");

        Answer missing = new Answer();
        plugin.execute("openAppCallBack", new JSONArray().put("cn.com.galnevan.mail"), missing);
        assertEquals(0, missing.json().getInt("status"));
        assertEquals("应用未安装", missing.json().getString("message"));

        // the approval app needs the security key: refused until the key has logged in
        apps.save(new AppInfo("A04", "cn.com.galnevan.oa", "3.0.1", 1L));
        Answer guarded = new Answer();
        plugin.execute("openAppCallBack", new JSONArray().put("cn.com.galnevan.oa"), guarded);
        assertEquals("请先使用安全密钥登录", guarded.json().getString("message"));

        Answer empty = new Answer();
        plugin.execute("openAppCallBack", new JSONArray().put(""), empty);
        assertEquals(PluginResult.Status.ERROR.ordinal(), empty.result.getStatus());
    }

    @Test
    public void friendsGroupsAndChat() throws Exception {
        AppsTestSupport.login("ptr/zhangsan", "Zs#2026pass");
        new FriendDao(EHApplication.getInstance()).saveFriend("lisi@pxh", "Li Si");
        new GroupDao(EHApplication.getInstance()).saveGroup(new GroupInfo("g1@conference.pxh", "Project"));
        CordovaPlugin plugin = plugin("FriendChatPlugin");

        Answer list = new Answer();
        plugin.execute("getFriendListCallBack", new JSONArray(), list);
        JSONArray people = new JSONArray(list.result.getMessage());
        assertEquals(2, people.length());
        assertEquals("lisi", people.getJSONObject(0).getString("FriendId"));
        assertFalse(people.getJSONObject(0).getBoolean("IsGroup"));
        assertTrue(people.getJSONObject(1).getBoolean("IsGroup"));
        assertEquals("Project", people.getJSONObject(1).getString("FriendName"));

        EHApplication.getInstance().isTablet = false;
        plugin.execute("talkToSomeOneCallBack", new JSONArray().put("lisi"), new Answer());
        Intent chat = shadowOf(EHApplication.getInstance()).getNextStartedActivity();
        assertEquals(ChattingAct.class.getName(), chat.getComponent().getClassName());
        assertEquals("lisi", chat.getStringExtra("sessionId"));
    }

    @Test
    public void aPageOutsideTheAppsFolderIsNotOpened() {
        Intent inside = new Intent().putExtra("AppId", "A02").putExtra("OpenUrl", "/news/list.html");
        assertFalse(Robolectric.buildActivity(InnerAppCordovaAct.class, inside).setup().get().isFinishing());
        Intent outside = new Intent().putExtra("AppId", "A02").putExtra("OpenUrl", "/../A05/index.html");
        assertTrue(Robolectric.buildActivity(InnerAppCordovaAct.class, outside).setup().get().isFinishing());
    }
}

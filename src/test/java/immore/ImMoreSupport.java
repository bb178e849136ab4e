package immore;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yuntongxun.ecsdk.ECDevice;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import cn.com.galnevan.ydpt.home.HomeTestSupport;
import com.yuntongxun.plugin.im.ui.chatting.ImPeer;
import server.StubServer;

/**
 * What the IM groups, history and media tests share: the stand-in server, the platform home
 * started and logged in to the hall and to IM as the host does, and other accounts acting on the
 * IM relay directly, as other phones would.
 */
final class ImMoreSupport {

    static final String BASE;

    static {
        try {
            BASE = StubServer.start().baseUrl();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("ecsdk.url", BASE);
        HomeTestSupport.startServer();
    }

    private ImMoreSupport() {
    }

    /** Starts the home, logs in to the hall as zhangsan (user 1001) and to IM as zsy1001. */
    static cn.com.galnevan.ydpt.home.action.HomeReactAction startHomeAndLogin() throws Exception {
        // RxAndroid keeps the main thread's scheduler in a static; each test's main looper is new.
        rx.android.schedulers.AndroidSchedulers.reset();
        HomeTestSupport.startServer();
        cn.com.galnevan.ydpt.home.action.HomeReactAction home = HomeTestSupport.startHome();
        HomeTestSupport.login(HomeTestSupport.ACCOUNT, HomeTestSupport.PASSWORD);
        // The home page keeps the signed-in user of this device, as the React home does after its login.
        cn.com.galnevan.ydpt.home.network.response.DeviceRegisterResponse r = home.deviceRegisterResponse;
        cn.com.galnevan.ydpt.home.dao.DeviceLoginUser user = new cn.com.galnevan.ydpt.home.dao.DeviceLoginUser();
        user.setDeviceId(cn.com.galnevan.ydpt.home.MPApplication.getApplication().deviceId);
        user.setUserId(r.getUserId());
        user.setAccount(r.getAccount());
        user.setUserName(r.getUserName());
        user.setPortrail_id(r.getPortrail_id());
        cn.com.galnevan.ydpt.home.dao.DBManager.getInstance().updateDeviceLoginUser(user);
        waitFor(() -> ECDevice.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS);
        // The IM user's database outlives a test in this JVM (the chat tests sign in as zsy1001 too), and the
        // contacts cache is a static: what earlier tests stored (the chat tests' contact 李四 for zsy1002,
        // their pin of that chat) would show in this test. Each starts as a fresh install.
        org.greenrobot.greendao.database.Database db = com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper.getInstance().getDaoSession().getDatabase();
        com.yuntongxun.plugin.greendao3.bean.DaoMaster.dropAllTables(db, true);
        com.yuntongxun.plugin.greendao3.bean.DaoMaster.createAllTables(db, false);
        com.yuntongxun.plugin.greendao3.helper.RXContactHelper.getInstance().clearLruCacheMap();
        return home;
    }

    /** Posts one operation to the IM relay as the given account. */
    static JSONObject relay(String op, JSONObject body) throws Exception {
        return ImPeer.post(BASE, op, body);
    }

    /** Sends a text from one account to another account or a group; answers its message id. */
    static String sendText(String from, String to, String text, String userData) throws Exception {
        return new ImPeer(BASE, from).sendText(to, text, userData);
    }

    /** Li Si (or another account) makes a group and puts the given accounts in it; answers its id. */
    static String groupWith(String owner, String name, String... members) throws Exception {
        relay("login", new JSONObject().put("account", owner));
        JSONObject g = relay("group/create", new JSONObject().put("account", owner)
                .put("group", new JSONObject().put("name", name).put("permission", "PRIVATE")));
        String groupId = g.getJSONObject("group").getString("groupId");
        org.json.JSONArray list = new org.json.JSONArray();
        for (String m : members) list.put(m);
        relay("group/invite", new JSONObject().put("account", owner).put("groupId", groupId).put("members", list).put("force", true));
        return groupId;
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPEN = new java.util.ArrayList<>();

    /** Starts a screen and keeps it, so closeAll() can take it through stop and destroy. */
    static <T extends android.app.Activity> T open(Class<T> cls, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = intent == null
                ? org.robolectric.Robolectric.buildActivity(cls) : org.robolectric.Robolectric.buildActivity(cls, intent);
        OPEN.add(c);
        return c.setup().get();
    }

    /** Closes the screens a test opened, so the listeners they registered are gone for the next test. */
    static void closeAll() {
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen that finished itself may refuse a second stop
            }
        }
        OPEN.clear();
        // Signs the IM account out, as the home does on logout, so the next test's login starts fresh.
        com.yuntongxun.plugin.common.SDKCoreHelper.logout();
    }

    /**
     * One column of a row as the database holds it. The DAO session hands back the object it already
     * loaded, which a page may change before its request is answered, and which an update made in SQL
     * leaves as it was; the row itself is the stored result.
     */
    static String stored(String table, org.greenrobot.greendao.Property column, org.greenrobot.greendao.Property key, String id) {
        try (android.database.Cursor c = com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper.getInstance().getDaoSession().getDatabase()
                .rawQuery("SELECT " + column.columnName + " FROM " + table + " WHERE " + key.columnName + " = ?", new String[]{id})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        HomeTestSupport.waitFor(condition);
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The first of these lists that shows rows. */
    static ListView shownList(View root, int... ids) {
        for (int id : ids) {
            ListView lv = root.findViewById(id);
            if (lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0) return lv;
        }
        return null;
    }

    /** The row whose text view of that id contains the text, or -1. */
    static int rowOf(ListAdapter adapter, ListView parent, int textId, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, parent);
            TextView tv = row.findViewById(textId);
            if (tv != null && String.valueOf(tv.getText()).contains(text)) return i;
        }
        return -1;
    }
}

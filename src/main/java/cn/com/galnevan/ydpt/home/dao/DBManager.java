package cn.com.galnevan.ydpt.home.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;

import java.util.List;

import cn.com.galnevan.ydpt.home.MPApplication;
import cn.com.galnevan.ydpt.home.network.response.AppListenerResponse;
import cn.com.galnevan.ydpt.home.network.response.AppResponse;

/**
 * The platform home's own database: the secure gateway's app listener ports, the apps installed
 * for each user and the user logged in on this device.
 */
public class DBManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "ydpt_home.db";
    private static final int DB_VERSION = 1;

    private static final String T_LISTENER = "app_listener";
    private static final String T_APP = "installed_app";
    private static final String T_USER = "device_login_user";

    private static DBManager instance;

    public static synchronized DBManager getInstance() {
        if (instance == null) instance = new DBManager(MPApplication.getApplication());
        return instance;
    }

    private DBManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + T_LISTENER + " (id INTEGER PRIMARY KEY, bundle_id TEXT, port TEXT, has_key INTEGER, status INTEGER)");
        db.execSQL("CREATE TABLE " + T_APP + " (user_id TEXT, bundle_id TEXT, app_json TEXT, PRIMARY KEY (user_id, bundle_id))");
        db.execSQL("CREATE TABLE " + T_USER + " (device_id TEXT PRIMARY KEY, user_id TEXT, account TEXT, user_name TEXT, portrail_id TEXT, secure_params TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------------------------------------------------------- listener ports

    public synchronized void deleteAllAppListeners() {
        getWritableDatabase().delete(T_LISTENER, null, null);
    }

    public synchronized void insertAppListeners(List<AppListenerResponse> listeners) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (AppListenerResponse l : listeners) {
                ContentValues v = new ContentValues();
                v.put("id", l.getId());
                v.put("bundle_id", l.getAppBundleId());
                v.put("port", l.getListenerPort());
                v.put("has_key", l.getHasKey());
                v.put("status", l.getStatus());
                db.insertWithOnConflict(T_LISTENER, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The ports, comma separated, of the login kind's listeners in the given status; "" if none. */
    public synchronized String queryListenerPortsByHasKeyAndStatus(int hasKey, int status) {
        return queryPorts("has_key = ? AND status = ?", String.valueOf(hasKey), String.valueOf(status));
    }

    /** The ports, comma separated, of the app's listeners in the given status; "" if none. */
    public synchronized String queryListenerPortsByBundleIdAndStatus(String bundleId, int status) {
        return queryPorts("bundle_id = ? AND status = ?", bundleId, String.valueOf(status));
    }

    private String queryPorts(String where, String... args) {
        StringBuilder sb = new StringBuilder();
        Cursor c = getReadableDatabase().query(true, T_LISTENER, new String[]{"port"}, where, args, null, null, "port", null);
        try {
            while (c.moveToNext()) {
                String port = c.getString(0);
                if (port == null || port.length() == 0) continue;
                if (sb.length() > 0) sb.append(",");
                sb.append(port);
            }
        } finally {
            c.close();
        }
        return sb.toString();
    }

    /** Sets the status of the login kind's listeners on the given ports (comma separated). */
    public synchronized void updateAppListenerPortsStatus(int hasKey, String ports, int status) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("status", status);
        for (String port : ports.split(",")) {
            String p = port.trim();
            if (p.length() == 0) continue;
            db.update(T_LISTENER, v, "has_key = ? AND port = ?", new String[]{String.valueOf(hasKey), p});
        }
    }

    // ---------------------------------------------------------------- installed apps

    public synchronized void saveInstalledApps(String userId, List<AppResponse> apps) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(T_APP, "user_id = ?", new String[]{userId});
            for (AppResponse app : apps) {
                ContentValues v = new ContentValues();
                v.put("user_id", userId);
                v.put("bundle_id", app.getAppBundleId());
                v.put("app_json", JSON.toJSONString(app));
                db.insertWithOnConflict(T_APP, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized AppResponse queryInstalledAppByBundleId(String userId, String bundleId) {
        Cursor c = getReadableDatabase().query(T_APP, new String[]{"app_json"}, "user_id = ? AND bundle_id = ?",
                new String[]{userId, bundleId}, null, null, null);
        try {
            return c.moveToFirst() ? JSON.parseObject(c.getString(0), AppResponse.class) : null;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- device login user

    public synchronized void updateDeviceLoginUser(DeviceLoginUser user) {
        ContentValues v = new ContentValues();
        v.put("device_id", user.getDeviceId());
        v.put("user_id", user.getUserId());
        v.put("account", user.getAccount());
        v.put("user_name", user.getUserName());
        v.put("portrail_id", user.getPortrail_id());
        v.put("secure_params", user.getSecureParams());
        getWritableDatabase().insertWithOnConflict(T_USER, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized DeviceLoginUser queryDeviceLoginUser(String deviceId) {
        Cursor c = getReadableDatabase().query(T_USER, null, "device_id = ?", new String[]{deviceId}, null, null, null);
        try {
            if (!c.moveToFirst()) return null;
            DeviceLoginUser user = new DeviceLoginUser();
            user.setDeviceId(c.getString(c.getColumnIndexOrThrow("device_id")));
            user.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
            user.setAccount(c.getString(c.getColumnIndexOrThrow("account")));
            user.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
            user.setPortrail_id(c.getString(c.getColumnIndexOrThrow("portrail_id")));
            user.setSecureParams(c.getString(c.getColumnIndexOrThrow("secure_params")));
            return user;
        } finally {
            c.close();
        }
    }

    /** The encrypted parameters native and web apps get at launch: those of this device's user. */
    public synchronized String querySecureParams() {
        DeviceLoginUser user = queryDeviceLoginUser(MPApplication.getApplication().deviceId);
        return user == null || user.getSecureParams() == null ? "" : user.getSecureParams();
    }
}

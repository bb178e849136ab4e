package cn.com.galnevan.EnterpriseHall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The gateway listen ports of the apps, per login type (hasKey 0 password, 1 key): which ports the
 * back end assigned and which the gateway client started. An app can be opened only when one of its
 * ports for the login type was started.
 */
public class AppAuthDao {

    private final Context context;

    public AppAuthDao(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return DbHelperFactory.getHelper(context).getWritableDatabase();
    }

    /** Records an assigned port, not started yet. */
    public void savePort(int hasKey, String bundleId, int port) {
        ContentValues values = new ContentValues();
        values.put("BundleId", bundleId);
        values.put("HasKey", hasKey);
        values.put("Port", port);
        values.put("Status", 0);
        db().insertWithOnConflict("AppAuth", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Marks the ports (comma separated) of the login type as started. */
    public void markStarted(int hasKey, String ports) {
        if (ports == null) return;
        for (String port : ports.split(",")) {
            String p = port.trim();
            if (p.length() == 0) continue;
            ContentValues values = new ContentValues();
            values.put("Status", 1);
            db().update("AppAuth", values, "HasKey = ? AND Port = ?", new String[]{String.valueOf(hasKey), p});
        }
    }

    /** True when the app has ports for the login type and none of them was started. */
    public boolean isListenPortNotStarted(int hasKey, String bundleId) {
        Cursor c = db().rawQuery("SELECT COUNT(*), SUM(Status = 1) FROM AppAuth WHERE HasKey = ? AND BundleId = ?",
                new String[]{String.valueOf(hasKey), bundleId == null ? "" : bundleId});
        try {
            return c.moveToFirst() && c.getInt(0) > 0 && c.getInt(1) == 0;
        } finally {
            c.close();
        }
    }

    public boolean checkAppAuth(int hasKey, String bundleId) {
        return isListenPortNotStarted(hasKey, bundleId);
    }

    public boolean hasFlag(int hasKey, String bundleId) {
        return isListenPortNotStarted(hasKey, bundleId);
    }

    public boolean hasAuthStatus(int hasKey, String bundleId) {
        return isListenPortNotStarted(hasKey, bundleId);
    }

    public boolean isListenPortClosed(int hasKey, String bundleId) {
        return isListenPortNotStarted(hasKey, bundleId);
    }

    /** Forgets the password login's ports. */
    public void clear() {
        db().delete("AppAuth", "HasKey = 0", null);
    }

    /** Forgets the key login's ports. */
    public void clearKeyAuth() {
        db().delete("AppAuth", "HasKey = 1", null);
    }

    public void clearAll() {
        db().delete("AppAuth", null, null);
    }
}

package cn.com.galnevan.EnterpriseHall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Enterprise Hall database (one helper for the process). Each table is created here.
 */
public class DbHelperFactory {

    public static final String DB_NAME = "enterprise_hall.db";
    public static final int DB_VERSION = 1;

    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    /** One helper for the application; a new application (a restarted process) gets its own. */
    public static synchronized SQLiteOpenHelper getHelper(Context context) {
        Context app = context.getApplicationContext();
        if (helper == null || helperContext != app) {
            if (helper != null) {
                helper.close();
            }
            helper = new Helper(app);
            helperContext = app;
        }
        return helper;
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // the encrypted user parameters that other enterprise apps read through UserProvider
            db.execSQL("CREATE TABLE IF NOT EXISTS EncryptParams (UserId TEXT PRIMARY KEY, EncryptParams TEXT)");
            // the gateway listen port of each app, by login type (HasKey 0 password, 1 key)
            db.execSQL("CREATE TABLE IF NOT EXISTS AppAuth (BundleId TEXT, HasKey INTEGER, Port INTEGER,"
                    + " Status INTEGER DEFAULT 0, PRIMARY KEY (BundleId, HasKey, Port))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}

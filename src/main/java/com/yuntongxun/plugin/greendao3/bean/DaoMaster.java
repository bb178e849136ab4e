/*
 * Builds greenDAO database helpers and sessions from a static registry of IDao modules kept in
 * mList. The create, upgrade and drop methods each loop over the registered modules and delegate
 * to them, skipping null entries. The constructor registers each module's DAO classes, so modules
 * must be added through addDaoListener before a DaoMaster is built. newSession sets up the
 * DaoSession once per module, using that module's session. DevOpenHelper upgrades the tables, then
 * resets per-user sync preferences and starts a launcher activity; EncryptedHelper copies an
 * existing plain-text per-user database into the new encrypted one when it is created.
 */
package com.yuntongxun.plugin.greendao3.bean;

import android.content.Context;
import android.content.Intent;

import com.tencent.wcdb.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import com.tencent.wcdb.repair.RepairKit;
import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.common.RongXinApplicationContext;
import com.yuntongxun.plugin.common.common.utils.ECPreferences;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.DaoLog;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to every helper and to the base master; the encrypted migration compares the old
     * file's user_version against it.
     */
    public static final int SCHEMA_VERSION = 14;

    /**
     * A static registry shared by every helper and session. addDaoListener skips an entry that is
     * already present, as judged by equals.
     */
    public static ArrayList<IDao> mList = new ArrayList<>();

    public static void createAllTables(Database db, boolean ifNotExists) {
        for (IDao mIDao : mList) {
            if (null != mIDao) {
                mIDao.onCreate(db, ifNotExists);
            }
        }
    }

    public static void upgradeTables(Database db, int oldVersion, int newVersion) {
        for (IDao mIDao : mList) {
            if (null != mIDao) {
                mIDao.onUpgrade(db, oldVersion, newVersion);
            }
        }
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        for (IDao mIDao : mList) {
            if (null != mIDao) {
                mIDao.onDropTable(db, ifExists);
            }
        }
    }

    public static abstract class OpenHelper extends SimpleDatabaseHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database database) {
            DaoLog.i("Creating tables for schema version " + SCHEMA_VERSION);
            // The database is new at this point, so tables are created without IF NOT EXISTS.
            createAllTables(database, false);
        }
    }


    public static class DevOpenHelper extends OpenHelper {

        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database database, int oldVersion, int newVersion) {
            DaoLog.i("Upgrading schema from version" + oldVersion + "to" + newVersion + "by dropping all tables");
            // Each module upgrades its own tables. clearDataAndJump then resets the current user's
            // sync counters and restarts the launcher screen in a fresh task.
            upgradeTables(database, oldVersion, newVersion);
            clearDataAndJump();
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Builds a new helper and opens the database for writing on every call.
        DatabaseOpenHelper helper = new DevOpenHelper(context, name);
        Database db = helper.getWritableDb();
        DaoSession daoSession = new DaoMaster(db).newSession();
        return daoSession;
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);

        for (IDao mIDao : mList) {
            if (null != mIDao) {
                java.util.List<Class<? extends AbstractDao<?, ?>>> daoClass = mIDao.getAbsDao();
                for (Class<? extends AbstractDao<?, ?>> dao : daoClass) {
                    registerDaoClass(dao);
                }
            }
        }
    }

    public DaoSession newSession() {
        return newSession(IdentityScopeType.Session);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // A single DaoSession is initialised again for each non-null module, each time with the
        // shared daoConfigMap and with that module's session, initialised first, as the listener
        // before initDaoAndEntityClass runs. With an empty registry it is returned without ever
        // calling initSession.
        DaoSession daoSession = new DaoSession(db);
        for (IDao mIDao : mList) {
            if (null != mIDao) {
                ISession session = mIDao.getSession();
                session.init();
                daoSession.initSession(db, type, daoConfigMap);
                daoSession.setRegisterDaoListener(session);
                daoSession.initDaoAndEntityClass();
            }
        }
        return daoSession;
    }


    public static class EncryptedHelper extends EncryptedDatabaseHelper {

        public EncryptedHelper(Context context, String name, String passphrase) {
            // Uses SCHEMA_VERSION as the database version.
            this(context, name, SCHEMA_VERSION, passphrase);
        }

        public EncryptedHelper(Context context, String name, int version, String passphrase) {
            super(context, name, version, passphrase);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            super.onCreate(db);

            // migrate plaintext content from older versions
            File plaintextDBFile = mContext.getDatabasePath("RX_im_db_" + AppMgr.getUserId());
            if (plaintextDBFile.exists()) {
                DaoLog.i("Migrating plain-text database to encrypted one.");

                // attach the old plain-text database without a key
                db.endTransaction(); // end the currently started transaction
                // The empty KEY attaches the old file unencrypted; the path is escaped as an SQL
                // string literal.
                db.execSQL(String.format("ATTACH DATABASE %s AS old KEY '';", DatabaseUtils.sqlEscapeString(plaintextDBFile.getPath())));

                // sqlcipher_export function will do all work for us
                db.beginTransaction();
                // sqlcipher_export copies the schema and rows of the attached old database into
                // the encrypted main database.
                DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('main', 'old');", null);
                db.setTransactionSuccessful();
                db.endTransaction();

                // The old user_version must be read before DETACH. It is used to upgrade the
                // copied tables.
                int oldVersion = (int) DatabaseUtils.longForQuery(db, "PRAGMA old.user_version;", null);
                db.execSQL("DETACH DATABASE old;");
                db.beginTransaction(); // restart the transaction the open helper will end
                // For example, an old file at version 12 runs upgradeTables(db, 12, 14); at
                // version 14 this step is skipped.
                if (oldVersion < SCHEMA_VERSION) {
                    upgradeTables(new StandardDatabase(db), oldVersion, SCHEMA_VERSION);
                }
                // IF NOT EXISTS keeps the tables copied from the old file and creates only the
                // ones that are missing.
                createAllTables(new StandardDatabase(db), true);
                // Reached only if every step above ran without throwing, so the plain-text file
                // stays in place when the export or upgrade fails.
                plaintextDBFile.delete();
                DaoLog.i(String.format("old db version %s, current db version %s.", oldVersion, SCHEMA_VERSION));

            } else {
                DaoLog.i("Creating new encrypted database.");
                // no plain-text data to migrate, call createTables to fill everything
                createAllTables(new StandardDatabase(db), false);
            }

            // save master info as backup for corruption repair procedure
            RepairKit.MasterInfo.save(db, db.getPath() + "-mbak", mPassphrase.getBytes());
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // The base upgrade runs first, then each registered module upgrades its own tables.
            super.onUpgrade(db, oldVersion, newVersion);
            upgradeTables(db, oldVersion, newVersion);
        }
    }

    private static void clearDataAndJump() {
        // Clears the sync time and zeroes three local id counters, all keyed by the current user
        // id and each applied asynchronously.
        ECPreferences.getSharedPreferencesEditor().putString("synctime" + AppMgr.getUserId(), "").apply();
        ECPreferences.getSharedPreferencesEditor().putInt("LOCAL_MSG_ID_" + AppMgr.getUserId(), 0).apply();
        ECPreferences.getSharedPreferencesEditor().putInt("LOCAL_PRAISE_ID_" + AppMgr.getUserId(), 0).apply();
        ECPreferences.getSharedPreferencesEditor().putInt("LOCAL_COMMENT_ID_" + AppMgr.getUserId(), 0).apply();
        Intent in = new Intent();
        in.setClassName(RongXinApplicationContext.getContext(), "com.yuntongxun.rongxin.lite.ui.LauncherUI");
        // These flags start the launcher from the application context and replace the existing
        // task rather than stacking on top of it.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        RongXinApplicationContext.getContext().startActivity(in);
    }

    public static void clearAllDao(){
        // Empties the registry, so DaoMaster instances built afterwards register no DAO classes
        // until modules are added again.
        if(null!=mList&&mList.size()>0){
            mList.clear();
        }
    }

    public static void addDaoListener(IDao iDao){
        // A repeated registration is ignored, so a module's tables are not created or upgraded
        // twice.
        if (mList.contains(iDao)){
            return;
        }
        mList.add(iDao);
    }

}

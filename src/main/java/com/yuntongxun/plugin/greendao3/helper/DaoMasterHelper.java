package com.yuntongxun.plugin.greendao3.helper;

import android.content.Context;

import com.yuntongxun.plugin.greendao3.bean.DaoMaster;
import com.yuntongxun.plugin.greendao3.bean.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

/**
 * Opens the plug-ins' database (one file per user) with every registered module, and hands out the
 * DAO of an entity class.
 */
public class DaoMasterHelper {

    private static final DaoMasterHelper INSTANCE = new DaoMasterHelper();

    private DaoMaster.DevOpenHelper mHelper;
    private DaoSession mDaoSession;
    private String mName;

    public static DaoMasterHelper getInstance() {
        return INSTANCE;
    }

    /** Opens (or keeps open) the named database. */
    public synchronized void init(Context context, String name) {
        if (mDaoSession != null && name.equals(mName)) {
            // the same database again: entities cached in memory are read afresh
            mDaoSession.clear();
            return;
        }
        close();
        mHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), name);
        Database db = mHelper.getWritableDb();
        mDaoSession = new DaoMaster(db).newSession();
        mName = name;
    }

    public synchronized boolean isInit() {
        return mDaoSession != null;
    }

    public synchronized DaoSession getDaoSession() {
        return mDaoSession;
    }

    /** The DAO of the entity class; null before init or for an unregistered class. */
    @SuppressWarnings("unchecked")
    public synchronized <T> AbstractDao<T, ?> getDao(Class<T> entityClass) {
        if (mDaoSession == null) return null;
        try {
            return (AbstractDao<T, ?>) mDaoSession.getDao(entityClass);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public synchronized void close() {
        if (mDaoSession != null) mDaoSession.clear();
        if (mHelper != null) mHelper.close();
        mHelper = null;
        mDaoSession = null;
        mName = null;
    }
}

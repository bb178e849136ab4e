/*
 * Registers the user tables with the database helper: creation and dropping go to the two
 * generated DAO classes in the same fixed order, getAbsDao names those same classes for config
 * lookup, and getSession supplies the session that builds their DAO instances.
 */
package com.yuntongxun.plugin.greendao3.dao.logindao.helper;

import com.yuntongxun.plugin.greendao3.bean.IDao;
import com.yuntongxun.plugin.greendao3.bean.ISession;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfoDao;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXVoipUserInfoDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

/**
 * 用户相关表
 */
public class UserDao implements IDao {
    @Override
    public void onCreate(Database db, boolean ifNotExists) {
        // ifNotExists is passed straight through to both tables, so one flag governs whether an
        // existing table is tolerated.
        RXClientInfoDao.createTable(db,ifNotExists);
        RXVoipUserInfoDao.createTable(db,ifNotExists);
    }

    /**
     * Empty, so a version change makes no schema change to either table.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDropTable(Database db, boolean ifExists) {
        RXClientInfoDao.dropTable(db,ifExists);
        RXVoipUserInfoDao.dropTable(db,ifExists);
    }

    @Override
    public List<Class<? extends AbstractDao<?, ?>>> getAbsDao() {
        List<Class<? extends AbstractDao<?, ?>>> list = new ArrayList<>();
        list.add(RXClientInfoDao.class);
        list.add(RXVoipUserInfoDao.class);
        return list;
    }

    /**
     * A new session object on each call; callers that need a single instance must keep the one
     * returned.
     */
    @Override
    public ISession getSession() {
        return new UserSession();
    }
}

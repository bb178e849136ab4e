package com.yuntongxun.plugin.greendao3.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

import java.util.List;

/**
 * One module of the plug-ins' database: its tables, DAO classes and session.
 */
public interface IDao {

    void onCreate(Database db, boolean ifNotExists);

    void onUpgrade(Database db, int oldVersion, int newVersion);

    void onDropTable(Database db, boolean ifExists);

    List<Class<? extends AbstractDao<?, ?>>> getAbsDao();

    ISession getSession();
}

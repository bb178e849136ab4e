/*
 * Registers the company directory tables, department and employee, the same way as the user
 * tables: create and drop go to both generated DAOs in a fixed order, getAbsDao lists their
 * classes and getSession hands out a fresh RXContactSession.
 */
package com.yuntongxun.plugin.greendao3.helper;

import com.yuntongxun.plugin.greendao3.bean.IDao;
import com.yuntongxun.plugin.greendao3.bean.ISession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

/**
 * 公司通讯录(联系人，部门)表
 */
class RXContactDao implements IDao {
    @Override
    public void onCreate(Database db, boolean ifNotExists) {
        RXDepartmentDao.createTable(db,ifNotExists);
        RXEmployeeDao.createTable(db,ifNotExists);
    }

    /**
     * Empty, so no schema change is made on upgrade.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDropTable(Database db, boolean ifExists) {
        RXDepartmentDao.dropTable(db,ifExists);
        RXEmployeeDao.dropTable(db,ifExists);
    }

    @Override
    public List<Class<? extends AbstractDao<?, ?>>> getAbsDao() {
        List<Class<? extends AbstractDao<?, ?>>> list = new ArrayList<>();
        list.add(RXDepartmentDao.class);
        list.add(RXEmployeeDao.class);
        return list;
    }

    /**
     * A new session on each call.
     */
    @Override
    public ISession getSession() {
        return new RXContactSession();
    }
}

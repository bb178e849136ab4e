/*
 * Manages the schema for three contact tables, the special focus contact, friend and friend
 * validation message tables, by delegating table creation and dropping to each DAO's static
 * helpers. It lists the same three DAO classes in getAbsDao and hands out an EnterpriseSession
 * that wires DAO instances to their configs.
 */
package com.yuntongxun.plugin.greendao3.dao.contactdao.helper;

import com.yuntongxun.plugin.greendao3.bean.IDao;
import com.yuntongxun.plugin.greendao3.bean.ISession;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXFriendDao;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXFriendValMessageDao;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXSpecialFocusContactDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

public class EnterpriseDao implements IDao {

    @Override
    public void onCreate(Database db, boolean ifNotExists) {
        RXSpecialFocusContactDao.createTable(db, ifNotExists);
        RXFriendDao.createTable(db, ifNotExists);
        RXFriendValMessageDao.createTable(db, ifNotExists);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDropTable(Database db, boolean ifExists) {
        RXSpecialFocusContactDao.dropTable(db, ifExists);
        RXFriendDao.dropTable(db, ifExists);
        RXFriendValMessageDao.dropTable(db, ifExists);
    }

    @Override
    public List<Class<? extends AbstractDao<?, ?>>> getAbsDao() {
        List<Class<? extends AbstractDao<?, ?>>> list = new ArrayList<>();

        list.add(RXSpecialFocusContactDao.class);

        list.add(RXFriendDao.class);

        list.add(RXFriendValMessageDao.class);
        return list;
    }

    @Override
    public ISession getSession() {
        // Each call builds a new session object, so callers of this method share no DAO fields.
        return new EnterpriseSession();
    }

}

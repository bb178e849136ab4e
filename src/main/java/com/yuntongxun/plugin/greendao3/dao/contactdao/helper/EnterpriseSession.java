/*
 * Holds the three contact DAOs and their configs, which stay null until DaoSession invokes the
 * listener registered by init. That callback looks up each DAO's config in the supplied map, sets
 * its identity scope and then builds the DAO bound to the session. The clear callback empties
 * those same identity scopes. getEntityClass and getSessionDao both list entries in the same
 * order: special focus contact, friend, then validation message.
 */
package com.yuntongxun.plugin.greendao3.dao.contactdao.helper;

import com.yuntongxun.plugin.greendao3.bean.DaoSession;
import com.yuntongxun.plugin.greendao3.bean.ISession;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXFriend;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXFriendDao;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXFriendValMessage;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXFriendValMessageDao;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXSpecialFocusContact;
import com.yuntongxun.plugin.greendao3.dao.contactdao.bean.RXSpecialFocusContactDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class EnterpriseSession implements ISession {

    /**
     * These are set by the setNDaoSession callback, and setNClear reads them, so that callback
     * must run before any clear.
     */
    private DaoConfig rxSpecialFocusContactConfig;
    private DaoConfig rxFriendConfig;
    private DaoConfig rxFriendValMessageConfig;

    private RXSpecialFocusContactDao rxSpecialFocusContactDao;
    private RXFriendDao rxFriendDao;
    private RXFriendValMessageDao rxFriendValMessageDao;

    @Override
    public List<Class> getEntityClass() {
        List<Class> list = new ArrayList<>();
        list.add(RXSpecialFocusContact.class);
        list.add(RXFriend.class);
        list.add(RXFriendValMessage.class);
        return list;
    }

    @Override
    public List<AbstractDao> getSessionDao() {
        // Until the setNDaoSession callback has run, this list holds three null entries.
        List<AbstractDao> list = new ArrayList<>();
        list.add(rxSpecialFocusContactDao);
        list.add(rxFriendDao);
        list.add(rxFriendValMessageDao);
        return list;
    }

    @Override
    public void init() {
        // Nothing is built here; the fields are filled only when DaoSession calls back into this
        // listener.
        DaoSession.setDaoSessionListener(new DaoSession.NNDaoSession() {
            @Override
            public void setNDaoSession(Database db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap, DaoSession daoSession) {
                // The map must hold a config for each of the three DAO classes, or
                // initIdentityScope is called on null. Each scope is set up before its DAO is
                // constructed from that config.
                rxSpecialFocusContactConfig = daoConfigMap.get(RXSpecialFocusContactDao.class);
                rxSpecialFocusContactConfig.initIdentityScope(identityScopeType);
                rxFriendConfig = daoConfigMap.get(RXFriendDao.class);
                rxFriendConfig.initIdentityScope(identityScopeType);
                rxFriendValMessageConfig = daoConfigMap.get(RXFriendValMessageDao.class);
                rxFriendValMessageConfig.initIdentityScope(identityScopeType);

                rxSpecialFocusContactDao = new RXSpecialFocusContactDao(rxSpecialFocusContactConfig, daoSession);
                rxFriendDao = new RXFriendDao(rxFriendConfig, daoSession);
                rxFriendValMessageDao = new RXFriendValMessageDao(rxFriendValMessageConfig, daoSession);
            }

            @Override
            public void setNClear() {
                // Drops the cached entity instances of all three tables, so later loads read rows
                // from the database again.
                rxSpecialFocusContactConfig.getIdentityScope().clear();
                rxFriendConfig.getIdentityScope().clear();
                rxFriendValMessageConfig.getIdentityScope().clear();
            }
        });
    }
}

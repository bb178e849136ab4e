package com.yuntongxun.plugin.greendao3.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The session over every module's DAOs. Each module (ISession) sets the listener that builds its
 * DAOs from the configs; the session then registers each entity class with its DAO.
 */
public class DaoSession extends AbstractDaoSession {

    /** Builds (and clears) one module's DAOs. */
    public interface NNDaoSession {
        void setNDaoSession(Database db, IdentityScopeType type,
                            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap, DaoSession daoSession);

        void setNClear();
    }

    private static NNDaoSession sListener;

    private final List<NNDaoSession> mListeners = new ArrayList<>();
    private ISession mSession;

    public DaoSession(Database db) {
        super(db);
    }

    public static void setDaoSessionListener(NNDaoSession listener) {
        sListener = listener;
    }

    /** Lets the module that set the listener last build its DAOs. */
    public void initSession(Database db, IdentityScopeType type,
                            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        NNDaoSession listener = sListener;
        if (listener == null) return;
        listener.setNDaoSession(db, type, daoConfigMap, this);
        mListeners.add(listener);
    }

    public void setRegisterDaoListener(ISession session) {
        mSession = session;
    }

    /** Registers the current module's entity classes with their DAOs. */
    @SuppressWarnings("unchecked")
    public void initDaoAndEntityClass() {
        if (mSession == null) return;
        List<Class> entities = mSession.getEntityClass();
        List<AbstractDao> daos = mSession.getSessionDao();
        for (int i = 0; i < entities.size() && i < daos.size(); i++) {
            if (daos.get(i) != null) registerDao(entities.get(i), daos.get(i));
        }
    }

    public void clear() {
        for (NNDaoSession l : mListeners) l.setNClear();
    }
}

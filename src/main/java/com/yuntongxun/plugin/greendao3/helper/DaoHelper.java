package com.yuntongxun.plugin.greendao3.helper;

import android.content.Context;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.greendao3.bean.DaoMaster;
import com.yuntongxun.plugin.greendao3.bean.IDao;
import com.yuntongxun.plugin.greendao3.dao.contactdao.helper.EnterpriseDao;
import com.yuntongxun.plugin.greendao3.dao.logindao.helper.UserDao;
import com.yuntongxun.plugin.greendao3.storage.OnMessageChange;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the table tools: the table's DAO with the common queries and writes, and the observers
 * told when a session's rows change.
 */
public abstract class DaoHelper<T> {

    /** The table's DAO; set when the tool is made (after the database is open). */
    protected AbstractDao<T, ?> dao;

    private final List<OnMessageChange> mObservers = new CopyOnWriteArrayList<>();

    private static final List<DaoHelper<?>> sHelpers = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    protected DaoHelper() {
        dao = initDao();
        sHelpers.add(this);
    }

    protected abstract AbstractDao initDao();

    /** Drops the tool's singleton so the next use opens it on the current database. */
    protected abstract void resetDao();

    /** Registers a database module; the modules must be in before the database opens. */
    public static void initListener(IDao iDao) {
        DaoMaster.addDaoListener(iDao);
    }

    /** The modules every database has: the account, the company contacts and the friends. */
    private static final IDao[] BASE_MODULES = {new UserDao(), new RXContactDao(), new EnterpriseDao()};

    /** Opens the current user's database and drops the tools opened on another one. */
    public static void initDAO(Context context) {
        for (IDao module : BASE_MODULES) DaoMaster.addDaoListener(module);
        for (DaoHelper<?> h : sHelpers) h.resetDao();
        sHelpers.clear();
        DaoMasterHelper.getInstance().init(context, "RX_im_db_" + AppMgr.getUserId());
    }

    @SuppressWarnings("unchecked")
    public AbstractDao<T, ?> getDao() {
        if (dao == null) dao = initDao();
        return dao;
    }

    public List<T> query() {
        return getDao() == null ? Collections.<T>emptyList() : getDao().loadAll();
    }

    public List<T> query(WhereCondition cond, WhereCondition... more) {
        if (getDao() == null) return Collections.emptyList();
        return getDao().queryBuilder().where(cond, more).list();
    }

    public List<T> queryOr(WhereCondition cond1, WhereCondition cond2, WhereCondition... more) {
        if (getDao() == null) return Collections.emptyList();
        QueryBuilder<T> qb = getDao().queryBuilder();
        return qb.whereOr(cond1, cond2, more).list();
    }

    public long getCount() {
        return getDao() == null ? 0 : getDao().count();
    }

    /** Inserts or replaces the row. */
    public long insert(T entity) {
        return insert(entity, true);
    }

    public long insert(T entity, boolean replace) {
        if (getDao() == null || entity == null) return -1;
        return replace ? getDao().insertOrReplace(entity) : getDao().insert(entity);
    }

    public void insert(List<T> entities) {
        insert(entities, true);
    }

    public void insert(List<T> entities, boolean replace) {
        if (getDao() == null || entities == null || entities.isEmpty()) return;
        if (replace) {
            getDao().insertOrReplaceInTx(entities);
        } else {
            getDao().insertInTx(entities);
        }
    }

    public void update(T entity) {
        if (getDao() != null && entity != null) getDao().update(entity);
    }

    public void update(List<T> entities) {
        if (getDao() != null && entities != null && !entities.isEmpty()) getDao().updateInTx(entities);
    }

    public void delete(T entity) {
        if (getDao() != null && entity != null) getDao().delete(entity);
    }

    public void delete(List<T> entities) {
        if (getDao() != null && entities != null && !entities.isEmpty()) getDao().deleteInTx(entities);
    }

    public void deleteAll() {
        if (getDao() != null) getDao().deleteAll();
    }

    public void registerObserver(OnMessageChange observer) {
        if (observer != null && !mObservers.contains(observer)) mObservers.add(observer);
    }

    public void unregisterObserver(OnMessageChange observer) {
        mObservers.remove(observer);
    }

    /** Tells the observers that the rows of the session changed. */
    public void notifyChanged(String sessionId, boolean selfChange) {
        for (OnMessageChange o : new ArrayList<>(mObservers)) o.onChanged(sessionId, selfChange);
    }
}

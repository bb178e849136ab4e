package com.yuntongxun.plugin.greendao3.bean;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

/**
 * A module's part of the DaoSession: its entity classes and their DAOs, in the same order.
 */
public interface ISession {

    List<Class> getEntityClass();

    List<AbstractDao> getSessionDao();

    /** Sets the DaoSession listener that builds this module's DAOs. */
    void init();
}

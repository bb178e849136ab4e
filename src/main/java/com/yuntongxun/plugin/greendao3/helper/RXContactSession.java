/*
 * Builds the DAOs for the department and employee tables once DaoSession reports its setup: init
 * registers a listener whose setNDaoSession callback reads each DaoConfig from the shared map,
 * sets up its identity scope with the given type and constructs the DAO, and whose setNClear
 * empties both scopes. getEntityClass and getSessionDao list the two tables in the same order,
 * department first; getSessionDao yields nulls before the callback has run.
 */
package com.yuntongxun.plugin.greendao3.helper;

import com.yuntongxun.plugin.greendao3.bean.DaoSession;
import com.yuntongxun.plugin.greendao3.bean.ISession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 公司通讯录(联系人，部门)表
 */
class RXContactSession implements ISession {
    private DaoConfig rxDepartmentConfig;
    private DaoConfig rxEmployeeConfig;

    private RXDepartmentDao rxDepartmentDao;
    private RXEmployeeDao rxEmployeeDao;

    @Override
    public List<Class> getEntityClass() {
        List<Class> list = new ArrayList<>();
        list.add(RXDepartment.class);
        list.add(RXEmployee.class);
        return list;
    }

    @Override
    public List<AbstractDao> getSessionDao() {
        List<AbstractDao> list = new ArrayList<>();
        list.add(rxDepartmentDao);
        list.add(rxEmployeeDao);
        return list;
    }

    @Override
    public void init() {
        DaoSession.setDaoSessionListener(new DaoSession.NNDaoSession() {
            @Override
            public void setNDaoSession(Database database, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap, DaoSession daoSession) {
                // Both classes must be keys in daoConfigMap, as listed by RXContactDao.getAbsDao;
                // a missing key gives null and the next line throws.
                rxDepartmentConfig = daoConfigMap.get(RXDepartmentDao.class);
                rxDepartmentConfig.initIdentityScope(type);
                rxEmployeeConfig = daoConfigMap.get(RXEmployeeDao.class);
                rxEmployeeConfig.initIdentityScope(type);
                rxDepartmentDao = new RXDepartmentDao(rxDepartmentConfig, daoSession);
                rxEmployeeDao = new RXEmployeeDao(rxEmployeeConfig, daoSession);
            }

            @Override
            public void setNClear() {
                // Relies on setNDaoSession having set both configs first.
                rxDepartmentConfig.getIdentityScope().clear();
                rxEmployeeConfig.getIdentityScope().clear();
            }
        });
    }
}

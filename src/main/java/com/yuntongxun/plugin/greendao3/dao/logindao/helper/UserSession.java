/*
 * Holds the DAO configs and DAO instances for the two user tables and lists their entity classes.
 * init registers a listener with DaoSession; its setNDaoSession callback takes each class's
 * DaoConfig from the shared map, sets up its identity scope and builds the DAOs, while setNClear
 * empties those scopes. Until that callback has run, all four fields stay null, so getSessionDao
 * returns nulls and setNClear would throw.
 */
package com.yuntongxun.plugin.greendao3.dao.logindao.helper;

import com.yuntongxun.plugin.greendao3.bean.DaoSession;
import com.yuntongxun.plugin.greendao3.bean.ISession;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfo;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXClientInfoDao;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXVoipUserInfo;
import com.yuntongxun.plugin.greendao3.dao.logindao.bean.RXVoipUserInfoDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 用户相关Dao
 */
public class UserSession implements ISession {
	/**
	 * Kept so that setNClear can reach the identity scopes created in setNDaoSession.
	 */
	private DaoConfig rxClientInfoConfig;
	private DaoConfig rxVoipUserInfoConfig;

	private RXClientInfoDao rxClientInfoDao;
	private RXVoipUserInfoDao rxVoipUserInfoDao;

	@Override
	public List<Class> getEntityClass() {
		List<Class> list = new ArrayList<>();
		list.add(RXClientInfo.class);
		list.add(RXVoipUserInfo.class);
		return list;
	}

	/**
	 * Returns the instances built in setNDaoSession, in the same order as getEntityClass.
	 */
	@Override
	public List<AbstractDao> getSessionDao() {
		List<AbstractDao> list = new ArrayList<>();
		list.add(rxClientInfoDao);
		list.add(rxVoipUserInfoDao);
		return list;
	}

	@Override
	public void init() {
		DaoSession.setDaoSessionListener(new DaoSession.NNDaoSession() {
			@Override
			public void setNDaoSession(Database database, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap, DaoSession daoSession) {
				// The map must hold an entry for RXClientInfoDao, else get returns null and
				// initIdentityScope throws; the scope is set up before the DAO is built from the
				// config.
				rxClientInfoConfig = daoConfigMap.get(RXClientInfoDao.class);
				rxClientInfoConfig.initIdentityScope(type);
				rxVoipUserInfoConfig = daoConfigMap.get(RXVoipUserInfoDao.class);
				rxVoipUserInfoConfig.initIdentityScope(type);
				rxClientInfoDao = new RXClientInfoDao(rxClientInfoConfig, daoSession);
				rxVoipUserInfoDao = new RXVoipUserInfoDao(rxVoipUserInfoConfig, daoSession);
			}

			@Override
			public void setNClear() {
				// Relies on setNDaoSession having set both configs first.
				rxClientInfoConfig.getIdentityScope().clear();
				rxVoipUserInfoConfig.getIdentityScope().clear();
			}
		});
	}
}

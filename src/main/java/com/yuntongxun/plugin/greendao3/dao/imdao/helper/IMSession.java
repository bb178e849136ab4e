/*
 * Registers one greenDAO session setup for eight IM tables: group, message, group member,
 * conversation, group notice, image info, user setting and read status. init hands DaoSession a
 * listener, and DaoSession later calls it with the database settings. The listener stores one
 * DaoConfig per DAO class and builds each DAO from it. getEntityClass and getSessionDao report the
 * entities and DAOs to the caller. The DAO and config fields stay null until setNDaoSession has
 * run, so getSessionDao and setNClear depend on that callback coming first.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.helper;

import com.yuntongxun.plugin.greendao3.bean.DaoSession;
import com.yuntongxun.plugin.greendao3.bean.ISession;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.ECGroupDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversation;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversationDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroup;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMember;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMemberDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupNotice;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupNoticeDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXImgInfo;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXImgInfoDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessage;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessageDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXReadStatus;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXReadStatusDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSetting;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSettingDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class IMSession implements ISession {

    /**
     * Per-table configs, assigned only inside setNDaoSession; setNClear reads them again to empty
     * their identity scopes.
     */
    private DaoConfig ecGroupDaoConfig;
    private DaoConfig ecMessageDaoConfig;
    private DaoConfig rxGroupMemberDaoConfig;
    private DaoConfig rxConversationDaoConfig;
    private DaoConfig rxGroupNoticeDaoConfig;
    private DaoConfig rxImgInfoDaoConfig;
    private DaoConfig rxUserSettingConfig;
    private DaoConfig rxReadStatusConfig;

    /**
     * DAO instances, built from the configs above and returned by getSessionDao.
     */
    private ECGroupDao ecGroupDao;
    private RXMessageDao ecMessageDao;
    private RXGroupMemberDao rxGroupMemberDao;
    private RXConversationDao rxConversationDao;
    private RXGroupNoticeDao rxGroupNoticeDao;
    private RXImgInfoDao rxImgInfoDao;
    private RXUserSettingDao rxUserSettingDao;
    private RXReadStatusDao rxReadStatusDao;

    @Override
    public List<Class> getEntityClass() {
        // Returns a new list on each call, holding eight entity classes in a fixed order.
        List<Class> classList = new ArrayList<Class>();
        classList.add(RXGroup.class);
        classList.add(RXMessage.class);
        classList.add(RXGroupMember.class);
        classList.add(RXConversation.class);
        classList.add(RXGroupNotice.class);
        classList.add(RXImgInfo.class);
        classList.add(RXUserSetting.class);
        classList.add(RXReadStatus.class);
        return classList;
    }

    @Override
    public List<AbstractDao> getSessionDao() {
        // The entries are null if this runs before the listener's setNDaoSession has assigned the
        // fields.
        List<AbstractDao> abstractDaoList = new ArrayList<AbstractDao>();
        abstractDaoList.add(ecGroupDao);
        abstractDaoList.add(ecMessageDao);
        abstractDaoList.add(rxGroupMemberDao);
        abstractDaoList.add(rxConversationDao);
        abstractDaoList.add(rxGroupNoticeDao);
        abstractDaoList.add(rxImgInfoDao);
        abstractDaoList.add(rxUserSettingDao);
        abstractDaoList.add(rxReadStatusDao);
        return abstractDaoList;
    }
    @Override
    public void init() {

        // Registers through a static setter on DaoSession, so the fields below are filled only
        // when DaoSession invokes the callback, not during init itself.
        DaoSession.setDaoSessionListener(new DaoSession.NNDaoSession() {

            @Override
            public void setNDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap
                    , DaoSession daoSession) {

                // Each config is looked up by its DAO class, so a map missing any of these eight
                // keys makes the next initIdentityScope call throw NullPointerException.
                ecGroupDaoConfig = daoConfigMap.get(ECGroupDao.class);
                // The identity scope is set up before the DAO is constructed below, so each DAO
                // picks up the scope chosen by the type argument.
                ecGroupDaoConfig.initIdentityScope(type);
                ecMessageDaoConfig = daoConfigMap.get(RXMessageDao.class);
                ecMessageDaoConfig.initIdentityScope(type);
                rxGroupMemberDaoConfig = daoConfigMap.get(RXGroupMemberDao.class);
                rxGroupMemberDaoConfig.initIdentityScope(type);
                rxConversationDaoConfig = daoConfigMap.get(RXConversationDao.class);
                rxConversationDaoConfig.initIdentityScope(type);
                rxGroupNoticeDaoConfig = daoConfigMap.get(RXGroupNoticeDao.class);
                rxGroupNoticeDaoConfig.initIdentityScope(type);
                rxImgInfoDaoConfig = daoConfigMap.get(RXImgInfoDao.class);
                rxImgInfoDaoConfig.initIdentityScope(type);
                rxUserSettingConfig = daoConfigMap.get(RXUserSettingDao.class);
                rxUserSettingConfig.initIdentityScope(type);
                rxReadStatusConfig = daoConfigMap.get(RXReadStatusDao.class);
                rxReadStatusConfig.initIdentityScope(type);


                // All eight DAOs share the one daoSession passed in, and each uses the config
                // stored for its own class.
                ecGroupDao = new ECGroupDao(ecGroupDaoConfig, daoSession);
                ecMessageDao = new RXMessageDao(ecMessageDaoConfig, daoSession);
                rxGroupMemberDao = new RXGroupMemberDao(rxGroupMemberDaoConfig, daoSession);
                rxConversationDao = new RXConversationDao(rxConversationDaoConfig, daoSession);
                rxGroupNoticeDao = new RXGroupNoticeDao(rxGroupNoticeDaoConfig, daoSession);
                rxImgInfoDao = new RXImgInfoDao(rxImgInfoDaoConfig, daoSession);
                rxUserSettingDao = new RXUserSettingDao(rxUserSettingConfig, daoSession);
                rxReadStatusDao = new RXReadStatusDao(rxReadStatusConfig, daoSession);
            }

            @Override
            public void setNClear() {
                // Empties each table's identity-scope cache without touching the database, so
                // later reads load entities again; this throws if setNDaoSession has not yet
                // assigned the configs.
                ecGroupDaoConfig.getIdentityScope().clear();
                ecMessageDaoConfig.getIdentityScope().clear();
                rxGroupMemberDaoConfig.getIdentityScope().clear();
                rxConversationDaoConfig.getIdentityScope().clear();
                rxGroupNoticeDaoConfig.getIdentityScope().clear();
                rxImgInfoDaoConfig.getIdentityScope().clear();
                rxUserSettingConfig.getIdentityScope().clear();
                rxReadStatusConfig.getIdentityScope().clear();
            }
        });
    }
}

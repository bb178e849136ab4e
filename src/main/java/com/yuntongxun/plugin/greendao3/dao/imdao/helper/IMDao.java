package com.yuntongxun.plugin.greendao3.dao.imdao.helper;

import com.yuntongxun.plugin.greendao3.bean.IDao;
import com.yuntongxun.plugin.greendao3.bean.ISession;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.ECGroupDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXConversationDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupMemberDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupNoticeDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXImgInfoDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXMessageDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXReadStatusDao;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXUserSettingDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM tables: groups, messages, group members, conversations, group notices, image files,
 * chat settings and pending read receipts. IMSession builds their DAOs in the same order.
 */
public class IMDao implements IDao {

    @Override
    public void onCreate(Database db, boolean ifNotExists) {
        ECGroupDao.createTable(db, ifNotExists);
        RXMessageDao.createTable(db, ifNotExists);
        RXGroupMemberDao.createTable(db, ifNotExists);
        RXConversationDao.createTable(db, ifNotExists);
        RXGroupNoticeDao.createTable(db, ifNotExists);
        RXImgInfoDao.createTable(db, ifNotExists);
        RXUserSettingDao.createTable(db, ifNotExists);
        RXReadStatusDao.createTable(db, ifNotExists);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        onDropTable(db, true);
        onCreate(db, false);
    }

    @Override
    public void onDropTable(Database db, boolean ifExists) {
        ECGroupDao.dropTable(db, ifExists);
        RXMessageDao.dropTable(db, ifExists);
        RXGroupMemberDao.dropTable(db, ifExists);
        RXConversationDao.dropTable(db, ifExists);
        RXGroupNoticeDao.dropTable(db, ifExists);
        RXImgInfoDao.dropTable(db, ifExists);
        RXUserSettingDao.dropTable(db, ifExists);
        RXReadStatusDao.dropTable(db, ifExists);
    }

    @Override
    public List<Class<? extends AbstractDao<?, ?>>> getAbsDao() {
        List<Class<? extends AbstractDao<?, ?>>> list = new ArrayList<>();
        list.add(ECGroupDao.class);
        list.add(RXMessageDao.class);
        list.add(RXGroupMemberDao.class);
        list.add(RXConversationDao.class);
        list.add(RXGroupNoticeDao.class);
        list.add(RXImgInfoDao.class);
        list.add(RXUserSettingDao.class);
        list.add(RXReadStatusDao.class);
        return list;
    }

    @Override
    public ISession getSession() {
        return new IMSession();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IMDao;
    }

    @Override
    public int hashCode() {
        return IMDao.class.hashCode();
    }
}

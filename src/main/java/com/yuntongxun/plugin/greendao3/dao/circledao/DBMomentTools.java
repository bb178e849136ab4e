/*
 * Stores, pages and deletes moments in CIRCLE_NEWS through one shared, lazily created instance.
 * loadMoments and queryCircleNewById build only a WHERE clause and hand it to baseQuery. baseQuery
 * adds the joins to the sender's employee and department rows, newest-first ordering and the row
 * limit, then maps each row by column position. insertMoments writes moments one by one and uses
 * isMomentExitInDB to report whether the last one was already stored. Each method returns an empty
 * list, false, null or nothing when no DAO is available.
 */
package com.yuntongxun.plugin.greendao3.dao.circledao;

import android.database.Cursor;
import android.text.TextUtils;

import com.yuntongxun.plugin.greendao3.dao.circledao.bean.Moment;
import com.yuntongxun.plugin.greendao3.dao.circledao.bean.MomentDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;
import com.yuntongxun.plugin.greendao3.helper.RXDepartmentDao;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 朋友圈工具处理类
 */
public class DBMomentTools extends DaoHelper<Moment> {

    public static DBMomentTools instance;

    public static DBMomentTools getInstance() {
        if (instance == null) {
            instance = new DBMomentTools();
        }
        return instance;
    }

    @Override
    public AbstractDao<Moment, ?> initDao() {
        return DaoMasterHelper.getInstance().getDao(Moment.class);
    }

    @Override
    public void resetDao() {
        instance = null;
    }

    /**
     * 查询部分全局的朋友圈
     */
    public List<Moment> loadMoments(int pageSize, String time) {
        List<Moment> momentList = new ArrayList<Moment>();
        if (dao == null) {
            return momentList;
        }
        // Without a time, only message types 0, 5 and 6 are listed, compared as text.
        String selectCondition = " WHERE CIRCLE_NEWS.MSG_TYPE" +
                " = '0' OR CIRCLE_NEWS.MSG_TYPE = '5'" +
                 " OR CIRCLE_NEWS.MSG_TYPE = '6'" ;
        // With a time, the type test is wrapped in parentheses so AND applies to the whole OR
        // chain; without them, type 5 or 6 rows would pass whatever their CTIME. For example, time
        // T gives CTIME < 'T' AND (type 0, 5 or 6): the page that follows T.
        if (!TextUtils.isEmpty(time)) {
            // 转义单引号，防止拼接的SQL被篡改
            selectCondition = " WHERE CIRCLE_NEWS.CTIME" +
                    " < " + "'" + time.replace("'", "''") + "'" + " AND " +
                    "(CIRCLE_NEWS.MSG_TYPE = '0' OR CIRCLE_NEWS.MSG_TYPE" +
                    " = '5'" + " OR CIRCLE_NEWS.MSG_TYPE" +
                    " = '6'"+ ")";
        }
        
        return baseQuery(selectCondition, pageSize, momentList);
    }


    /**
     * 查询单条朋友圈信息
     *
     * @param id 朋友圈id
     */
    public List<Moment> queryCircleNewById(long id) {
        List<Moment> momentList = new ArrayList<Moment>();
        if (dao == null) {
            return momentList;
        }

        // The numeric id is appended unquoted, and the limit of 1 keeps at most one row.
        String selectCondition = " WHERE CIRCLE_NEWS." + MomentDao.Properties.Id.columnName
                + " = " + id;
        return baseQuery(selectCondition, 1, momentList);
    }

    /**
     * condition must begin with a space and WHERE, since it is appended right after the last join.
     * pageSize goes straight into LIMIT, and SQLite treats a negative limit as no limit. Rows are
     * added to the caller's list, which is also the return value.
     */
    public List<Moment> baseQuery(String condition, int pageSize, List<Moment> momentList) {
        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder();
            // The select has 16 columns, from the moment id at 0 to the sender's photo MD5 at 15,
            // and the setter order below must match. The department is reached through the
            // sender's employee Udid, so a sender with no employee row also gets a null department
            // name.
            builder.append("SELECT ").append("CIRCLE_NEWS.").append(MomentDao.Properties.Id.columnName).append(",")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.Version.columnName).append(",")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.Sender.columnName).append(",")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.Account.columnName).append(",")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.Revice.columnName).append(",")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.Content.columnName).append(",")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.FileUrl.columnName).append(",")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.Ctime.columnName).append(",")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.MsgType.columnName).append(",")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.PhoneNum.columnName).append(",")
                    .append("RXEMPLOYEE.").append(RXEmployeeDao.Properties.Unm.columnName).append(",")
                    .append("RXEMPLOYEE.").append(RXEmployeeDao.Properties.Sex.columnName).append(",")
                    .append("RXEMPLOYEE.").append(RXEmployeeDao.Properties.Url.columnName).append(",")
                    .append("RXDEPARTMENT.").append(RXDepartmentDao.Properties.Dnm.columnName).append(",")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.Subject.columnName).append(",")
                    .append("RXEMPLOYEE.").append(RXEmployeeDao.Properties.Md5.columnName)
                    .append(" FROM CIRCLE_NEWS")
                    .append(" LEFT OUTER JOIN ")
                    .append("RXEMPLOYEE").append(" ON ")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.Sender.columnName)
                    .append(" = ").append("RXEMPLOYEE.")
                    .append(RXEmployeeDao.Properties.Account.columnName)
                    .append(" LEFT OUTER JOIN ")
                    .append("RXDEPARTMENT").append(" ON ")
                    .append("RXEMPLOYEE.").append(RXEmployeeDao.Properties.Udid.columnName)
                    .append(" = ").append("RXDEPARTMENT.")
                    .append(RXDepartmentDao.Properties.Did.columnName)
                    .append(condition)
                    .append(" ORDER BY ")
                    .append("CIRCLE_NEWS.").append(MomentDao.Properties.Ctime.columnName)
                    .append(" DESC limit ").append(pageSize);
            cursor = dao.getSession().getDatabase().rawQuery(builder.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // i starts at -1 so the first ++i reads column 0.
                    int i = -1;
                    Moment momentNews = new Moment();
                    momentNews.setId(cursor.getLong(++i));
                    momentNews.setVersion(cursor.getString(++i));
                    momentNews.setSender(cursor.getString(++i));
                    momentNews.setAccount(cursor.getString(++i));
                    momentNews.setRevice(cursor.getString(++i));
                    momentNews.setContent(cursor.getString(++i));
                    momentNews.setFileUrl(cursor.getString(++i));
                    momentNews.setCtime(cursor.getString(++i));
                    momentNews.setMsgType(cursor.getInt(++i));
                    momentNews.setPhoneNum(cursor.getString(++i));
                    momentNews.setUserName(cursor.getString(++i));
                    momentNews.setSex(cursor.getString(++i));
                    momentNews.setPhotoUrl(cursor.getString(++i));
                    momentNews.setDepartmentName(cursor.getString(++i));
                    momentNews.setSubject(cursor.getString(++i));
                    momentNews.setPhotoMD5(cursor.getString(++i));
                    momentList.add(momentNews);
                }
            }
        } catch (Exception e) {
            // On any failure the moments read so far are returned; the finally block still closes
            // the cursor.
            return momentList;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return momentList;
    }

    /**
     * 批量插入朋友圈
     *
     * @return 最后一条朋友圈插入前是否已存在
     */
    public boolean insertMoments(List<Moment> momentEntityList) {
        if (dao == null) {
            return false;
        }
        // flag is overwritten on each pass, so only the last moment's check counts; an empty list
        // returns false. Each check runs before that moment's insert. For example, [A already
        // stored, B new] returns false.
        boolean flag = false;
        for (Moment moment : momentEntityList) {
            flag = isMomentExitInDB(moment);
            insert(moment, true);
        }
        return flag;
    }

    /**
     * 检测朋友圈是否已经存在
     */
    public boolean isMomentExitInDB(Moment moment) {
        if (dao == null) {
            return false;
        }
        // The id is turned into a string for the equality test; any matching row counts as
        // existing.
        WhereCondition where = MomentDao.Properties.Id.eq(moment.getId() + "");
        List<Moment> momentList = dao.queryBuilder().where(where).list();
        if (momentList != null && momentList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 根据朋友圈的Id获取朋友圈信息
     */
    public Moment getMomentById(String momentId) {
        if (dao == null) {
            return null;
        }
        // Returns the first row whose Id equals momentId, or null when none does.
        WhereCondition where = MomentDao.Properties.Id.eq(momentId);
        List<Moment> momentList = dao.queryBuilder().where(where).list();
        if (momentList != null && momentList.size() > 0) {
            return momentList.get(0);
        }
        return null;
    }
    
    /**
     * 根据朋友圈的Id删除朋友圈
     * @param id 朋友圈id
     */
    public void deleteMoment(long id) {
        if (dao == null) {
            return;
        }
        // Deletes in one statement without detaching cached Moment entities from the session.
        WhereCondition where = MomentDao.Properties.Id.eq(id);
        dao.queryBuilder().where(where).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}

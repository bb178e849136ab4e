/*
 * Manages likes on circle posts in the CIRCLE_PRAISE table through one shared helper returned by
 * getInstance; each like row carries the post's version string and the liking account. Callers
 * check or fetch the logged-in user's like via AppMgr.getUserId, and remove likes by version and
 * account, by version alone or by id. They can also list a post's likes with the liker's name,
 * photo, sex and photo digest joined from the employee table. getLastPraise returns the highest
 * stored like id. Each method checks the inherited dao first and falls back to false, null, an
 * empty list, 0 or no action.
 */
package com.yuntongxun.plugin.greendao3.dao.circledao;

import android.database.Cursor;
import android.text.TextUtils;

import com.yuntongxun.plugin.common.AppMgr;
import com.yuntongxun.plugin.greendao3.dao.circledao.bean.Praise;
import com.yuntongxun.plugin.greendao3.dao.circledao.bean.PraiseDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;
import com.yuntongxun.plugin.greendao3.helper.RXEmployeeDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

public class DBPraiseTools extends DaoHelper<Praise> {

    /**
     * Shared instance, created lazily by getInstance and cleared by resetDao.
     */
    public static DBPraiseTools instance;

    /**
     * Creates the helper on the first call and returns that same object on later calls until
     * resetDao clears it.
     */
    public static DBPraiseTools getInstance() {
        if (instance == null)
            instance = new DBPraiseTools();
        return instance;
    }

    @Override
    public void resetDao() {
        // The next getInstance call builds a new helper.
        instance = null;
    }



    /**
     * 判断是否点过赞
     */
    public boolean isPraise(String version) {
        // True when at least one like row matches both this version and the logged-in user's
        // account.
        if (dao == null)
            return false;
        boolean isPraise = false;
        WhereCondition whereCondition1 = PraiseDao.Properties.Version.eq(version);
        WhereCondition whereCondition2 = PraiseDao.Properties.Account.eq(AppMgr.getUserId());
        // greenDAO combines several where conditions with AND, so both the version and the account
        // must match.
        List<Praise> praises = dao.queryBuilder().where(whereCondition1, whereCondition2).list();
        if (praises != null && praises.size() > 0) {
            isPraise = true;
        }
        return isPraise;
    }

    /**
     * 返回自己的赞数据
     */
    public Praise querySelfPraise(String version) {
        // Uses the same match as isPraise but returns the first matching row, or null when there
        // is none.
        if (dao == null)
            return null;
        WhereCondition whereCondition1 = PraiseDao.Properties.Version.eq(version);
        WhereCondition whereCondition2 = PraiseDao.Properties.Account.eq(AppMgr.getUserId());
        List<Praise> praises = dao.queryBuilder().where(whereCondition1, whereCondition2).list();
        if (praises != null && praises.size() > 0) {
            return praises.get(0);
        } else {
            return null;
        }
    }

    /**
     * 撤销赞
     *
     * @param version 动态的url
     * @param account 赞用户的account
     */
    public void delPraise(String version, String account) {
        if (dao == null)
            return;
        // Removes only this account's like on this post; likes from other accounts stay.
        WhereCondition whereCondition1 = PraiseDao.Properties.Version.eq(version);
        WhereCondition whereCondition2 = PraiseDao.Properties.Account.eq(account);
        dao.queryBuilder().where(whereCondition1, whereCondition2).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 动态被撤销，删除所有赞
     */
    public void deletePraiseByVersion(String version) {
        if (dao == null)
            return;
        // Removes all likes on this version, whatever the account.
        WhereCondition whereCondition1 = PraiseDao.Properties.Version.eq(version);
        dao.queryBuilder().where(whereCondition1).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 撤销赞
     *
     * @param id 赞的id
     */
    public void deletePraiseById(String id) {
        // A null or empty id returns without deleting anything.
        if (dao == null || TextUtils.isEmpty(id)) {
            return;
        }
        WhereCondition whereCondition1 = PraiseDao.Properties.Id.eq(id);
        dao.queryBuilder().where(whereCondition1).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * 通过动态的version拿到赞数据
     */
    public List<Praise> queryPraise(String version) {
        // Lists every like on one post in ascending id order. Each like carries the liker's
        // profile fields when an employee row matches its account.
        List<Praise> items = new ArrayList<Praise>();
        if (dao == null)
            return items;
        Praise post = null;
        // The LEFT JOIN keeps likes whose account has no employee row; their name, photo, sex and
        // digest stay null. The version is bound to the placeholder instead of being written into
        // the SQL text.
        String sql = "SELECT "
                + "CIRCLE_PRAISE"
                + "."
                + PraiseDao.Properties.Id.columnName
                + ","
                + "CIRCLE_PRAISE"
                + "."
                + PraiseDao.Properties.MsgId.columnName
                + ","
                + "CIRCLE_PRAISE"
                + "."
                + PraiseDao.Properties.Version.columnName
                + ","
                + "CIRCLE_PRAISE"
                + "."
                + PraiseDao.Properties.PhoneNum.columnName
                + ","
                + "CIRCLE_PRAISE"
                + "."
                + PraiseDao.Properties.Account.columnName
                + ","
                + "CIRCLE_PRAISE"
                + "."
                + PraiseDao.Properties.Time.columnName
                + ","
                + "RXEMPLOYEE"
                + "."
                + RXEmployeeDao.Properties.Unm.columnName
                + ","
                + "RXEMPLOYEE"
                + "."
                + RXEmployeeDao.Properties.Url.columnName
                + ","
                + "RXEMPLOYEE"
                + "."
                + RXEmployeeDao.Properties.Sex.columnName
                + ","
                + "RXEMPLOYEE"
                + "."
                + RXEmployeeDao.Properties.Md5.columnName
                + " FROM "
                + "CIRCLE_PRAISE"
                + " LEFT JOIN "
                + "RXEMPLOYEE"
                + " ON "
                + "CIRCLE_PRAISE"
                + "."
                + PraiseDao.Properties.Account.columnName
                + " = "
                + "RXEMPLOYEE"
                + "."
                + RXEmployeeDao.Properties.Account.columnName
                + " WHERE "
                + "CIRCLE_PRAISE"
                + "."
                + PraiseDao.Properties.Version.columnName
                + " = ?"
                + " ORDER BY "
                + "CIRCLE_PRAISE"
                + "."
                + PraiseDao.Properties.Id.columnName + " ASC";
        Cursor c = dao.getSession().getDatabase().rawQuery(sql, new String[]{String.valueOf(version)});
        // Columns are read by position following the select list: 0–5 are the like's own fields, 6
        // is name, 7 photo url, 8 sex, 9 photo digest.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                post = new Praise();
                post.setId(c.getLong(0));
                post.setMsgId(c.getLong(1));
                post.setVersion(c.getString(2));
                post.setPhoneNum(c.getString(3));
                post.setAccount(c.getString(4));
                post.setTime(c.getString(5));
                post.setUserName(c.getString(6));
                post.setPhotoUrl(c.getString(7));
                post.setSex(c.getString(8));
                post.setPhotoMD5(c.getString(9));
                items.add(post);
            } while (c.moveToNext());
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return items;
    }

    /**
     * 通过ID查找
     */
    public Praise queryPraiseById(String id) {
        // Looks the id up through the inherited query helper and returns the first match, or null
        // when nothing matches.
        if (dao == null) {
            return null;
        }
        List<Praise> items = query(PraiseDao.Properties.Id.eq(id));
        if (items != null && items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    /**
     * 获取最后的点赞
     */
    public long getLastPraise() {
        if (dao == null) {
            return 0;
        }
        // Loads all likes sorted by id descending and takes the first one, so stored ids 3, 7 and
        // 5 yield 7. It returns 0 when there are no rows or no dao.
        List<Praise> items = dao.queryBuilder().orderDesc(PraiseDao.Properties.Id).list();
        if (items != null && items.size() > 0) {
            return items.get(0).getId();
        }
        return 0;
    }

    @Override
    public AbstractDao<Praise, ?> initDao() {
        // Supplies the Praise DAO from the shared DaoMasterHelper.
        return DaoMasterHelper.getInstance().getDao(Praise.class);
    }

}

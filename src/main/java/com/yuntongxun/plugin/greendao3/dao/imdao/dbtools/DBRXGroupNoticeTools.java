/*
 * Gives access to stored group notices through a lazily created singleton over the greenDAO DAO
 * for RXGroupNotice. It can return a raw cursor listing every notice, newest first.
 */
package com.yuntongxun.plugin.greendao3.dao.imdao.dbtools;

import android.database.Cursor;

import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupNotice;
import com.yuntongxun.plugin.greendao3.dao.imdao.bean.RXGroupNoticeDao;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;

import org.greenrobot.greendao.AbstractDao;

public class DBRXGroupNoticeTools extends DaoHelper<RXGroupNotice> {

    private static volatile DBRXGroupNoticeTools mInstance;

    public static final String CONTACT_ID = "10089";

    private DBRXGroupNoticeTools() {
    }

    public static DBRXGroupNoticeTools getInstance() {
        // Double-checked creation. The instance is built at most once unless resetDao clears it.
        if (mInstance == null) {
            synchronized (DBRXGroupNoticeTools.class) {
                if (mInstance == null) {
                    mInstance = new DBRXGroupNoticeTools();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected AbstractDao initDao() {
        return DaoMasterHelper.getInstance().getDao(RXGroupNotice.class);
    }

    @Override
    protected void resetDao() {
        // Clears the singleton so that the next getInstance call builds a new instance.
        mInstance = null;
    }

    /**
     * Returns every column of every notice, ordered by DateCreate descending. The caller must
     * close the cursor.
     */
    public Cursor getCursor() {
        String sql = "SELECT * FROM RXGROUP_NOTICE" +
                " ORDER BY " + RXGroupNoticeDao.Properties.DateCreate.columnName + " DESC;";
        return dao.getDatabase().rawQuery(sql, null);
    }
}

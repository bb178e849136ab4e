/*
 * Reads and deletes department rows through a lazily created singleton built on the shared
 * DaoHelper base, which gets its DAO from DaoMasterHelper. Simple lookups use greenDAO query
 * builders with conditions on the parent id (Dpid), the department id (Did) and Type. The raw SQL
 * methods use recursive common table expressions to walk the department tree downward from a
 * parent id, and queryOrganization walks it upward. Cursors returned here stay open for the caller
 * to close. Methods that read a single value close their own cursor.
 */
package com.yuntongxun.plugin.greendao3.dao.contactdao;

import android.database.Cursor;

import com.yuntongxun.plugin.common.common.utils.LogUtil;
import com.yuntongxun.plugin.greendao3.helper.DaoHelper;
import com.yuntongxun.plugin.greendao3.helper.DaoMasterHelper;
import com.yuntongxun.plugin.greendao3.helper.RXDepartment;
import com.yuntongxun.plugin.greendao3.helper.RXDepartmentDao;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.WhereCondition;

public class DBRXDepartmentTools extends DaoHelper<RXDepartment> {

    public static final String TAG = "RongXin.DBRXDepartmentTools";
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DBRXDepartmentTools mInstance;

    private DBRXDepartmentTools(){}

    /**
     * The test outside the lock skips locking once an instance exists. The second test inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static DBRXDepartmentTools getInstance() {
        if (mInstance == null) {
            synchronized (DBRXDepartmentTools.class) {
                if (mInstance == null) {
                    mInstance = new DBRXDepartmentTools();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected AbstractDao initDao() {
        return DaoMasterHelper.getInstance().getDao(RXDepartment.class);
    }

    /**
     * Clearing the singleton makes the next getInstance call build a new instance instead of
     * reusing this one.
     */
    @Override
    protected void resetDao() {
        mInstance = null;
    }


    /**
     * Returns a cursor over departments whose parent id is -1, or null when no DAO is available.
     * The caller must close it.
     */
    public Cursor getNullCursor() {
        if (getDao() == null) {
            return null;
        }
        return getDao().queryBuilder().
                where(RXDepartmentDao.Properties.Dpid.eq(-1)).buildCursor().query();
    }

    /**
     * Returns the direct child departments of dpid, ordered by the Order column ascending, or null
     * when the DAO is missing.
     */
    public Cursor getDepCursor(int dpid) {
        // 排除部门 100122
        WhereCondition DID = RXDepartmentDao.Properties.Did.notEq("100122");
        if (getDao() == null) {
            return null;
        }
        return getDao().queryBuilder().where(RXDepartmentDao.Properties.Dpid.eq(dpid), DID).
                orderAsc(RXDepartmentDao.Properties.Order).buildCursor().query();
    }

    /**
     * Reads the parent id of department did with one raw query limited to a single row. A missing
     * department yields 0, and the long column value is narrowed to int.
     */
    public int queryDepartmentPreId(int did) {
        long id = 0;
        String sql = "SELECT " + RXDepartmentDao.Properties.Dpid.columnName + " from RXDEPARTMENT WHERE " + RXDepartmentDao.Properties.Did.columnName + " = " + did + " limit " + 1;
        Cursor cursor = getDao().getDatabase().rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndex(RXDepartmentDao.Properties.Dpid.columnName));
        }

        if (cursor != null) {
            cursor.close();
        }

        return (int) id;
    }

    /**
     * Returns departments whose parent id equals dpid, using the inherited query helper on the
     * singleton.
     */
    public List<RXDepartment> queryDepartmentByPid(String dpid) {
        WhereCondition whereCondition = RXDepartmentDao.Properties.Dpid.eq(dpid);
        return DBRXDepartmentTools.getInstance().query(whereCondition);
    }

    /**
     * Returns the first department whose Did equals did, or null when none matches.
     */
    public RXDepartment queryDepartment(String did) {
        WhereCondition whereCondition = RXDepartmentDao.Properties.Did.eq(did);
        List<RXDepartment> list = DBRXDepartmentTools.getInstance().query(whereCondition);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }


    /**
     * Each pass loads the department whose Did equals the current parent id. The walk returns the
     * first department with parent id 0, or the last one reached when a parent id is null or no
     * parent row exists. For example, a department with Dpid 5, whose parent row has Did 5 and
     * Dpid 0, returns that parent. department must be non-null because its Dpid is read first.
     */
    public RXDepartment queryOrganization(RXDepartment department) {
        RXDepartment data = department;
        while (true) {
            if (data.getDpid() == null) {
                break;
            }
            if(data.getDpid() == 0){
                return data;
            }
            WhereCondition whereCondition = RXDepartmentDao.Properties.Did.eq(data.getDpid());
            List<RXDepartment> list = DBRXDepartmentTools.getInstance().query(whereCondition);
            if (list != null && list.size() > 0) {
                data = list.get(0);
            } else {
                // 找不到上级部门时停止
                break;
            }
        }
        return data;
    }

    /**
     * 删除指定类型的部门
     *
     * @param type 部门类型
     */
    public void deleteDepartmentByType(int type) {
        if (getDao() == null) {
            return;
        }
        WhereCondition whereCondition = RXDepartmentDao.Properties.Type.eq(type);
        // Deletes in one SQL statement. executeDeleteWithoutDetachingEntities leaves any entities
        // already loaded in greenDAO's identity scope.
        getDao().queryBuilder().where(whereCondition)
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public Cursor getDepCursorBySql(int dpid) {
        // The seed rows are departments directly under dpid joined to employees whose udid is the
        // department id, so a seed department appears once per such employee. The recursive part
        // then adds every department whose parent is already in depts. The outer query groups by
        // _id, and COUNT gives how many depts rows each department produced; a seed department
        // with three employees yields 3. The caller must close the returned cursor.
        String sql = "WITH\n" +
                "    [depts]([_id] , [dnm],[dshort_name],[dpid],[order],[order_field],[type],[dep_no]) AS(\n" +
                "        SELECT [d].[_id], [d].[dnm] ,[d].[dshort_name],[d].[dpid],[d].[order],[d].[order_field],[d].[type],[d].[dep_no]\n" +
                "        FROM   RXDEPARTMENT [d]\n" +
                "               JOIN RXEMPLOYEE [e] ON [d].[_id] = [e].[udid]\n" +
                "        WHERE  [d].[dpid] = " + dpid + "\n" +
                "        UNION ALL\n" +
                "        SELECT [d].[_id], [d].[dnm] ,[d].[dshort_name],[d].[dpid],[d].[order],[d].[order_field],[d].[type],[d].[dep_no]\n" +
                "        FROM   RXDEPARTMENT [d]\n" +
                "               JOIN [depts] [s] ON [d].[dpid] = [s].[_id]\n" +
                "    )\n" +
                "\n" +
                "SELECT COUNT([_id]) , * FROM (\n" +
                "\tSELECT [_id] ,[dnm] ,[dshort_name],[dpid],[order],[order_field],[type],[dep_no]\n" +
                "\t       FROM   [depts] ) GROUP BY [_id]";
        return getDao().getDatabase().rawQuery(sql, null);
    }


    public int getDepartmentAllCountByPid(long dpid) {
        // The recursive depts set collects every department below dpid at any depth. The first
        // SELECT counts employees in those departments, and the second counts employees placed
        // directly in dpid. Both skip user_status 3.
        String sql = "WITH\n" +
                "    [depts]([_id] , [dnm] , [dpid]) AS(\n" +
                "        SELECT [d].[_id] , [d].[dnm] , d.[dpid]\n" +
                "        FROM   [rxdepartment] [d]\n" +
                "        WHERE  [d].[dpid] = " + dpid + "\n" +
                "        UNION ALL\n" +
                "        SELECT [d].[_id] ,[d].[dnm] , d.[dpid]\n" +
                "        FROM   [rxdepartment] [d]\n" +
                "               JOIN [depts] [s] ON [d].[dpid] = [s].[_id]\n" +
                "    )\n" +
                "SELECT COUNT(uid) FROM RXEMPLOYEE WHERE  [udid] IN (SELECT [_id] FROM [depts]) AND [user_status] <> 3\n" +
                "union all\n" +
                "SELECT COUNT(uid) FROM RXEMPLOYEE WHERE  [udid] IN (" + dpid + ")  AND [user_status] <> 3;";
        int allCount = 0;
        long startTime = System.currentTimeMillis();
        Cursor cursor = getDao().getDatabase().rawQuery(sql, null);
        // UNION ALL returns two rows, and column 0 of each is added up. For example, 4 employees
        // in descendant departments plus 2 directly in dpid give 6.
        if (cursor != null && cursor.getCount() > 0) {
            //滚动cursor
            while (cursor.moveToNext()) {
                int columnIndex = 0;
                // 获取第index个字段中的结果
                allCount += cursor.getInt(columnIndex);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Logs how long the query and summing took, in milliseconds.
        LogUtil.d(TAG,
                "getDepartmentAllCountByPid TIME " + (System.currentTimeMillis() - startTime));
        return allCount;
    }

}
